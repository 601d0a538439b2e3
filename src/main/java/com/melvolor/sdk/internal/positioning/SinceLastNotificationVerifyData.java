package com.melvolor.sdk.internal.positioning;

/**
 * When the earlier notification was shown, in seconds since the epoch.
 */
class SinceLastNotificationVerifyData {

    private final long time;

    SinceLastNotificationVerifyData(long time) {
        this.time = time;
    }

    long getTime() {
        return time;
    }
}
