package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A radio map with its floors and their zone maps.
 */
public class RRadioMapDetails extends RBaseRadioMap {

    @Expose
    @SerializedName("floors")
    private List<RFloor> floors;
}
