package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A theatre: its id on the listings service, its name and where it is.
 */
public class TTheatre implements Serializable {

    @Expose
    @SerializedName("theatreId")
    private String theatreId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("location")
    private TLocation location;

    public String getTheatreId() {
        return theatreId;
    }

    public String getName() {
        return name;
    }
}
