package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * Scheduling actions on a visit: rescheduling or changing it, scheduling what is offered, and the
 * wait list for an earlier slot.
 */
public class ScheduleAppointmentViewModel {
    public interface Listener {
        void onRescheduleRequested(Appointment appointment);

        void onEditRequested(Appointment appointment);

        void onOffer(Appointment appointment);

        void onWaitListJoined(WaitListEntry entry);

        void onWaitListOffer(WaitListEntry entry);
    }
}
