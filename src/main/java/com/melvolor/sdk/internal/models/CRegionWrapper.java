package com.melvolor.sdk.internal.models;

import com.google.android.gms.maps.model.Polygon;
import com.melvolor.sdk.models.CRegion;

/**
 * A region as it is drawn on the map: the region, its polygon, and the wrapper of its parent
 * region when that is drawn too.
 */
public class CRegionWrapper {

    private final CRegion region;
    private Polygon polygon;
    private CRegionWrapper parentRegion;

    public CRegionWrapper(CRegion region) {
        this.region = region;
    }

    public CRegion getRegion() {
        return region;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public CRegionWrapper setPolygon(Polygon polygon) {
        this.polygon = polygon;
        return this;
    }

    public CRegionWrapper getParentRegion() {
        return parentRegion;
    }

    public CRegionWrapper setParentRegion(CRegionWrapper parentRegion) {
        this.parentRegion = parentRegion;
        return this;
    }

    /**
     * Takes this region's polygon off the map; the parent's stays.
     */
    public void remove() {
        if (polygon != null) {
            polygon.remove();
        }
    }
}
