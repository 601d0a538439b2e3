package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * How many location points were seen in one time bin.
 */
public class RImpression {

    @Expose
    @SerializedName("time")
    private String time;

    @Expose
    @SerializedName("count")
    private int count;
}
