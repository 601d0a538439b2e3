/*
 * Holds a wait list offer tied to an appointment that is already scheduled. The scheduled and
 * offered appointments sit in two observables, and accept or decline is passed back with the
 * scheduled appointment's wait list entry. As a list row it is built with both appointments and
 * takes its offer listener from the row listener. As a details section it is built empty, then
 * setOwner and setArgs fill it, and setArgs leaves the offered appointment null. Accept and
 * decline do nothing until an OfferListener is set.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;

/**
 * A wait list offer for an appointment the patient already has: the scheduled appointment and the
 * earlier one offered, which the patient accepts or declines. It is a row of the appointment list
 * and a section of the appointment's details.
 */
public class LinkedOfferViewModel extends AppointmentViewModel implements AppointmentSectionViewModel {
    /**
     * Learns the patient's answer to a wait list offer.
     */
    public interface OfferListener {
        void onAcceptOffer(WaitListEntry entry);

        void onDeclineOffer(WaitListEntry entry);
    }

    public final PEChangeObservable<WaitListAppointmentViewModel> scheduledAppointment = new PEChangeObservable<>(null);
    public final PEChangeObservable<WaitListAppointmentViewModel> offeredAppointment = new PEChangeObservable<>(null);

    @Nullable
    private OfferListener offerListener;
    @Nullable
    private WaitListEntry waitListEntry;

    /**
     * For the details screen, which creates its sections without arguments.
     */
    public LinkedOfferViewModel() {
        super(null);
    }

    public LinkedOfferViewModel(Appointment scheduled, @Nullable Appointment offered, Listener listener) {
        super(listener);
        // The row listener serves as the offer listener only if it implements OfferListener;
        // otherwise accept and decline are ignored.
        offerListener = listener instanceof OfferListener ? (OfferListener) listener : null;
        show(scheduled, offered);
    }

    private void show(Appointment scheduled, @Nullable Appointment offered) {
        // The entry comes from the scheduled appointment, not the offered one. It may be null, and
        // it is what accept and decline pass on.
        waitListEntry = scheduled.getWaitListEntry();
        scheduledAppointment.setValue(new WaitListAppointmentViewModel(scheduled));
        // A null offered appointment leaves this observable null, so
        // getOfferedAppointmentDescription returns null too.
        offeredAppointment.setValue(offered == null ? null : new WaitListAppointmentViewModel(offered));
    }

    @Override
    public void setOwner(Object owner) {
        // This replaces whatever listener the constructor set, and an owner that is not an
        // OfferListener clears it.
        offerListener = owner instanceof OfferListener ? (OfferListener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        show(args.getAppointment(), null);
    }

    public String getPromptText(Context context) {
        return context.getString(R.string.wp_wait_list_offer_linked_prompt);
    }

    public String getOfferedAppointmentDescription(Context context) {
        WaitListAppointmentViewModel offered = offeredAppointment.getValue();
        return offered == null ? null : offered.getDescription(context);
    }

    public String getScheduledAppointmentDescription(Context context) {
        WaitListAppointmentViewModel scheduled = scheduledAppointment.getValue();
        return scheduled == null ? null : scheduled.getDescription(context);
    }

    public String getAcceptButtonDescription(Context context) {
        return context.getString(R.string.wp_wait_list_offer_accept_description);
    }

    public String getDeclineButtonDescription(Context context) {
        return context.getString(R.string.wp_wait_list_offer_decline_description);
    }

    public void acceptOffer() {
        if (offerListener != null) {
            // waitListEntry is passed as it stands, which is null if the scheduled appointment had
            // no entry or show never ran.
            offerListener.onAcceptOffer(waitListEntry);
        }
    }

    public void declineOffer() {
        if (offerListener != null) {
            offerListener.onDeclineOffer(waitListEntry);
        }
    }
}
