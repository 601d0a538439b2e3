/*
 * Event carrying the long id of one building, for linear fingerprint loading.
 */
package com.melvolor.sdk.internal.events;

public class LinearBuildingFingerprintsLoadedEvent {

    private long buildingId;

    public LinearBuildingFingerprintsLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }
}
