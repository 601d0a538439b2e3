package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Where a device (by MAC) was seen: inside the venue or not, on which floor, in which zones.
 */
public class RDeviceLocation {

    @Expose
    @SerializedName("mac")
    private String mac;

    @Expose
    @SerializedName("located_inside")
    private boolean locatedInside;

    @Expose
    @SerializedName("floor_number")
    private int floorNumber;

    @Expose
    @SerializedName("zones")
    private List<RLocationZone> zones;

    public boolean isLocatedInside() {
        return locatedInside;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public List<RLocationZone> getZones() {
        return zones;
    }
}
