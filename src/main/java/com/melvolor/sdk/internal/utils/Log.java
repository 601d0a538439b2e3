/*
 * Forwards each level's message to android.util.Log only while LOG_ENABLED is set. Every message
 * goes through String.valueOf first, so a null message is printed as "null" and is never handed to
 * the platform as null.
 */
package com.melvolor.sdk.internal.utils;

/**
 * The SDK's logger: android.util.Log behind the configuration's printLogs switch, which
 * CApplication.onCreate copies into LOG_ENABLED.
 */
public final class Log {

    /**
     * A static, mutable field with no synchronization. It starts false, so any call made before it
     * is switched on prints nothing.
     */
    public static boolean LOG_ENABLED = false;

    /**
     * The overlay fragment currently shown, kept for debugging output.
     */
    public static Object interfaceFragment;

    private Log() {
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED) android.util.Log.e(tag, String.valueOf(msg));
    }

    /**
     * Same gate as the other levels, with the throwable's stack trace appended to the entry.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (LOG_ENABLED) android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * Not gated by LOG_ENABLED: it builds the trace text whatever the switch is set to.
     */
    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }
}
