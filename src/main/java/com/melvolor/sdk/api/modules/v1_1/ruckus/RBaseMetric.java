package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * What every venue metric carries: the day it is for, and the floor and zone it was taken over
 * (unset for the whole venue).
 */
public class RBaseMetric {

    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("floor_number")
    private String floorNumber;

    @Expose
    @SerializedName("zone_map_name")
    private String zoneMapName;

    @Expose
    @SerializedName("zone_name")
    private String zoneName;
}
