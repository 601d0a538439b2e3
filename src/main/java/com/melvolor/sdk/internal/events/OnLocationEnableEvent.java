package com.melvolor.sdk.internal.events;

/**
 * Location access was turned on (enable true) or off.
 */
public class OnLocationEnableEvent {
    private final boolean enable;

    public OnLocationEnableEvent(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnable() {
        return enable;
    }
}
