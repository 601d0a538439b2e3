/*
 * A detail row for a video visit that shows fixed title, detail and button texts with a video
 * icon. When its button is used, it hands the appointment it was built with to the get-ready
 * listener's onPrepare.
 */
package epic.mychart.android.library.appointments.ViewModels;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.shared.ViewModels.ActionButtonModel;

/**
 * The row of a video visit that lets the patient test the camera, microphone and speakers first.
 */
public class HardwareTestViewModel extends FutureDetailItemViewModel {
    private final Appointment appointment;
    private final GetReadyViewModel.Listener listener;

    public HardwareTestViewModel(Appointment appointment, GetReadyViewModel.Listener listener) {
        // It always starts in DISPLAYING_BUTTON, so the button is present from the start. All
        // three texts are resource strings, not appointment data.
        super(new DisplayText.ResourceText(R.string.wp_future_appointment_hardware_test_title),
                new DisplayText.ResourceText(R.string.wp_future_appointment_hardware_test_detail),
                new ActionButtonModel(new DisplayText.ResourceText(R.string.wp_future_appointment_hardware_test_button), R.drawable.wp_apt_icon_video),
                State.DISPLAYING_BUTTON);
        this.appointment = appointment;
        this.listener = listener;
    }

    public void startHardwareTest() {
        // With a null listener the button does nothing instead of failing.
        if (listener != null) {
            listener.onPrepare(appointment);
        }
    }
}
