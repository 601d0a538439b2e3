/*
 * Holds a path request from a start point to a finish point. Each end is given as a LatLng and a
 * CFloor, with optional start and finish CBuilding values. Two constructors differ only in whether
 * the buildings are supplied.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

public class DrawPathEvent {

    private LatLng start;
    private LatLng finish;
    private CFloor startFloor;
    private CFloor finishFloor;
    private CBuilding startBuilding, finishBuilding;

    /**
     * startBuilding and finishBuilding stay null here, so their getters return null for events
     * built this way.
     */
    public DrawPathEvent(LatLng start, LatLng finish, CFloor startFloor, CFloor finishFloor) {
        this.finish = finish;
        this.finishFloor = finishFloor;
        this.start = start;
        this.startFloor = startFloor;
    }

    /**
     * Stores all six values unchecked, so any may be null.
     */
    public DrawPathEvent(LatLng start, LatLng finish, CFloor startFloor, CFloor finishFloor, CBuilding startBuilding, CBuilding finishBuilding) {
        this.finish = finish;
        this.finishFloor = finishFloor;
        this.start = start;
        this.startFloor = startFloor;
        this.startBuilding = startBuilding;
        this.finishBuilding = finishBuilding;
    }

    public LatLng getFinish() {
        return finish;
    }

    public CFloor getFinishFloor() {
        return finishFloor;
    }

    public LatLng getStart() {
        return start;
    }

    public CFloor getStartFloor() {
        return startFloor;
    }

    public CBuilding getStartBuilding() {
        return startBuilding;
    }

    public CBuilding getFinishBuilding() {
        return finishBuilding;
    }

}
