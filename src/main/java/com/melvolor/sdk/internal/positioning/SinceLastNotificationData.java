package com.melvolor.sdk.internal.positioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data of the "since last" and "since any" conditions: met once at least time seconds have passed
 * since the earlier notification.
 */
public class SinceLastNotificationData extends CConditionData<SinceLastNotificationVerifyData> {
    @SerializedName("time")
    @Expose
    private int time;

    SinceLastNotificationData(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    @Override
    public boolean isConditionsMet(SinceLastNotificationVerifyData data) {
        return System.currentTimeMillis() / 1000 - data.getTime() >= time;
    }

    public void update(int time) {
        this.time = time;
    }
}
