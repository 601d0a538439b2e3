package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A radio map of a venue, by name.
 */
public class RBaseRadioMap {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("display_name")
    private String displayName;
}
