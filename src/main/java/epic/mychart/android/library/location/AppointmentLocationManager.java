package epic.mychart.android.library.location;

import android.content.Context;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;

/**
 * The state of the patient's arrival for an appointment: whether the patient has arrived, whether
 * a check-in is pending, running or may be prompted for, and who learns how a check-in ends.
 */
public class AppointmentLocationManager {

    /**
     * Learns how the check-in workflow ended.
     */
    public interface CheckInCallback {
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        void didCancelCheckInWorkflow();
    }

    private static final AppointmentLocationManager instance = new AppointmentLocationManager();

    private static boolean arrived;
    private static boolean checkInPending;
    private static boolean checkInWorkflowActive;
    private static boolean checkInInProgress;
    private static boolean canPromptForCheckIn = true;
    private static CheckInCallback checkInCallback;

    private AppointmentLocationManager() {
    }

    public static AppointmentLocationManager getInstance() {
        return instance;
    }

    /**
     * Records whether the patient has arrived for the appointment being checked in.
     */
    public static void setArrivalState(boolean hasArrived) {
        arrived = hasArrived;
    }

    public static void setCheckInPending(boolean pending) {
        checkInPending = pending;
    }

    public static void setCheckInWorkflowActive(boolean active) {
        checkInWorkflowActive = active;
    }

    public static void setCheckInInProgress(boolean inProgress) {
        checkInInProgress = inProgress;
    }

    public static void setCanPromptForCheckIn(boolean canPrompt) {
        canPromptForCheckIn = canPrompt;
    }

    public static CheckInCallback getCheckInCallback() {
        return checkInCallback;
    }

    /**
     * @param context the screen that registers the callback (kept for the callers' form)
     */
    public static void setCheckInCallback(Context context, CheckInCallback callback) {
        checkInCallback = callback;
    }
}
