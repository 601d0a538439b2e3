/*
 * Holds a request to move to a building, with an optional building id, floor id, position and
 * zoom. It can also be built from a ShowPoiEvent. Fields a constructor does not set keep their
 * defaults: 0 for ids and zoom, and null for the ShowPoiEvent.
 */
package com.melvolor.sdk.internal.events;

import com.google.android.gms.maps.model.LatLng;

public class GoToBuildingEvent {

    private long buildingId;
    private long floorId;
    private LatLng position;
    private float zoom;
    private ShowPoiEvent showPoiEvent;

    /**
     * buildingId, floorId and zoom stay 0, and showPoiEvent stays null.
     */
    public GoToBuildingEvent(LatLng position) {
        this.position = position;
    }

    public GoToBuildingEvent(long buildingId, LatLng position) {
        this.buildingId = buildingId;
        this.position = position;
    }

    public GoToBuildingEvent(long buildingId, long floorId, LatLng position) {
        this.buildingId = buildingId;
        this.floorId = floorId;
        this.position = position;
    }

    /**
     * Copies the building id, floor id, position and zoom from the given ShowPoiEvent and keeps a
     * reference to it; passing null throws a NullPointerException on the first getter call.
     */
    public GoToBuildingEvent(ShowPoiEvent showPoiEvent) {
        this.buildingId = showPoiEvent.getBuildingId();
        this.floorId = showPoiEvent.getFloorId();
        this.position = showPoiEvent.getPosition();
        this.zoom = showPoiEvent.getZoom();
        this.showPoiEvent = showPoiEvent;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public long getFloorId() {
        return floorId;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getZoom() {
        return zoom;
    }

    public ShowPoiEvent getShowPoiEvent() {
        return showPoiEvent;
    }
}
