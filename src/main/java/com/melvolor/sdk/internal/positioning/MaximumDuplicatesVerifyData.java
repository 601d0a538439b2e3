/*
 * Holds a duplicate count that MaximumDuplicatesData compares against its own limit.
 */
package com.melvolor.sdk.internal.positioning;

class MaximumDuplicatesVerifyData {

    private int maxDuplicates;

    MaximumDuplicatesVerifyData(int maxDuplicates) {
        this.maxDuplicates = maxDuplicates;
    }

    int getMaxDuplicates() {
        return maxDuplicates;
    }
}
