/*
 * Event carrying the long id of one building for fingerprint loading.
 */
package com.melvolor.sdk.internal.events;

public class BuildingFingerprintsLoadedEvent {

    private long buildingId;

    public BuildingFingerprintsLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }

}
