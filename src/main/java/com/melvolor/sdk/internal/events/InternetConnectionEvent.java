/*
 * Event carrying one boolean that reports whether an internet connection is present.
 */
package com.melvolor.sdk.internal.events;

public class InternetConnectionEvent {

    private boolean connected;

    public InternetConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
