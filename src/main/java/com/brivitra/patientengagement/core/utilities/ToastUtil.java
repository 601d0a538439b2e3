/*
 * Static factories that build Toast objects through Toast.makeText from a text or a string
 * resource with a duration; none of them shows the toast, so the caller must call show().
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Makes the app's toasts. Callers show them.
 */
public final class ToastUtil {
    /**
     * Private so the class is used only through its static methods.
     */
    private ToastUtil() {
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    /**
     * A toast that reports a failure.
     */
    public static Toast makeErrorText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    /**
     * Resource form of the error toast; the context resolves the ID to its text.
     */
    public static Toast makeErrorText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
