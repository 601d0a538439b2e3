package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * A row of the appointment list for a wait list offer that can no longer be accepted.
 */
public class InactiveOfferViewModel extends AppointmentViewModel {
    public InactiveOfferViewModel(Listener listener) {
        super(listener);
    }

    public String getPromptText(Context context) {
        return context.getString(R.string.wp_wait_list_offer_inactive_prompt);
    }
}
