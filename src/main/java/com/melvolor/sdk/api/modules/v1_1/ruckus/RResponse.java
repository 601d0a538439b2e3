package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The analytics service's answer to a request it runs in the background.
 */
public class RResponse {

    @Expose
    @SerializedName("status")
    private String status;
}
