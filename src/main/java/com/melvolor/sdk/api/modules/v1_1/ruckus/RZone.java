/*
 * Two strings that Gson fills from the name and display_name keys; a missing key leaves null.
 */
package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One zone of a zone map.
 */
public class RZone {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("display_name")
    private String displayName;
}
