/*
 * Gives a floor item a region, held both as a CRegion object and as a separate numeric id.
 * copyFrom copies both after the parent's copy.
 */
package com.melvolor.sdk.models;

public abstract class CFloorItemWithRegion<T extends CFloorItem<T>> extends CFloorItem<T>{

    public static final String COLUMN_REGION = "region";

    private CRegion region;

    /**
     * Kept apart from region. setRegion does not update it, so callers must set both.
     */
    private long regionId;

    public CFloorItemWithRegion(long floorId) {
        super(floorId);
    }

    public CRegion getRegion() {
        return region;
    }

    public void setRegion(CRegion region) {
        this.region = region;
    }

    @Override
    public void copyFrom(CMelvolorEntity entity) {
        super.copyFrom(entity);
        // Copies the reference, so both items share one CRegion instance.
        if (entity instanceof CFloorItemWithRegion) {
            CFloorItemWithRegion floorItemWithRegion = (CFloorItemWithRegion)entity;
            setRegion(floorItemWithRegion.getRegion());
            setRegionId(floorItemWithRegion.getRegionId());
        }
    }

    public long getRegionId() {
        return regionId;
    }

    public void setRegionId(long regionId) {
        this.regionId = regionId;
    }
}
