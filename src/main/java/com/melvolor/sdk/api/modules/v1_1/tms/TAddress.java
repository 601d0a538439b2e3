/*
 * Gson fills the four strings from street, city, state and postalCode; the last key is camelCase,
 * and a missing key leaves null.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A theatre's street address.
 */
public class TAddress implements Serializable {

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("postalCode")
    private String postalCode;
}
