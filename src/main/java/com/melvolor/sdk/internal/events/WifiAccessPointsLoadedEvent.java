/*
 * Reports that Wi-Fi access points have loaded, carrying the id of the building they belong to.
 */
package com.melvolor.sdk.internal.events;

public class WifiAccessPointsLoadedEvent {

    private long buildingId;

    public WifiAccessPointsLoadedEvent(long buildingId) {
        this.buildingId = buildingId;
    }

    public long getBuildingId() {
        return buildingId;
    }

}
