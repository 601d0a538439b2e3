package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * Tells the patient that the appointment is on the wait list for an earlier time, and offers
 * leaving it.
 */
public class WaitListDetailViewModel {
    private final TimeAndWaitListSectionViewModel.Listener listener;

    public WaitListDetailViewModel(TimeAndWaitListSectionViewModel.Listener listener) {
        this.listener = listener;
    }

    public String getTitle(Context context) {
        return context.getString(R.string.wp_future_appointment_wait_list_title);
    }

    public String getMessage(Context context) {
        return context.getString(R.string.wp_future_appointment_wait_list_message);
    }

    public void onLeaveClicked() {
        if (listener != null) {
            listener.onLeaveWaitList();
        }
    }
}
