package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The API key the analytics service hands out for an account.
 */
public class RApiKey {

    @Expose
    @SerializedName("api_key")
    private String apiKey;
}
