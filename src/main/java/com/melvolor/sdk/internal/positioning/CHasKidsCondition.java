/*
 * Condition type 10 with fixed data that passes when any given relationship is "son" or
 * "daughter".
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

class CHasKidsCondition extends CNotificationCondition<CHasKidsCondition.KidsData, String[]> {

    static class KidsData extends CConditionData<String[]> {

        private static final List<String> ALLOWED_RELATIONSHIP = Arrays.asList("son", "daughter");

        private KidsData() {

        }

        @Override
        public boolean isConditionsMet(String[] data) {
            // Each entry is trimmed and lowercased, so " Son " counts. Empty entries are skipped,
            // the first match returns true, and a null array throws.
            for (String relationship : data) {
                if (!TextUtils.isEmpty(relationship)
                        && ALLOWED_RELATIONSHIP.contains(relationship.trim().toLowerCase())) {
                    return true;
                }
            }

            return false;
        }
    }

    public CHasKidsCondition() {
        super(10, new KidsData());
    }

    @Override
    public String toString() {
        return "Has Kids";
    }
}
