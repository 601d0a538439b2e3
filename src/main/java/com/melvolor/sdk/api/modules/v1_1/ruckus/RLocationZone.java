package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A zone is identified by the pair of names: zoneName is looked up inside the map named by
 * zoneMapName, so one zone name in two maps means two different places.
 */
public class RLocationZone {

    /**
     *Name of Zone map within the venue where the transition occurred.
     * */
    @Expose
    @SerializedName("zone_map_name")
    private String zoneMapName;

    /**
     * Name of Zone within specified zone map where transition occurred.
     * */
    @Expose
    @SerializedName("zone_name")
    private String zoneName;

    public RLocationZone() { }

    /**
     * Argument order follows the pair: map name first, then zone name.
     */
    public RLocationZone(String zoneMapName, String zoneName) {
        this.zoneMapName = zoneMapName;
        this.zoneName = zoneName;
    }

    /**
     * @see RLocationZone#zoneMapName
     * */
    public String getZoneMapName() {
        return zoneMapName;
    }

    /**
     * @see RLocationZone#zoneMapName
     * */
    public void setZoneMapName(String zoneMapName) {
        this.zoneMapName = zoneMapName;
    }

    /**
     * @see RLocationZone#zoneName
     * */
    public String getZoneName() {
        return zoneName;
    }

    /**
     * @see RLocationZone#zoneName
     * */
    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
