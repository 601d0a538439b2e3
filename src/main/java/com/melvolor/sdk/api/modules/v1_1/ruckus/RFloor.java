package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * number is a primitive int, so a floor with no "number" key deserializes as 0, the same as a real
 * floor 0. mapImageUrl and insideImageUrl come from separate keys and can point to different
 * images.
 */
public class RFloor {

    /**
     *Venue's floor number.
     * */
    @Expose
    @SerializedName("number")
    private int number;

    /**
     * Display name of Floor
     * */
    @Expose
    @SerializedName("display_name")
    private String displayName;

    /**
     *Url of the Floor’s map.
     * */
    @Expose
    @SerializedName("map_image_url")
    private String mapImageUrl;

    /**
     * Url of the Floor’s unlabeled map image.
     * */
    @Expose
    @SerializedName("inside_image_url")
    private String insideImageUrl;

    /**
     * An array of RZoneMap objects representing the zone maps placed on the floor.
     * */
    @Expose
    @SerializedName("zone_maps")
    private List<RZoneMap> zoneMaps;

    public RFloor() { }

    /**
     * zoneMaps is stored as given, not copied, so later changes the caller makes to that list show
     * through getZoneMaps.
     */
    public RFloor(int number, String displayName, String mapImageUrl, String insideImageUrl, List<RZoneMap> zoneMaps) {
        this.number = number;
        this.displayName = displayName;
        this.mapImageUrl = mapImageUrl;
        this.insideImageUrl = insideImageUrl;
        this.zoneMaps = zoneMaps;
    }

    /**
     * @see RFloor#number
     * */
    public int getNumber() {
        return number;
    }

    /**
     * @see RFloor#number
     * */
    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * @see RFloor#displayName
     * */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @see RFloor#displayName
     * */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * @see RFloor#mapImageUrl
     * */
    public String getMapImageUrl() {
        return mapImageUrl;
    }

    /**
     * @see RFloor#mapImageUrl
     * */
    public void setMapImageUrl(String mapImageUrl) {
        this.mapImageUrl = mapImageUrl;
    }

    /**
     * @see RFloor#insideImageUrl
     * */
    public String getInsideImageUrl() {
        return insideImageUrl;
    }

    /**
     * @see RFloor#insideImageUrl
     * */
    public void setInsideImageUrl(String insideImageUrl) {
        this.insideImageUrl = insideImageUrl;
    }

    /**
     * @see RFloor#zoneMaps
     * */
    public List<RZoneMap> getZoneMaps() {
        // Returns the stored list itself, or null when "zone_maps" was absent; callers need to
        // check before iterating.
        return zoneMaps;
    }

    /**
     * @see RFloor#zoneMaps
     * */
    public void setZoneMaps(List<RZoneMap> zoneMaps) {
        this.zoneMaps = zoneMaps;
    }
}
