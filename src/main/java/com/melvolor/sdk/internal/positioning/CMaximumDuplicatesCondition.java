/*
 * Condition type 2 that uses the same data classes as the daily variant, labeled in toString as
 * the total maximum.
 */
package com.melvolor.sdk.internal.positioning;

public class CMaximumDuplicatesCondition extends CNotificationCondition<MaximumDuplicatesData, MaximumDuplicatesVerifyData> {

    CMaximumDuplicatesCondition(MaximumDuplicatesData data) {
        super(2, data);
    }

    @Override
    public String toString() {
        return String.format("Max Total Notifications [%d]", getData().getMaxDuplicates());
    }
}
