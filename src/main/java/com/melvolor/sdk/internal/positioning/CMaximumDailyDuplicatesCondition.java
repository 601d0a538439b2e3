/*
 * Condition type 3 holding a MaximumDuplicatesData limit, labeled as the daily maximum in
 * toString, with no checking code of its own.
 */
package com.melvolor.sdk.internal.positioning;

public class CMaximumDailyDuplicatesCondition extends CNotificationCondition<MaximumDuplicatesData, MaximumDuplicatesVerifyData> {

    CMaximumDailyDuplicatesCondition(MaximumDuplicatesData data) {
        super(3, data);
    }

    @Override
    public String toString() {
        return String.format("Max Daily Notifications [%d]", getData().getMaxDuplicates());
    }
}
