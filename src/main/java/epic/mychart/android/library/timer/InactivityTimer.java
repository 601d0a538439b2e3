package epic.mychart.android.library.timer;

import epic.mychart.android.library.api.classes.WPAPIIdleTimer;

/**
 * The signed-in user's inactivity clock: activity on a screen starts its count again.
 */
public final class InactivityTimer {
    private InactivityTimer() {
    }

    public static void reset() {
        WPAPIIdleTimer.resetTimer();
    }
}
