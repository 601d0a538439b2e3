/*
 * Gson fills both doubles from latitude and longitude; primitives can't be null, so a missing key
 * leaves 0.0.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A theatre's latitude and longitude.
 */
public class TGeoCode implements Serializable {

    @Expose
    @SerializedName("latitude")
    private double latitude;

    @Expose
    @SerializedName("longitude")
    private double longitude;
}
