package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The button that starts a video visit. It shows for a video visit of the patient's own
 * organization; it is available once the visit can be joined, and tells why not until then.
 */
public class StartVideoButtonViewModel {
    public enum ButtonStyle {
        AVAILABLE,
        UNAVAILABLE
    }

    private final PEChangeObservable<Boolean> shouldShow = new PEChangeObservable<>(Boolean.FALSE);
    private final PEChangeObservable<DisplayText> buttonText = new PEChangeObservable<>(null);
    private final PEChangeObservable<ButtonStyle> buttonStyle = new PEChangeObservable<>(null);

    private Appointment appointment;

    public PEChangeObservable<Boolean> getShouldShow() {
        return shouldShow;
    }

    public PEChangeObservable<DisplayText> buttonText() {
        return buttonText;
    }

    public PEChangeObservable<ButtonStyle> buttonStyle() {
        return buttonStyle;
    }

    public void bind(Context context, Appointment appointment) {
        this.appointment = appointment;
        refresh();
    }

    /**
     * Reads the appointment again, for example once the time to join has come.
     */
    public void refresh() {
        if (appointment == null) {
            return;
        }
        boolean show = appointment.isTelemedicine() && !appointment.isPrimaryOrganizationExternal()
                && !appointment.isCanceled();
        if (!show) {
            shouldShow.setValue(false);
            return;
        }
        boolean canJoin = appointment.canJoinVideoVisit();
        buttonStyle.setValue(canJoin ? ButtonStyle.AVAILABLE : ButtonStyle.UNAVAILABLE);
        buttonText.setValue(new DisplayText.ResourceText(canJoin ? R.string.wp_future_appointment_start_video
                : appointment.getCannotJoinReason() == Appointment.TelemedicineCannotJoinReason.ECHECK_IN_INCOMPLETE
                ? R.string.wp_future_appointment_start_video_echeckin_first : R.string.wp_future_appointment_start_video_not_yet));
        shouldShow.setValue(true);
    }

    public void clear() {
        appointment = null;
        shouldShow.setValue(false);
        buttonText.setValue(null);
        buttonStyle.setValue(null);
    }
}
