package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * Rules of checking in for a visit.
 */
final class CheckInUtil {
    private CheckInUtil() {
    }

    /**
     * Check-in goes to eCheck-in first when the visit requires it and it is not finished.
     */
    static boolean shouldRedirectCheckIn(Appointment appointment) {
        return appointment.isEcheckInRequired() && appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed;
    }
}
