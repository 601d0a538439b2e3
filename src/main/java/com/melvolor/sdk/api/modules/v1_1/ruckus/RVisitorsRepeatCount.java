/*
 * Gson model for a metric response that adds, beside the inherited RBaseMetric fields, an
 * RRepeatCount read from "repeat_count", which holds visitor counts in four visit-frequency bins.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RVisitorsRepeatCount extends RBaseMetric {

    /**
     *An instance of a RRepeatCount Object Model.
     * */
    @Expose
    @SerializedName("repeat_count")
    private RRepeatCount repeatCount;

    /**
     * @see RVisitorsRepeatCount#repeatCount
     * */
    public RRepeatCount getRepeatCount() {
        // Null when the response lacked the "repeat_count" key.
        return repeatCount;
    }

    /**
     * @see RVisitorsRepeatCount#repeatCount
     * */
    public void setRepeatCount(RRepeatCount repeatCount) {
        this.repeatCount = repeatCount;
    }
}
