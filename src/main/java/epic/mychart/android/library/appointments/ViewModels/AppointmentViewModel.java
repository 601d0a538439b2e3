package epic.mychart.android.library.appointments.ViewModels;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * An item of the appointment list (an appointment, a message, the loading row or a "load more"
 * button); what the user does on it goes to the list's {@link Listener}.
 */
public abstract class AppointmentViewModel {

    /**
     * Learns what the user asked for on an item of the list.
     */
    public interface Listener {
        void onAppointmentSelected(Appointment appointment, JustScheduledDetails justScheduledDetails);

        void onPastAppointmentSelected(Appointment appointment);

        void onNotesSelected(Appointment appointment);

        void onQuestionnairesSelected(Appointment appointment);

        void onOrganizationInfoRequested(Appointment appointment);

        void onLoadMore();
    }

    protected final Listener listener;

    protected AppointmentViewModel(Listener listener) {
        this.listener = listener;
    }

    /**
     * The organizations the appointment's records come from.
     */
    protected static List<OrganizationInfo> organizationsOf(Appointment appointment) {
        List<OrganizationInfo> organizations = new ArrayList<>();
        if (appointment.getOrganizationInfoList() != null) {
            for (Object organization : appointment.getOrganizationInfoList()) {
                organizations.add((OrganizationInfo) organization);
            }
        }
        return organizations;
    }
}
