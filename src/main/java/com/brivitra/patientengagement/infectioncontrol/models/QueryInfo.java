/*
 * Holds the immunization registry query state parsed by Gson: whether the feature is on, whether a
 * query may start, and how far it has got. It shares CovidQueryStatus with QueryAndSyncInfo but
 * has no sync flags or vaccine list.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The patient's query of the immunization registry for vaccines given elsewhere.
 */
public class QueryInfo implements Serializable {
    @SerializedName("IsEnabled")
    private boolean _isEnabled;
    @SerializedName("IsQueryAllowed")
    private boolean _isQueryAllowed;
    @SerializedName("Status")
    private CovidQueryStatus _status;

    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean isQueryAllowed() {
        return _isQueryAllowed;
    }

    public CovidQueryStatus getStatus() {
        // NotStarted when the field is absent or unmapped, never null.
        return _status != null ? _status : CovidQueryStatus.NotStarted;
    }
}
