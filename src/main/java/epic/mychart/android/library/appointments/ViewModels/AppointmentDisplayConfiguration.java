/*
 * Picks the ordered list of detail sections for a visit. displayConfigurationForAppointment
 * returns one of two shared instances, the nine-section VISIT or the four-section HOSPITAL_STAY,
 * chosen by isAdmissionVisit.
 */
package epic.mychart.android.library.appointments.ViewModels;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Which parts a visit's details screen shows, in order: one configuration for hospital stays, one
 * for every other visit. The same visit kind always gets the same object.
 */
public final class AppointmentDisplayConfiguration {
    /**
     * Used for every visit that is not an admission. The list keeps this order, and the details
     * screen gets it in this order from the getter.
     */
    private static final AppointmentDisplayConfiguration VISIT = new AppointmentDisplayConfiguration(
            FutureDetailsSectionType.HEADER, FutureDetailsSectionType.TELEHEALTH_MODE, FutureDetailsSectionType.TIME_AND_WAIT_LIST,
            FutureDetailsSectionType.ARRIVAL, FutureDetailsSectionType.WAIT_LIST_OFFER, FutureDetailsSectionType.PROVIDER_DEPARTMENT,
            FutureDetailsSectionType.GET_READY, FutureDetailsSectionType.WHILE_YOU_WAIT, FutureDetailsSectionType.ACTIONS);
    private static final AppointmentDisplayConfiguration HOSPITAL_STAY = new AppointmentDisplayConfiguration(
            FutureDetailsSectionType.HEADER, FutureDetailsSectionType.INPATIENT, FutureDetailsSectionType.GET_READY, FutureDetailsSectionType.ACTIONS);

    private final List<FutureDetailsSectionType> sections;

    private AppointmentDisplayConfiguration(FutureDetailsSectionType... sections) {
        // The list is unmodifiable because both instances are shared. A caller that tries to add
        // or remove a section gets UnsupportedOperationException instead of changing every visit's
        // screen.
        this.sections = Collections.unmodifiableList(Arrays.asList(sections));
    }

    /**
     * The appointment must not be null. Example: an admission visit gets HEADER, INPATIENT,
     * GET_READY, ACTIONS; any other visit gets HEADER through ACTIONS, with the arrival, wait list
     * and provider sections between them.
     */
    public static AppointmentDisplayConfiguration displayConfigurationForAppointment(Appointment appointment) {
        return appointment.isAdmissionVisit() ? HOSPITAL_STAY : VISIT;
    }

    public List<FutureDetailsSectionType> getOrderedFutureAppointmentDetailSections() {
        return sections;
    }
}
