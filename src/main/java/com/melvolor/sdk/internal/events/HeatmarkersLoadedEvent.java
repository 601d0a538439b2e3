/*
 * Event carrying the long id of one building, for heatmarker loading.
 */
package com.melvolor.sdk.internal.events;

public class HeatmarkersLoadedEvent {

    private long buildingId;

    public HeatmarkersLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }
}
