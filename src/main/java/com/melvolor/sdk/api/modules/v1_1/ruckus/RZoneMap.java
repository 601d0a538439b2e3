package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The field zoneImageUrl maps to the plural JSON key "zones_image_url". The field can be renamed,
 * but the SerializedName value must keep the key as the response spells it. name and displayName
 * are separate keys, so the shown text can differ from the name.
 */
public class RZoneMap {

    /**
     *Name of Zone Map.
     * */
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Display name of Zone Map.
     * */
    @Expose
    @SerializedName("display_name")
    private String displayName;

    /**
     * Url of zone maps image.
     * */
    @Expose
    @SerializedName("zones_image_url")
    private String zoneImageUrl;

    /**
     * An array of RZone Object Model.
     * */
    @Expose
    @SerializedName("zones")
    private List<RZone> zones;

    public RZoneMap() { }

    /**
     * zones is stored as given, not copied, so later changes the caller makes to the list show
     * through getZones.
     */
    public RZoneMap(String name, String displayName, String zoneImageUrl, List<RZone> zones) {
        this.name = name;
        this.displayName = displayName;
        this.zoneImageUrl = zoneImageUrl;
        this.zones = zones;
    }

    /**
     * @see RZoneMap#name
     * */
    public String getName() {
        return name;
    }

    /**
     * @see RZoneMap#name
     * */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @see RZoneMap#displayName
     * */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @see RZoneMap#displayName
     * */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @see RZoneMap#zoneImageUrl
     * */
    public String getZoneImageUrl() {
        return zoneImageUrl;
    }

    /**
     * @see RZoneMap#zoneImageUrl
     * */
    public void setZoneImageUrl(String zoneImageUrl) {
        this.zoneImageUrl = zoneImageUrl;
    }

    /**
     * @see RZoneMap#zones
     * */
    public List<RZone> getZones() {
        return zones;
    }

    /**
     * @see RZoneMap#zones
     * */
    public void setZones(List<RZone> zones) {
        this.zones = zones;
    }
}
