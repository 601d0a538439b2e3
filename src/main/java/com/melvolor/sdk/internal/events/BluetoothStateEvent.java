/*
 * Event carrying one boolean that reports whether Bluetooth is enabled.
 */
package com.melvolor.sdk.internal.events;

public class BluetoothStateEvent {

    private boolean enabled;

    public BluetoothStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
