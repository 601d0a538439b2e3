package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Five separate minute bins. If the counts cover every visitor, their sum is the visitor total,
 * e.g. 10 + 20 + 30 + 25 + 15 = 100. Keys such as "> 60 mins" are not valid Java names, so the
 * SerializedName values, not the field names, must match the response.
 */
public class RDwellTimeDistribution {

    /**
     *Number of visitors who spent between 1 to 5 minutes in venue during specified period.
     * */
    @Expose
    @SerializedName("1-5 mins")
    private int mins1_5;

    /**
     * Number of visitors who spent between 6 to 10 minutes in venue during specified period.
     * */
    @Expose
    @SerializedName("6-10 mins")
    private int mins6_10;

    /**
     * Number of visitors who spent between 11 to 30 minutes in venue during specified period.
     * */
    @Expose
    @SerializedName("11-30 mins")
    private int mins11_30;

    /**
     * Number of visitors who spent between 31 to 60 minutes in venue during specified period.
     * */
    @Expose
    @SerializedName("31-60 mins")
    private int mins31_60;

    /**
     * Number of visitors who spent more than 60 minutes in venue during specified period.
     * */
    @Expose
    @SerializedName("> 60 mins")
    private int mins60;

    /**
     * Counts missing from the response stay 0, and no field records whether a bin was present at
     * all.
     */
    public RDwellTimeDistribution() { }

    /**
     * Arguments run from the shortest bin to the longest, in the same order as the fields.
     */
    public RDwellTimeDistribution(int mins1_5, int mins6_10, int mins11_30, int mins31_60, int mins60) {
        this.mins1_5 = mins1_5;
        this.mins6_10 = mins6_10;
        this.mins11_30 = mins11_30;
        this.mins31_60 = mins31_60;
        this.mins60 = mins60;
    }

    /**
     * @see RDwellTimeDistribution#mins1_5
     * */
    public int getMins1_5() {
        return mins1_5;
    }

    /**
     * @see RDwellTimeDistribution#mins1_5
     * */
    public void setMins1_5(int mins1_5) {
        this.mins1_5 = mins1_5;
    }

    /**
     * @see RDwellTimeDistribution#mins6_10
     * */
    public int getMins6_10() {
        return mins6_10;
    }

    /**
     * @see RDwellTimeDistribution#mins6_10
     * */
    public void setMins6_10(int mins6_10) {
        this.mins6_10 = mins6_10;
    }

    /**
     * @see RDwellTimeDistribution#mins11_30
     * */
    public int getMins11_30() {
        return mins11_30;
    }

    /**
     * @see RDwellTimeDistribution#mins11_30
     * */
    public void setMins11_30(int mins11_30) {
        this.mins11_30 = mins11_30;
    }

    /**
     * @see RDwellTimeDistribution#mins31_60
     * */
    public int getMins31_60() {
        return mins31_60;
    }

    /**
     * @see RDwellTimeDistribution#mins31_60
     * */
    public void setMins31_60(int mins31_60) {
        this.mins31_60 = mins31_60;
    }

    /**
     * @see RDwellTimeDistribution#mins60
     * */
    public int getMins60() {
        return mins60;
    }

    /**
     * @see RDwellTimeDistribution#mins60
     * */
    public void setMins60(int mins60) {
        this.mins60 = mins60;
    }
}
