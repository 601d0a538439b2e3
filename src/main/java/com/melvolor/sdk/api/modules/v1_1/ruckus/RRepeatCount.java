package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Four separate bins by number of visits: 1, 2-5, 6-10 and more than 10. With counts 50, 30, 15
 * and 5, the period had 100 visitors, and 50 of them came more than once. Keys such as "> 10
 * times" work only through SerializedName.
 */
public class RRepeatCount {

    /**
     *Number of visitors who visited venue only once.
     * */
    @Expose
    @SerializedName("1 time")
    private int time1;

    /**
     * Number of visitors who visited venue between two to five times.
     * */
    @Expose
    @SerializedName("2-5 times")
    private int time2_5;

    /**
     * Number of visitors who visited venue between six to ten times.
     * */
    @Expose
    @SerializedName("6-10 times")
    private int time6_10;

    /**
     * Number of visitors who visited venue more than ten times.
     * */
    @Expose
    @SerializedName("> 10 times")
    private int time10;

    /**
     * A bin missing from the response stays 0.
     */
    public RRepeatCount() { }

    /**
     * Arguments run from the fewest visits to the most, in the same order as the fields.
     */
    public RRepeatCount(int time1, int time2_5, int time6_10, int time10) {
        this.time1 = time1;
        this.time2_5 = time2_5;
        this.time6_10 = time6_10;
        this.time10 = time10;
    }

    /**
     * @see RRepeatCount#time1
     * */
    public int getTime1() {
        return time1;
    }

    /**
     * @see RRepeatCount#time1
     * */
    public void setTime1(int time1) {
        this.time1 = time1;
    }

    /**
     * @see RRepeatCount#time2_5
     * */
    public int getTime2_5() {
        return time2_5;
    }

    /**
     * @see RRepeatCount#time2_5
     * */
    public void setTime2_5(int time2_5) {
        this.time2_5 = time2_5;
    }

    /**
     * @see RRepeatCount#time6_10
     * */
    public int getTime6_10() {
        return time6_10;
    }

    /**
     * @see RRepeatCount#time6_10
     * */
    public void setTime6_10(int time6_10) {
        this.time6_10 = time6_10;
    }

    /**
     * @see RRepeatCount#time10
     * */
    public int getTime10() {
        return time10;
    }

    /**
     * @see RRepeatCount#time10
     * */
    public void setTime10(int time10) {
        this.time10 = time10;
    }
}
