/*
 * Event carrying the long id of one building, for beacon loading.
 */
package com.melvolor.sdk.internal.events;

public class BeaconsLoadedEvent {

    private long buildingId;

    public BeaconsLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }

}
