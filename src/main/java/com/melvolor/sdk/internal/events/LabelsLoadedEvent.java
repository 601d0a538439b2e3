/*
 * Event carrying the CBuilding whose labels are concerned, read back through its getter.
 */
package com.melvolor.sdk.internal.events;

import com.melvolor.sdk.models.CBuilding;

public class LabelsLoadedEvent {

    private CBuilding building;

    public LabelsLoadedEvent(CBuilding building) {
        this.building = building;
    }

    public CBuilding getBuilding() {
        return building;
    }

}
