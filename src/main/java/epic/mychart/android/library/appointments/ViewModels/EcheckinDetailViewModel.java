package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the eCheck-in dialog: an appointment with its eCheck-in status. Choosing the status
 * starts or continues the eCheck-in; choosing the appointment shows its details.
 */
public class EcheckinDetailViewModel {
    private final Appointment appointment;
    private final EcheckinDialogViewModel dialogViewModel;

    public EcheckinDetailViewModel(Appointment appointment, EcheckinDialogViewModel dialogViewModel) {
        this.appointment = appointment;
        this.dialogViewModel = dialogViewModel;
    }

    public String getTitle(Context context) {
        return appointment.getDisplayName();
    }

    public String getStatusText(Context context) {
        switch (appointment.getECheckInStatus()) {
            case Completed:
                return context.getString(R.string.wp_future_appointment_echeckin_complete);
            case NotYetAvailable:
                return context.getString(R.string.wp_future_appointment_echeckin_not_yet_available);
            case InProgress:
                return context.getString(R.string.wp_future_appointment_echeckin_in_progress);
            default:
                return context.getString(R.string.wp_future_appointment_echeckin_button);
        }
    }

    /**
     * The status can be chosen while the eCheck-in is open (started or not yet).
     */
    public boolean isStatusSelectable() {
        Appointment.ECheckInStatus status = appointment.getECheckInStatus();
        return status == Appointment.ECheckInStatus.NotStarted || status == Appointment.ECheckInStatus.InProgress;
    }

    public void onStatusSelected() {
        dialogViewModel.statusEvent.fire(appointment);
    }

    public void onDetailsSelected() {
        dialogViewModel.detailsEvent.fire(appointment);
    }
}
