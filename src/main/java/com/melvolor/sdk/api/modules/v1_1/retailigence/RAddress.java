/*
 * Holds one store address, filled by Gson from the address1, city, state, postal and country keys;
 * a key absent from the answer leaves its field null. There are getters only, so callers read the
 * values as parsed.
 */
package com.melvolor.sdk.api.modules.v1_1.retailigence;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The street address of a store location.
 */
public class RAddress implements Serializable {

    @Expose
    @SerializedName("address1")
    private String address1;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("postal")
    private String postal;

    @Expose
    @SerializedName("country")
    private String country;

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostal() {
        return postal;
    }

    public String getCountry() {
        return country;
    }
}
