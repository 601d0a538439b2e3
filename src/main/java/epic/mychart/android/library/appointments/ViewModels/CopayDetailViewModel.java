/*
 * A copay dialog row wraps one appointment and its dialog: the title is the appointment's display
 * name, the detail is a fixed resource string, and selecting it fires the dialog's
 * copayDetailEvent.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the copay dialog: an appointment with a copay to pay.
 */
public class CopayDetailViewModel {
    private final Appointment appointment;
    private final CopayDetailDialogViewModel dialogViewModel;

    public CopayDetailViewModel(Appointment appointment, CopayDetailDialogViewModel dialogViewModel) {
        this.appointment = appointment;
        this.dialogViewModel = dialogViewModel;
    }

    public String getTitle(Context context) {
        return appointment.getDisplayName();
    }

    public String getDetail(Context context) {
        return context.getString(R.string.wp_future_appointment_copay_detail);
    }

    /**
     * This only fires the event with the row's appointment; paying is left to whatever observes
     * copayDetailEvent.
     */
    public void onSelected() {
        dialogViewModel.copayDetailEvent.fire(appointment);
    }
}
