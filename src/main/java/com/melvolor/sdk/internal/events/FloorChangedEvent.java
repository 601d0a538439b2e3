/*
 * Pairs a CFloor with a Google Maps GroundOverlay, so a floor and its map overlay travel in one
 * event.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.GroundOverlay;

public class FloorChangedEvent {

    private CFloor floor;
    private GroundOverlay overlay;

    public FloorChangedEvent(CFloor floor, GroundOverlay overlay) {
        this.floor = floor;
        this.overlay = overlay;
    }

    public CFloor getFloor() {
        return floor;
    }

    public GroundOverlay getOverlay() {
        return overlay;
    }

}
