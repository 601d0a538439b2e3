/*
 * Event carrying one CFloor, the floor being removed.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;

public class FloorRemovedEvent {

    private CFloor floor;

    public FloorRemovedEvent(CFloor floor) {
        this.floor = floor;
    }

    public CFloor getFloor() {
        return floor;
    }
}
