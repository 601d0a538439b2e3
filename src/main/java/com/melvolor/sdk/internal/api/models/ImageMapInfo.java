package com.melvolor.sdk.internal.api.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One map (floor image) a user takes part in, and the user's role on it, as the participation
 * call lists them.
 */
public class ImageMapInfo implements Serializable {

    @SerializedName("image_id")
    @Expose
    private long imageId;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("role")
    @Expose
    private String role;
}
