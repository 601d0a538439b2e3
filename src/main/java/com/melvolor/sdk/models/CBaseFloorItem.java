/*
 * Base class for map items that sit on a floor. It keeps the floor object together with the
 * floor's server id and its building id. setFloor fills all three from the floor, while setFloorId
 * and setBuildingId change a single id and leave the floor object as it is.
 */
package com.melvolor.sdk.models;

public abstract class CBaseFloorItem<T extends CBaseFloorItem<T>> extends CMapItem<T> {
    public static final String COLUMN_FLOOR = "floor";
    public static final String COLUMN_BUILDING_ID = "floor_item_building_id";

    private CFloor floor;
    private long floorId;
    private long buildingId;

    public CBaseFloorItem(long floorId) {
        this.floorId = floorId;
    }

    public CFloor getFloor() {
        return floor;
    }

    /**
     * Both ids are taken from the floor, so a null floor throws here before any field changes.
     */
    public void setFloor(CFloor floor) {
        this.floor = floor;
        this.floorId = floor.getServerId();
        this.buildingId = floor.getBuildingId();
    }

    public long getFloorId() {
        return floorId;
    }

    /**
     * Does not touch the floor object or the building id, so they can point to a different floor
     * afterwards.
     */
    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }
}
