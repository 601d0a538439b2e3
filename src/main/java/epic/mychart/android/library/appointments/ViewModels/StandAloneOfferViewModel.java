/*
 * Wraps an appointment offered from the wait list as a row of the appointment list. Its texts come
 * from string resources and from a WaitListAppointmentViewModel built over the same appointment.
 * The accept and decline taps pass the appointment's wait list entry to the listener, but only
 * when that listener also implements LinkedOfferViewModel.OfferListener.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;

/**
 * A row of the appointment list that offers the patient an appointment from the wait list, to
 * accept or decline.
 */
public class StandAloneOfferViewModel extends AppointmentViewModel {
    private final Appointment appointment;
    /**
     * Built once in the constructor, so getAppointmentViewModel and getAppointmentDescription
     * always describe the same appointment.
     */
    private final WaitListAppointmentViewModel appointmentViewModel;

    public StandAloneOfferViewModel(Appointment appointment, Listener listener) {
        super(listener);
        this.appointment = appointment;
        this.appointmentViewModel = new WaitListAppointmentViewModel(appointment);
    }

    public String getPromptText(Context context) {
        return context.getString(R.string.wp_wait_list_offer_standalone_prompt);
    }

    public WaitListAppointmentViewModel getAppointmentViewModel() {
        return appointmentViewModel;
    }

    public String getAppointmentDescription(Context context) {
        return appointmentViewModel.getDescription(context);
    }

    public String getAcceptDescription(Context context) {
        return context.getString(R.string.wp_wait_list_offer_accept_description);
    }

    public String getDeclineDescription(Context context) {
        return context.getString(R.string.wp_wait_list_offer_decline_description);
    }

    public void onAcceptClick() {
        // The listener is inherited from AppointmentViewModel with a wider type. A listener that
        // is not an OfferListener, or a null one, makes the tap do nothing, since instanceof is
        // false for null.
        if (listener instanceof LinkedOfferViewModel.OfferListener) {
            ((LinkedOfferViewModel.OfferListener) listener).onAcceptOffer(appointment.getWaitListEntry());
        }
    }

    public void onDeclineClick() {
        if (listener instanceof LinkedOfferViewModel.OfferListener) {
            ((LinkedOfferViewModel.OfferListener) listener).onDeclineOffer(appointment.getWaitListEntry());
        }
    }
}
