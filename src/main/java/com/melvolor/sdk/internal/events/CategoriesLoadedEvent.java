/*
 * Event carrying the CBuilding whose categories are concerned, read back through its getter.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class CategoriesLoadedEvent {

    private CBuilding building;

    public CategoriesLoadedEvent(CBuilding building) {
        this.building = building;
    }

    public CBuilding getBuilding() {
        return building;
    }

}
