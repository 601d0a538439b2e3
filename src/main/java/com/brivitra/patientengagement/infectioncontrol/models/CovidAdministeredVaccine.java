/*
 * A Gson-parsed, Serializable record of one administered vaccine dose, exposed through getters
 * only. It travels inside CovidStatus and QueryAndSyncInfo lists, and with them through fragment
 * arguments.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * One COVID vaccine dose given to the patient, here or at another organization.
 */
public class CovidAdministeredVaccine implements Serializable {
    @SerializedName("Name")
    private String _name;
    @SerializedName("AdministeredDate")
    private Date _administeredDate;
    @SerializedName("OrganizationName")
    private String _organizationName;
    /**
     * Boolean fields absent from the JSON stay false, as do the other flags here.
     */
    @SerializedName("IsPending")
    private boolean _isPending;
    @SerializedName("IsPendingReconciliation")
    private boolean _isPendingReconciliation;

    public String getName() {
        return _name;
    }

    public Date getAdministeredDate() {
        return _administeredDate;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public boolean isPending() {
        return _isPending;
    }

    public boolean isPendingReconciliation() {
        return _isPendingReconciliation;
    }
}
