/*
 * Describes a toast to display, given either as literal text or as a resource id, together with a
 * length.
 */
package com.melvolor.sdk.internal.events;

import android.widget.Toast;

import com.melvolor.sdk.api.NetworkModule;

public class ToastEvent {

    private String text;
    private int length;
    private int textId;

    public ToastEvent(String text, int length) {
        this.text = text;
        this.length = length;
    }

    /**
     * Leaves text null, while the text constructor leaves textId at 0, so a consumer can tell
     * which form was used.
     */
    public ToastEvent(int textId, int length) {
        this.textId = textId;
        this.length = length;
    }

    public String getText() {
        return text;
    }

    public int getLength() {
        return length;
    }

    public int getTextId() {
        return textId;
    }

    /**
     * Turns an error into a short toast, using the message that NetworkModule.parseError produces
     * for it.
     */
    public static ToastEvent from(Throwable e) {
        return new ToastEvent(NetworkModule.parseError(e), Toast.LENGTH_SHORT);
    }

}
