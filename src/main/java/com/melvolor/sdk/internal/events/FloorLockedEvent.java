/*
 * Event carrying one CFloor, the floor being locked.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;

public class FloorLockedEvent {

    private CFloor floor;

    public FloorLockedEvent(CFloor floor) {
        this.floor = floor;
    }

    public CFloor getFloor() {
        return floor;
    }

}
