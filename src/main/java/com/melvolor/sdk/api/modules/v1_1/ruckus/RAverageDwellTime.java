package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills averageDwellTime from "average_dwell_time"; an absent key leaves 0.0, which looks the
 * same as a real zero average.
 */
public class RAverageDwellTime extends RBaseMetric {

    /**
     *Returns a double with average dwell time in venue during specified period.
     * */
    @Expose
    @SerializedName("average_dwell_time")
    private double averageDwellTime;

    /**
     * @see RAverageDwellTime#averageDwellTime
     * */
    public double getAverageDwellTime() {
        return averageDwellTime;
    }

    /**
     * @see RAverageDwellTime#averageDwellTime
     * */
    public void setAverageDwellTime(double averageDwellTime) {
        this.averageDwellTime = averageDwellTime;
    }
}
