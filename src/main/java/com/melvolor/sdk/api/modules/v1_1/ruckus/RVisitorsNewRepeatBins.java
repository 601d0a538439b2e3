/*
 * Gson model for a metric response that adds, beside the inherited RBaseMetric fields, an
 * RNewVsRepeat read from "new_vs_repeat" with its two visitor counts.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RVisitorsNewRepeatBins extends RBaseMetric {

    /**
     * An instance of RNewVsRepeat Object Model.
     * */
    @Expose
    @SerializedName("new_vs_repeat")
    private RNewVsRepeat newVsRepeat;

    /**
     * @see RVisitorsNewRepeatBins#newVsRepeat
     * */
    public RNewVsRepeat getNewVsRepeat() {
        // Null when the response lacked the "new_vs_repeat" key.
        return newVsRepeat;
    }

    /**
     * @see RVisitorsNewRepeatBins#newVsRepeat
     * */
    public void setNewVsRepeat(RNewVsRepeat newVsRepeat) {
        this.newVsRepeat = newVsRepeat;
    }
}
