package com.melvolor.sdk.internal.events;

import android.location.Location;

/**
 * A new outdoor fix of the user.
 */
public class LocationChangedEvent {
    private final Location location;

    public LocationChangedEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
