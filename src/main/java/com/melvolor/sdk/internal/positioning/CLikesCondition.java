/*
 * Condition type 12 that compares a user's likes with a stored list, in one of two modes chosen by
 * allAtOnce.
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class CLikesCondition extends CNotificationCondition<CLikesCondition.LikesData, String[]> {

    static class LikesData extends CConditionData<String[]> {

        private List<String> likes;
        private boolean allAtOnce;

        /**
         * Stores each non-empty like trimmed and lowercased, matching how user likes are
         * normalized in isConditionsMet.
         */
        public LikesData(Collection<String> likes, boolean allAtOnce) {
            this.likes = new ArrayList<>();
            for (String like : likes) {
                if (!TextUtils.isEmpty(like)) {
                    this.likes.add(like.trim().toLowerCase());
                }
            }
            this.allAtOnce = allAtOnce;
        }

        /**
         * With allAtOnce false, the first user like found in the list gives true. With it true,
         * the first one missing gives false, so every non-empty user like must be stored, not
         * every stored like present. For stored [tea, jazz] and user [Tea, golf]: the first mode
         * passes at Tea, the second fails at golf.
         */
        @Override
        public boolean isConditionsMet(String[] data) {
            for (String userLike : data) {
                if (!TextUtils.isEmpty(userLike)) {
                    if (likes.contains(userLike.trim().toLowerCase())) {
                        if (!allAtOnce) {
                            return true;
                        }
                    } else {
                        if (allAtOnce) {
                            return false;
                        }
                    }
                }
            }

            // No entry decided, so the result is allAtOnce: an empty user list passes in
            // all-at-once mode and fails in the other.
            return allAtOnce;
        }
    }

    public CLikesCondition(LikesData data) {
        super(12, data);
    }
}
