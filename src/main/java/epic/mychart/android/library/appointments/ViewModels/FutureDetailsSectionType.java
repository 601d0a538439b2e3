/*
 * Maps each section of the details screen to its view class and to the AppointmentSectionViewModel
 * class created for it, and decides for each visit whether the section appears.
 * shouldDisplaySection returns false when the args hold no appointment or the section has no view
 * model class. Otherwise each conditional section applies one test to the appointment, and every
 * other section shows.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Views.AppointmentActionsView;
import epic.mychart.android.library.appointments.Views.FutureDetailsHeaderView;
import epic.mychart.android.library.appointments.Views.GetReadySectionView;
import epic.mychart.android.library.appointments.Views.InpatientDetailsView;
import epic.mychart.android.library.appointments.Views.LinkedOfferView;
import epic.mychart.android.library.appointments.Views.ProviderDepartmentView;
import epic.mychart.android.library.appointments.Views.TelehealthVisitModeBannerView;
import epic.mychart.android.library.appointments.Views.TimeAndWaitListView;
import epic.mychart.android.library.appointments.Views.UpcomingAppointmentArrivalView;
import epic.mychart.android.library.appointments.Views.WhileYouWaitSectionView;

/**
 * The parts of a visit's details screen: the view that draws each, the view model behind it, and
 * whether it shows for the visit. JUST_SCHEDULED_BANNER and VIDEO_VISIT have no view of their own
 * and are in no display configuration (the just-scheduled alert and the start video button stand
 * for them).
 */
public enum FutureDetailsSectionType {
    HEADER(FutureDetailsHeaderView.class, DetailsHeaderViewModel.class),
    TELEHEALTH_MODE(TelehealthVisitModeBannerView.class, TelehealthVisitModeViewModel.class),
    TIME_AND_WAIT_LIST(TimeAndWaitListView.class, TimeAndWaitListSectionViewModel.class),
    ARRIVAL(UpcomingAppointmentArrivalView.class, UpcomingAppointmentArrivalViewModel.class),
    WAIT_LIST_OFFER(LinkedOfferView.class, LinkedOfferViewModel.class),
    PROVIDER_DEPARTMENT(ProviderDepartmentView.class, ProviderDepartmentViewModel.class),
    INPATIENT(InpatientDetailsView.class, InpatientDetailsViewModel.class),
    GET_READY(GetReadySectionView.class, GetReadyViewModel.class),
    WHILE_YOU_WAIT(WhileYouWaitSectionView.class, WhileYouWaitSectionViewModel.class),
    ACTIONS(AppointmentActionsView.class, AppointmentActionsViewModel.class),
    JUST_SCHEDULED_BANNER(null, null),
    VIDEO_VISIT(null, null);

    private final Class<?> sectionViewClass;
    /**
     * This is null for JUST_SCHEDULED_BANNER and VIDEO_VISIT, and shouldDisplaySection relies on
     * that to hide them.
     */
    private final Class<? extends AppointmentSectionViewModel> sectionViewModelClass;

    FutureDetailsSectionType(Class<?> sectionViewClass, Class<? extends AppointmentSectionViewModel> sectionViewModelClass) {
        this.sectionViewClass = sectionViewClass;
        this.sectionViewModelClass = sectionViewModelClass;
    }

    public Class<?> getSectionViewClass() {
        return sectionViewClass;
    }

    public Class<? extends AppointmentSectionViewModel> getSectionViewModelClass() {
        return sectionViewModelClass;
    }

    /**
     * Whether the part shows for the visit the args hold.
     */
    public boolean shouldDisplaySection(AppointmentSectionArgs args) {
        Appointment appointment = args.getAppointment();
        // Checking the view model class first makes the two sections without classes return false
        // before the switch, although its default would return true for them.
        if (appointment == null || sectionViewModelClass == null) {
            return false;
        }
        switch (this) {
            case TELEHEALTH_MODE:
                return appointment.isTelemedicine();
            case ARRIVAL:
                // Arrival needs the visit to allow patient-started arrival and, in addition,
                // either a location ready for arrival or support for arrival monitoring. For
                // example, allowed, location not ready and monitoring supported gives true.
                return appointment.isUserInitiatedArrivalAllowed() && (args.isLocationReadyForArrival() || args.isArrivalMonitoringSupported());
            case WAIT_LIST_OFFER:
                return appointment.getWaitListEntry() != null;
            case PROVIDER_DEPARTMENT:
                // A provider or a department alone is enough to show this section.
                return appointment.getPrimaryProvider() != null || appointment.getPrimaryDepartment() != null;
            case INPATIENT:
                return appointment.isAdmissionVisit();
            case WHILE_YOU_WAIT:
                return appointment.isOnDemand();
            // HEADER, TIME_AND_WAIT_LIST, GET_READY and ACTIONS show whenever an appointment is
            // present; GET_READY shows even if its view model ends up with no rows.
            default:
                return true;
        }
    }
}
