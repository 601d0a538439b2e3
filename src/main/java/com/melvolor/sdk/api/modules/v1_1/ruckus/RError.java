package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Wrapper object for errors returned from the API.
 */
public class RError {

    /**
     * Id of error.
     */
    @Expose
    @SerializedName("error_id")
    private String errorId;

    /**
     * Id of error.
     */
    public String getErrorId() {
        // Returns null when the response has no "error_id"; the id is kept as text and never
        // parsed.
        return this.errorId;
    }

    /**
     * Id of error.
     */
    public void setErrorId(String errorId) {
        this.errorId = errorId;
    }
}
