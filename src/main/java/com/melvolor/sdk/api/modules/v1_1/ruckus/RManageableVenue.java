package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Adds only the "exterior_thumbnail_url" key; every other venue field comes from RBaseVenue.
 */
public class RManageableVenue extends RBaseVenue {

    /**
     * URL to the exterior image of the venue.
     */
    @Expose
    @SerializedName("exterior_thumbnail_url")
    private String exteriorThumbnailUrl;

    /**
     * URL to the venue’s exterior image.
     */
    public String getExteriorThumbnailUrl() {
        // Null when the response has no "exterior_thumbnail_url" key.
        return exteriorThumbnailUrl;
    }

    /**
     * URL to the venue’s exterior image.
     */
    public void setExteriorThumbnailUrl(String exteriorThumbnailUrl) {
        this.exteriorThumbnailUrl = exteriorThumbnailUrl;
    }
}
