/*
 * Sets a telehealth banner's text and icon from the appointment's visit mode each time setArgs is
 * called, and ignores its owner. Video and clinic-to-clinic video share the video text and icon,
 * telephone has its own pair, and any other mode clears both.
 */
package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;

/**
 * The banner that tells how a telehealth visit takes place: by video or by telephone.
 */
public class TelehealthVisitModeViewModel implements AppointmentSectionViewModel {
    public final PEChangeObservable<DisplayText> text = new PEChangeObservable<>(null);
    /**
     * The banner's icon; 0 for none.
     */
    public final PEChangeObservable<Integer> iconResId = new PEChangeObservable<>(0);

    /**
     * Empty because the banner has no taps to report.
     */
    @Override
    public void setOwner(Object owner) {
    }

    @Override
    public void setArgs(AppointmentSectionArgs args) {
        Appointment.VisitMode visitMode = args.getAppointment().getVisitMode();
        if (visitMode == Appointment.VisitMode.Video || visitMode == Appointment.VisitMode.ClinicToClinicVideo) {
            text.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_visit_mode_video));
            iconResId.setValue(R.drawable.wp_apt_icon_video);
        } else if (visitMode == Appointment.VisitMode.Telephone) {
            text.setValue(new DisplayText.ResourceText(R.string.wp_future_appointment_visit_mode_telephone));
            iconResId.setValue(R.drawable.wp_apt_icon_call);
        } else {
            // Any other mode, including a null one, resets the text to null and the icon to 0, so
            // a banner bound again does not keep an earlier mode.
            text.setValue(null);
            iconResId.setValue(0);
        }
    }
}
