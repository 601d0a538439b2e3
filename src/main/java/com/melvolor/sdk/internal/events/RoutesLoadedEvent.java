/*
 * Reports that routes have loaded for a building, carrying that building, which is fixed at
 * construction.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class RoutesLoadedEvent {

    private CBuilding building;

    public RoutesLoadedEvent(CBuilding building) {
        this.building = building;
    }

    public CBuilding getBuilding() {
        return building;
    }

}
