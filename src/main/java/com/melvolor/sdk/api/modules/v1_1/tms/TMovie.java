/*
 * Holds one movie from the listings answer; Gson fills each field from the key in its
 * SerializedName, and the getters return the values as parsed.
 */
package com.melvolor.sdk.api.modules.v1_1.tms;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A movie playing in a theatre: title, description, running time (ISO 8601, e.g. "PT01H45M"),
 * poster and show times.
 */
public class TMovie implements Serializable {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("shortDescription")
    private String shortDescription;

    /**
     * Kept as the raw duration string; nothing here converts it to minutes.
     */
    @Expose
    @SerializedName("runTime")
    private String runTime;

    @Expose
    @SerializedName("preferredImage")
    private TImage preferredImage;

    /**
     * The JSON key is all lower case, "showtimes"; without it the list is null, not empty.
     */
    @Expose
    @SerializedName("showtimes")
    private List<TShowTime> showTimes;

    public String getTitle() {
        return title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getRunTime() {
        return runTime;
    }

    public TImage getPreferredImage() {
        return preferredImage;
    }

    public List<TShowTime> getShowTimes() {
        return showTimes;
    }
}
