/*
 * Holds a venue's identity, picture and postal address, filled by Gson from the snake_case keys in
 * each SerializedName. There are setters and no getters. The setters let a venue be filled without
 * reflection, as for the RVenueDetails subclass, which V1_1 parses with a registered adapter.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A venue: its id, name, picture and address.
 */
public class RBaseVenue {

    @Expose
    @SerializedName("venue_id")
    private String venueId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("exterior_image_url")
    private String exteriorImageUrl;

    @Expose
    @SerializedName("street_address")
    private String streetAddress;

    @Expose
    @SerializedName("locality")
    private String locality;

    @Expose
    @SerializedName("region")
    private String region;

    @Expose
    @SerializedName("postal_code")
    private String postalCode;

    @Expose
    @SerializedName("country_name")
    private String countryName;

    /**
     * The time zone stays as the service's id string; nothing here parses it.
     */
    @Expose
    @SerializedName("time_zone_id")
    private String timeZoneId;

    /**
     * Each setter just replaces its field; null is accepted and stored.
     */
    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setExteriorImageUrl(String exteriorImageUrl) {
        this.exteriorImageUrl = exteriorImageUrl;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
