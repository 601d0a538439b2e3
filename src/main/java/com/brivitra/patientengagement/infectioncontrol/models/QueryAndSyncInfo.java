/*
 * Holds the server's state for querying linked organizations and syncing their vaccines into this
 * record, as parsed by Gson. Its flags say whether the feature is on and which steps are allowed
 * or ready, the status tracks progress, and the list holds the vaccines found. CovidStatus holds
 * one of these and lets it be replaced with a newer one.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The patient's query for vaccines given at linked organizations, and their sync into this
 * organization's record.
 */
public class QueryAndSyncInfo implements Serializable {
    @SerializedName("IsEnabled")
    private boolean _isEnabled;
    @SerializedName("IsQueryAllowed")
    private boolean _isQueryAllowed;
    @SerializedName("IsSyncAllowed")
    private boolean _isSyncAllowed;
    @SerializedName("IsReadyToSync")
    private boolean _isReadyToSync;
    @SerializedName("DidSyncFail")
    private boolean _didSyncFail;
    @SerializedName("Status")
    private CovidQueryStatus _status;
    @SerializedName("ExternalVaccines")
    private ArrayList<CovidAdministeredVaccine> _externalVaccines;

    public boolean isEnabled() {
        return _isEnabled;
    }

    public boolean isQueryAllowed() {
        return _isQueryAllowed;
    }

    public boolean isSyncAllowed() {
        return _isSyncAllowed;
    }

    public boolean isReadyToSync() {
        return _isReadyToSync;
    }

    public boolean didSyncFail() {
        return _didSyncFail;
    }

    public CovidQueryStatus getStatus() {
        // NotStarted when the field is missing or unmapped.
        return _status != null ? _status : CovidQueryStatus.NotStarted;
    }

    public List<CovidAdministeredVaccine> getExternalVaccines() {
        // Unlike the list getters in CovidStatus, this returns null when absent, which is why the
        // learn-more sheet checks before iterating.
        return _externalVaccines;
    }
}
