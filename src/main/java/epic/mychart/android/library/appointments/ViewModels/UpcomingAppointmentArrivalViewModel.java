/*
 * Fills an arrival banner from the appointment in setArgs and reports taps on the arrival button
 * to the owner. Any arrival status other than DEFAULT shows the checked-in banner with no button.
 * Otherwise the banner invites the patient to say they have arrived; its button shows only when
 * the clinic allows this and the arrival window is open. Taps reach the listener that setOwner
 * sets, so the owner must be set first.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The arrival status of an upcoming appointment: checked in, or, while the arrival window is open
 * and the clinic lets the patient say so, a button to tell the clinic the patient has arrived.
 */
public class UpcomingAppointmentArrivalViewModel implements AppointmentSectionViewModel {
    /**
     * Learns that the patient tells the clinic they have arrived.
     */
    public interface Listener {
        void onCheckInRequested(Appointment appointment);
    }

    /**
     * Two fixed pairs of title and background colors, one pair for each state of the banner.
     */
    private static final int CHECKED_IN_TITLE_COLOR = 0xFF1E6B32;
    private static final int CHECKED_IN_BACKGROUND_COLOR = 0xFFE6F4EA;
    private static final int ARRIVAL_TITLE_COLOR = 0xFF0B4F8A;
    private static final int ARRIVAL_BACKGROUND_COLOR = 0xFFE4EFFA;

    public final PEChangeObservable<DisplayText> title = new PEChangeObservable<>(null);
    public final PEChangeObservable<DisplayText> body = new PEChangeObservable<>(null);
    /**
     * The color and icon fields stay null until setArgs fills them.
     */
    public final PEChangeObservable<Integer> titleColor = new PEChangeObservable<>(null);
    public final PEChangeObservable<Integer> backgroundColor = new PEChangeObservable<>(null);
    public final PEChangeObservable<Integer> icon = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> showActionButton = new PEChangeObservable<>(Boolean.FALSE);
    public final PEChangeObservable<DisplayText> actionButtonText = new PEChangeObservable<>(null);

    private Listener listener;
    private Appointment appointment;

    @Override
    public void setOwner(Object owner) {
        listener = owner instanceof Listener ? (Listener) owner : null;
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        appointment = args.getAppointment();
        // Every status other than DEFAULT counts as checked in, whatever its kind.
        if (appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT) {
            title.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_arrival_checked_in_title));
            body.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_arrival_checked_in_body));
            titleColor.setValue(CHECKED_IN_TITLE_COLOR);
            backgroundColor.setValue(CHECKED_IN_BACKGROUND_COLOR);
            icon.setValue(R.drawable.wp_apt_icon_checkin);
            // The button fields are cleared as well, so a banner bound again after check-in drops
            // a button left from an earlier binding.
            showActionButton.setValue(false);
            actionButtonText.setValue(null);
            return;
        }

        // Both conditions must hold; for example, an open window at a clinic that does not allow
        // it gives no button.
        boolean canArrive = appointment.isUserInitiatedArrivalAllowed() && appointment.isArrivalWindowActive();
        title.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_arrival_title));
        // If the patient can arrive, the arrival body is used. Otherwise the monitored body is
        // used when monitoring is supported and the location is ready, and the not-yet body in any
        // other case.
        body.setValue(new DisplayText.ResourceText(canArrive ? R.string.wp_future_appointment_arrival_body
                : args.isArrivalMonitoringSupported() && args.isLocationReadyForArrival() ? R.string.wp_future_appointment_arrival_monitored_body
                : R.string.wp_future_appointment_arrival_not_yet_body));
        titleColor.setValue(ARRIVAL_TITLE_COLOR);
        backgroundColor.setValue(ARRIVAL_BACKGROUND_COLOR);
        icon.setValue(R.drawable.wp_icon_location);
        showActionButton.setValue(canArrive);
        actionButtonText.setValue(canArrive ? new DisplayText.ResourceText(R.string.wp_future_appointment_arrival_button) : null);
    }

    public void onActionButtonClicked() {
        // The appointment is null until setArgs, so a tap before binding is ignored.
        if (listener != null && appointment != null) {
            listener.onCheckInRequested(appointment);
        }
    }
}
