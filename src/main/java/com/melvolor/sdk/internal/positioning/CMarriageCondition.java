/*
 * Condition type 9 with fixed data that passes when the relationship string starts with "Married";
 * the check is case-sensitive and a null string throws.
 */
package com.melvolor.sdk.internal.positioning;

class CMarriageCondition extends CNotificationCondition<CMarriageCondition.MarriageData, String> {

    static class MarriageData extends CConditionData<String> {

        private static final String MARRIAGE_STATUS = "Married";

        private MarriageData() {

        }

        @Override
        public boolean isConditionsMet(String relationship) {
            return relationship.startsWith(MARRIAGE_STATUS);
        }
    }

    public CMarriageCondition() {
        super(9, new MarriageData());
    }

    @Override
    public String toString() {
        return "Is Married";
    }
}
