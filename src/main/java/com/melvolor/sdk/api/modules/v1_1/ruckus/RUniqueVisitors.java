package com.melvolor.sdk.api.modules.v1_1.ruckus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * uniqueVisitors and uniqueMacs come from separate keys and are never reconciled here. Setting one
 * leaves the other unchanged, so the count need not equal the list size.
 */
public class RUniqueVisitors extends RBaseMetric {

    /**
     * Returns identifiers of the unique visitors.
     * */
    @Expose
    @SerializedName("unique_macs")
    private List<String> uniqueMacs;

    /**
     *returns Count of unique visitors for the specified period.
     * */
    @Expose
    @SerializedName("unique_visitors")
    private int uniqueVisitors;

    /**
     * @see RUniqueVisitors#uniqueVisitors
     * */
    public int getUniqueVisitors() {
        return uniqueVisitors;
    }

    /**
     * @see RUniqueVisitors#uniqueVisitors
     * */
    public void setUniqueVisitors(int uniqueVisitors) {
        this.uniqueVisitors = uniqueVisitors;
    }

    /**
     * @see RUniqueVisitors#uniqueMacs
     * */
    public List<String> getUniqueMacs() {
        // Null when "unique_macs" is absent.
        return uniqueMacs;
    }

    /**
     * @see RUniqueVisitors#uniqueMacs
     * */
    public void setUniqueMacs(List<String> uniqueMacs) {
        this.uniqueMacs = uniqueMacs;
    }
}
