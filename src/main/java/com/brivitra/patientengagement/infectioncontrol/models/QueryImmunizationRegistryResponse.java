package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to an immunization registry query.
 */
public class QueryImmunizationRegistryResponse {
    @SerializedName("QueryInfo")
    private QueryInfo _value;

    public QueryInfo getQueryInfo() {
        return _value;
    }
}
