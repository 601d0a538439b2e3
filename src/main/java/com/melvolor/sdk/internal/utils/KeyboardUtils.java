/*
 * Shows and hides the Android soft keyboard through the system InputMethodManager service. The
 * EditText variants do nothing when the context or view is null, and they queue the keyboard call
 * with view.post so that it runs later on the view's thread. Hiding also clears the view's focus.
 */
package com.melvolor.sdk.internal.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    private KeyboardUtils() {}

    public static void showKeyboard(final Context context, final EditText view) {
        if (view != null && context != null) {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            // The service is looked up now, but the show request waits in the view's message queue
            // until work already pending there has run.
            view.post(new Runnable() {

                @Override
                public void run() {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    public static void hideKeyboard(final Context context, final EditText view,
                                    final ResultReceiver resultReceiver) {
        if (view != null && context != null) {
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            view.post(new Runnable() {

                @Override
                public void run() {
                    // A receiver is notified of the hide request's result code, and without one
                    // the two-argument overload is used.
                    if (resultReceiver != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0, resultReceiver);
                    } else {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                }

            });
        }
    }

    public static void hideKeyboard(final Context context, EditText view) {
        hideKeyboard(context, view, null);
    }

    /**
     * Hides at once on the calling thread, for callers holding only a window token.
     */
    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

}
