/*
 * Base for Gson-mapped server responses, holding the JSON "error" value.
 */
package com.melvolor.sdk.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class CResponse {

    @Expose
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
