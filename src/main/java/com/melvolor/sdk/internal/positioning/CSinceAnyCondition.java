/*
 * Condition of type TYPE_SINCE_ANY_NOTIFICATION holding a time from SinceLastNotificationData,
 * which toString labels in seconds.
 */
package com.melvolor.sdk.internal.positioning;

public class CSinceAnyCondition extends CNotificationCondition<SinceLastNotificationData, SinceLastNotificationVerifyData> {

    public CSinceAnyCondition(SinceLastNotificationData data) {
        super(CNotificationConditionFactory.TYPE_SINCE_ANY_NOTIFICATION, data);
    }

    @Override
    public String toString() {
        return String.format("Since Any Notification [%d sec.]", getData().getTime());
    }
}
