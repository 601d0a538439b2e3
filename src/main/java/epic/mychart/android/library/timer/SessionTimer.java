package epic.mychart.android.library.timer;

/**
 * Runs from the start of a signed-in session until it ends; while it runs, the server still holds
 * the session, so a logout is worth sending to it.
 */
public final class SessionTimer {
    private static boolean running = false;

    private SessionTimer() {
    }

    public static synchronized void start() {
        running = true;
    }

    public static synchronized void stop() {
        running = false;
    }

    public static synchronized boolean isRunning() {
        return running;
    }
}
