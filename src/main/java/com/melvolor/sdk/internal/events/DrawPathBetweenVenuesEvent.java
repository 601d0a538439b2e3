/*
 * Holds the two ends of a path between venues. Each end is given as a LatLng position together
 * with its CFloor and CBuilding.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.google.android.gms.maps.model.LatLng;

public class DrawPathBetweenVenuesEvent {

    private LatLng firstPosition, secondPosition;
    private CFloor firstFloor, secondFloor;
    private CBuilding firstBuilding, secondBuilding;

    /**
     * The first* arguments describe one end and the second* arguments the other; all six are
     * stored as given, with no null checks.
     */
    public DrawPathBetweenVenuesEvent(LatLng firstPosition, LatLng secondPosition, CFloor firstFloor, CFloor secondFloor, CBuilding firstBuilding, CBuilding secondBuilding) {
        this.firstPosition = firstPosition;
        this.secondPosition = secondPosition;
        this.firstFloor = firstFloor;
        this.secondFloor = secondFloor;
        this.firstBuilding = firstBuilding;
        this.secondBuilding = secondBuilding;
    }

    public LatLng getFirstPosition() {
        return firstPosition;
    }

    public LatLng getSecondPosition() {
        return secondPosition;
    }

    public CFloor getFirstFloor() {
        return firstFloor;
    }

    public CFloor getSecondFloor() {
        return secondFloor;
    }

    public CBuilding getFirstBuilding() {
        return firstBuilding;
    }

    public CBuilding getSecondBuilding() {
        return secondBuilding;
    }

}
