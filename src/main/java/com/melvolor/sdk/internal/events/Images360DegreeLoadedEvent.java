/*
 * Event carrying the long id of one building, for 360-degree image loading.
 */
package com.melvolor.sdk.internal.events;

public class Images360DegreeLoadedEvent {

    private long buildingId;

    public Images360DegreeLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }
}
