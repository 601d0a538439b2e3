package com.melvolor.sdk.internal.events;

/**
 * Shows the my-location button when Bluetooth or GPS can place the user, hides it otherwise.
 */
public class ShowHideMyLocationButtonEvent {
    private final boolean show;

    public ShowHideMyLocationButtonEvent(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
