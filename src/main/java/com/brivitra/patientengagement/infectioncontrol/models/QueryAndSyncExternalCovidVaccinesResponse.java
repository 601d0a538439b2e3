package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a query and sync of vaccines given at linked organizations.
 */
public class QueryAndSyncExternalCovidVaccinesResponse {
    @SerializedName("QueryAndSyncInfo")
    private QueryAndSyncInfo _value;

    public QueryAndSyncInfo getQueryAndSyncInfo() {
        return _value;
    }
}
