package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.ErrorInfo;

/**
 * Checking in for a visit: on arrival, or through eCheck-in beforehand.
 */
public class CheckInViewModel {
    public interface Listener extends UpcomingAppointmentArrivalViewModel.Listener {
        void onCheckIn(Appointment appointment);

        void onECheckIn(Appointment appointment);

        void onArrivalRequested(ErrorInfo errorInfo, Appointment appointment);
    }
}
