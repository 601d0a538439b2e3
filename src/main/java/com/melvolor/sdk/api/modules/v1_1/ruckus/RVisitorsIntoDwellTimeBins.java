/*
 * Gson model for a metric response that adds, beside the inherited RBaseMetric fields, one nested
 * RDwellTimeDistribution read from "dwell_time_distribution", whose five fields count visitors per
 * dwell-time bin.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RVisitorsIntoDwellTimeBins extends RBaseMetric {

    /**
     *An instance of RDwellTimeDistribution Object Model.
     * */
    @Expose
    @SerializedName("dwell_time_distribution")
    private RDwellTimeDistribution dwellTimeDistribution;

    /**
     * @see RVisitorsIntoDwellTimeBins#dwellTimeDistribution
     * */
    public RDwellTimeDistribution getDwellTimeDistribution() {
        // Returns the shared nested object, not a copy; it is null if the key was missing.
        return dwellTimeDistribution;
    }

    /**
     * @see RVisitorsIntoDwellTimeBins#dwellTimeDistribution
     * */
    public void setDwellTimeDistribution(RDwellTimeDistribution dwellTimeDistribution) {
        this.dwellTimeDistribution = dwellTimeDistribution;
    }
}
