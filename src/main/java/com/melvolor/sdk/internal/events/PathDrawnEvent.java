/*
 * Event carrying the CBuilding tied to a drawn path, read back through its getter.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class PathDrawnEvent {

    private CBuilding building;

    public PathDrawnEvent(CBuilding building) {
        this.building = building;
    }

    public CBuilding getBuilding() {
        return building;
    }

}
