package com.melvolor.sdk.internal.positioning;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Implementation of a maximum duplicates condition, which is True only if the number of duplicates is below
 * the maximumDuplicates value.
 */
public class MaximumDuplicatesData extends CConditionData<MaximumDuplicatesVerifyData> {
    @SerializedName("max_duplicates")
    @Expose
    private int maxDuplicates;

    MaximumDuplicatesData(int maxDuplicates) {
        this.maxDuplicates = maxDuplicates;
    }

    public int getMaxDuplicates() {
        return maxDuplicates;
    }

    @Override
    public boolean isConditionsMet(MaximumDuplicatesVerifyData other) {
        // Strict comparison: with maxDuplicates 3, a value of 2 meets the condition and a value of
        // 3 does not.
        return maxDuplicates > other.getMaxDuplicates();
    }

    /**
     * The limit is replaced in place; later isConditionsMet calls use the new value.
     */
    public void update(int maxDuplicates) { this.maxDuplicates = maxDuplicates; }
}
