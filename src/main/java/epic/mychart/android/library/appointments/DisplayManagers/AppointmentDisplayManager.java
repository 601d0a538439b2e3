package epic.mychart.android.library.appointments.DisplayManagers;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Decides what an appointment shows: which actions and sections apply to it.
 */
public class AppointmentDisplayManager {

    private AppointmentDisplayManager() {
    }

    /**
     * eCheck-in applies when the organization offers it for the appointment and it is still
     * needed: not offered, not needed and unknown statuses leave it out.
     */
    public static boolean isECheckInApplicable(Appointment appointment) {
        switch (appointment.getECheckInStatus()) {
            case NotYetAvailable:
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
            default:
                return false;
        }
    }

    /**
     * A past visit has an after-visit summary when the server offers one in any form.
     */
    public static boolean hasVisitSummary(Appointment appointment) {
        return appointment.hasMoAvs() || appointment.getAvsType() != Appointment.AvsType.Unknown;
    }
}
