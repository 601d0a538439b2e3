/*
 * Condition type 11 that passes when one of the given names equals the stored name, ignoring case
 * and surrounding spaces.
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

class CEmployeeCondition extends CNotificationCondition<CEmployeeCondition.EmployeeData, String[]> {

    public CEmployeeCondition(EmployeeData data) {
        super(11, data);
    }

    static class EmployeeData extends CConditionData<String[]> {

        @Expose
        @SerializedName("name")
        private String name;

        public EmployeeData(String name) {
            // Normalizes the name once, here; a null name throws.
            this.name = name.trim().toLowerCase();
        }

        @Override
        public boolean isConditionsMet(String[] data) {
            // Each non-empty entry is trimmed and lowercased before the comparison, so " ACME "
            // matches a stored "acme". Null or empty entries are skipped, and a null array throws.
            List<String> names = new ArrayList<>();

            for (String userName : data) {
                if (!TextUtils.isEmpty(userName)) {
                    names.add(userName.trim().toLowerCase());
                }
            }

            return names.contains(name);
        }
    }

    @Override
    public String toString() {
        return String.format("Employee of \"%s\"", getData().name);
    }
}
