/*
 * Event carrying one CFloor, the floor being selected.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CFloor;

public class FloorSelectedEvent {

    private CFloor floor;

    public FloorSelectedEvent(CFloor floor) {
        this.floor = floor;
    }

    public CFloor getFloor() {
        return floor;
    }

}
