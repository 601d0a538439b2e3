/*
 * Condition of type TYPE_SINCE_LAST_NOTIFICATION holding a time from SinceLastNotificationData,
 * which toString labels in seconds.
 */
package com.melvolor.sdk.internal.positioning;

public class CSinceLastCondition extends CNotificationCondition<SinceLastNotificationData, SinceLastNotificationVerifyData> {


    public CSinceLastCondition(SinceLastNotificationData data) {
        super(CNotificationConditionFactory.TYPE_SINCE_LAST_NOTIFICATION, data);
    }

    @Override
    public String toString() {
        return String.format("Since Last Notification [%d sec.]", getData().getTime());
    }
}
