/*
 * Asks for a path to be redrawn. It carries whether the floor changed, whether the coordinates are
 * outdoor ones, an indoor or outdoor mode and a floor id.
 */
package com.melvolor.sdk.internal.events;

public class ReDrawPathEvent {

    private boolean isSwitchFloor = false;

    private boolean isOutdoorCoordinate = false;

    /**
     * Mode defaults to OUTDOOR and the floor id to 0. No constructor sets either, so callers use
     * the chaining setters setMode and setFloorId.
     */
    private ReDrawMode mode = ReDrawMode.OUTDOOR;

    private long floorId = 0;

    public ReDrawPathEvent() {

    }

    public ReDrawPathEvent(boolean isSwitchFloor) {
        this.isSwitchFloor = isSwitchFloor;
    }

    public ReDrawPathEvent(boolean isSwitchFloor, boolean isOutdoorCoordinate) {
        this.isSwitchFloor = isSwitchFloor;
        this.isOutdoorCoordinate = isOutdoorCoordinate;
    }

    public boolean isSwitchFloor() {
        return isSwitchFloor;
    }

    public void setSwitchFloor(boolean switchFloor) {
        isSwitchFloor = switchFloor;
    }

    public boolean isOutdoorCoordinate() {
        return isOutdoorCoordinate;
    }

    public void setOutdoorCoordinate(boolean outdoorCoordinate) {
        isOutdoorCoordinate = outdoorCoordinate;
    }

    public ReDrawMode getMode() {
        return mode;
    }

    /**
     * Returns this, so an event can be built in one expression, for example new
     * ReDrawPathEvent(true).setMode(ReDrawMode.INDOOR).setFloorId(id).
     */
    public ReDrawPathEvent setMode(ReDrawMode mode) {
        this.mode = mode;
        return this;
    }

    public ReDrawPathEvent setFloorId(long floorId) {
        this.floorId = floorId;
        return this;
    }

    public long getFloorId() {
        return floorId;
    }

    public enum ReDrawMode {
        OUTDOOR,
        INDOOR
    }
}
