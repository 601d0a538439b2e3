/*
 * Carries a single map coordinate, fixed at construction because no setter exists, and read back
 * through getPosition.
 */
package com.melvolor.sdk.internal.events;

import com.google.android.gms.maps.model.LatLng;

public class PathFrameChangedEvent {

    private LatLng position;

    public PathFrameChangedEvent(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
