/*
 * Event carrying the CBuilding whose containers are concerned, read back through its getter.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class ContainersLoadedEvent {

    private CBuilding building;

    public ContainersLoadedEvent(CBuilding building) {
        this.building = building;
    }

    public CBuilding getBuilding() {
        return building;
    }
}
