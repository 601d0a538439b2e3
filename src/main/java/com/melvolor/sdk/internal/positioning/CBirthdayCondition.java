/*
 * Condition type 7 that carries no data, so the constructor passes null; its Holder's
 * isConditionsMet always returns false.
 */
package com.melvolor.sdk.internal.positioning;

class CBirthdayCondition extends CNotificationCondition<CBirthdayCondition.Holder, Void> {

    static class Holder extends CConditionData<Void> {

        @Override
        public boolean isConditionsMet(Void data) {
            return false;
        }
    }

    public CBirthdayCondition() {
        super(7, null);
    }

    @Override
    public String toString() {
        return "Birthday Today";
    }
}
