package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys are capitalized "New" and "Repeat", and new is a Java keyword, so the field cannot
 * be named new. The groups do not overlap: 40 new and 60 repeat make 100 visitors.
 */
public class RNewVsRepeat {

    /**
     *Number of visitors who visited venue only once.
     * */
    @Expose
    @SerializedName("New")
    private int newCount;

    /**
     * Number of visitors who visited venue more than once.
     * */
    @Expose
    @SerializedName("Repeat")
    private int repeatCount;

    public RNewVsRepeat() { }

    public RNewVsRepeat(int newCount, int repeatCount) {
        this.newCount = newCount;
        this.repeatCount = repeatCount;
    }

    /**
     * @see RNewVsRepeat#newCount
     * */
    public int getNewCount() {
        return newCount;
    }

    /**
     * @see RNewVsRepeat#newCount
     * */
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * @see RNewVsRepeat#repeatCount
     * */
    public int getRepeatCount() {
        return repeatCount;
    }

    /**
     * @see RNewVsRepeat#repeatCount
     * */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
}
