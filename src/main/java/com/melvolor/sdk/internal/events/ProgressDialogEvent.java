/*
 * Asks for a progress dialog to be shown or hidden. Each static factory first updates the
 * application-wide loading flag, then returns a shared instance with its cancel listener cleared.
 */
package com.melvolor.sdk.internal.events;

import android.content.DialogInterface;

import com.melvolor.sdk.CApplication;

public class ProgressDialogEvent {

    /**
     * SHOW and HIDE are single shared instances, so every show() or hide() call returns the same
     * object, and a listener set on it stays until the next factory call.
     */
    private static final ProgressDialogEvent SHOW = new ProgressDialogEvent(true);

    private static final ProgressDialogEvent HIDE = new ProgressDialogEvent(false);

    private boolean show;

    private DialogInterface.OnCancelListener onCancelListener;

    public static ProgressDialogEvent show() {
        CApplication.getInstance().setLoading(true);
        // Clearing the listener here keeps a listener attached after an earlier show() from
        // carrying over. Callers add a new one by chaining setOnCancelListener.
        return SHOW.setOnCancelListener(null);
    }

    public static ProgressDialogEvent hide() {
        CApplication.getInstance().setLoading(false);
        return HIDE.setOnCancelListener(null);
    }

    private ProgressDialogEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }

    public DialogInterface.OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    public ProgressDialogEvent setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }
}
