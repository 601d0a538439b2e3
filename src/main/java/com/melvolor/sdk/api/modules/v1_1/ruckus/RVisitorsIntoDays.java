/*
 * Gson model for a metric response that adds, beside the inherited RBaseMetric fields, one nested
 * RDaysSinceLastVisit read from "days_since_last_visit", which holds four last-visit bin counts.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RVisitorsIntoDays extends RBaseMetric {

    /**
     *An instance of RDaysSinceLastVisit Object Model.
     * */
    @Expose
    @SerializedName("days_since_last_visit")
    private RDaysSinceLastVisit daysSinceLastVisit;

    /**
     * @see RVisitorsIntoDays#daysSinceLastVisit
     * */
    public RDaysSinceLastVisit getDaysSinceLastVisit() {
        // Null when the response had no "days_since_last_visit" key.
        return daysSinceLastVisit;
    }

    /**
     * @see RVisitorsIntoDays#daysSinceLastVisit
     * */
    public void setDaysSinceLastVisit(RDaysSinceLastVisit daysSinceLastVisit) {
        this.daysSinceLastVisit = daysSinceLastVisit;
    }
}
