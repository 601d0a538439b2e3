/*
 * Gson model for a metric response that adds, beside the inherited RBaseMetric fields, a list of
 * RImpression entries read from the "impressions" key.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RGrossLocations extends RBaseMetric {

    /**
     *Returns List of RImpression for the specified period.
     * */
    @Expose
    @SerializedName("impressions")
    private List<RImpression> impressions;

    /**
     * @see RGrossLocations#impressions
     * */
    public List<RImpression> getImpressions() {
        // Returns the stored list itself, not a copy, so changes made by the caller show in this
        // object; it is null if the JSON lacked the key.
        return impressions;
    }

    /**
     * @see RGrossLocations#impressions
     * */
    public void setImpressions(List<RImpression> impressions) {
        this.impressions = impressions;
    }
}
