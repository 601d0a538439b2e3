package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The device the venue's network knows under an IP address.
 */
public class RDevice {

    @Expose
    @SerializedName("ip")
    private String ip;

    @Expose
    @SerializedName("mac")
    private String mac;
}
