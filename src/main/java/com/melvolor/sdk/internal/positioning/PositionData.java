/*
 * Holds the per-floor inputs for a path computation: a waypoints holder, a floor id, two top-left
 * coordinates and a rotation. It also keeps a snapshot of the waypoints that restoreCopy can bring
 * back.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.models.CWaypointsHolder;
import com.google.android.gms.maps.model.LatLng;

public class PositionData {

    private CWaypointsHolder waypointsHolder, waypointsHolderCopy;
    private Long floorId;
    private LatLng leftTopNoRotation;
    private LatLng leftTopWithRotation;
    private float rotation;

    public Long getFloorId() {
        return floorId;
    }

    public void setFloorId(Long floorId) {
        this.floorId = floorId;
    }

    public CWaypointsHolder getWaypointsHolder() {
        return waypointsHolder;
    }

    /**
     * Keeps the given holder as the live one and stores copy() of it as the snapshot; a null
     * holder throws NullPointerException. Returns this so setters can chain.
     */
    public PositionData setWaypointsHolder(CWaypointsHolder waypointsHolder) {
        this.waypointsHolder = waypointsHolder;
        waypointsHolderCopy = waypointsHolder.copy();
        return this;
    }

    public LatLng getLeftTopNoRotation() {
        return leftTopNoRotation;
    }

    public void setLeftTopNoRotation(LatLng leftTopNoRotation) {
        this.leftTopNoRotation = leftTopNoRotation;
    }

    public LatLng getLeftTopWithRotation() {
        return leftTopWithRotation;
    }

    public void setLeftTopWithRotation(LatLng leftTopWithRotation) {
        this.leftTopWithRotation = leftTopWithRotation;
    }

    public PositionData setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Makes the snapshot the live holder, and setWaypointsHolder then stores a new copy() of it as
     * the next snapshot.
     */
    public void restoreCopy() {
        setWaypointsHolder(waypointsHolderCopy);
    }
}
