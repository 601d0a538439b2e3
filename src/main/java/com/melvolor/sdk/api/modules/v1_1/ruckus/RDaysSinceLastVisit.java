package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The JSON keys contain spaces, hyphens and ">", so no field name can match them. Each field
 * relies on its SerializedName, and a field can be renamed only while that annotation keeps the
 * key.
 */
public class RDaysSinceLastVisit {

    /**
     *Number of visitors whose last visit was one day ago.
     * */
    @Expose
    @SerializedName("1 day")
    private int day1;

    /**
     * Number of visitors whose last visit was two to seven days ago.
     * */
    @Expose
    @SerializedName("2-7 days")
    private int day2_7;

    /**
     * Number of visitors whose last visit was 8 to 30 days ago.
     * */
    @Expose
    @SerializedName("8-30 days")
    private int day8_30;

    /**
     * Number of visitors whose last visit was more than 30 days ago.
     * */
    @Expose
    @SerializedName("> 30 days")
    private int day30;

    /**
     * Gson can build through this constructor; any bin missing from the response stays 0, so a
     * missing bin reads as zero visitors.
     */
    public RDaysSinceLastVisit() { }

    /**
     * Arguments run from the most recent bin to the oldest, in the same order as the fields.
     */
    public RDaysSinceLastVisit(int day1, int day2_7, int day8_30, int day30) {
        this.day1 = day1;
        this.day2_7 = day2_7;
        this.day8_30 = day8_30;
        this.day30 = day30;
    }

    /**
     * @see RDaysSinceLastVisit#day1
     * */
    public int getDay1() {
        return day1;
    }

    /**
     * @see RDaysSinceLastVisit#day1
     * */
    public void setDay1(int day1) {
        this.day1 = day1;
    }

    /**
     * @see RDaysSinceLastVisit#day2_7
     * */
    public int getDay2_7() {
        return day2_7;
    }

    /**
     * @see RDaysSinceLastVisit#day2_7
     * */
    public void setDay2_7(int day2_7) {
        this.day2_7 = day2_7;
    }

    /**
     * @see RDaysSinceLastVisit#day8_30
     * */
    public int getDay8_30() {
        return day8_30;
    }

    /**
     * @see RDaysSinceLastVisit#day8_30
     * */
    public void setDay8_30(int day8_30) {
        this.day8_30 = day8_30;
    }

    /**
     * @see RDaysSinceLastVisit#day30
     * */
    public int getDay30() {
        return day30;
    }

    /**
     * @see RDaysSinceLastVisit#day30
     * */
    public void setDay30(int day30) {
        this.day30 = day30;
    }
}
