package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

/**
 * A feature's badge from the feature's service: the number of new things, as text.
 */
public class BadgeCountResponse {

    @SerializedName("Count")
    private String _count;

    public String getActivityName() {
        return _count;
    }
}
