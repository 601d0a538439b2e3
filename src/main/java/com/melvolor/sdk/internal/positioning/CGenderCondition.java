/*
 * Condition type 6 that passes when the given gender equals the stored one exactly;
 * TextUtils.equals is case-sensitive and treats two nulls as equal.
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CGenderCondition extends CNotificationCondition<CGenderCondition.GenderData, String> {

    public static class GenderData extends CConditionData<String> {

        @Expose
        @SerializedName("gender")
        private String gender;

        public GenderData(String gender) {
            this.gender = gender;
        }

        @Override
        public boolean isConditionsMet(String data) {
            return TextUtils.equals(gender, data);
        }

        public String getGender() {
            return gender;
        }

        /**
         * Replaces the stored gender in place, so the change shows in later checks and in
         * toString.
         */
        public void update(String gender) {
            this.gender = gender;
        }
    }

    public CGenderCondition(GenderData data) {
        super(6, data);
    }

    @Override
    public String toString() {
        return String.format("Gender is \"%s\"", getData().getGender());
    }
}
