/*
 * A single COVID test result from the server, parsed by Gson and Serializable so screens can pass
 * it along. Besides name, date and status, it carries two order identifiers, a flag and the
 * reporting organization, all returned as parsed.
 */
package com.brivitra.patientengagement.infectioncontrol.models;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * A COVID test result of the patient, opened in test results.
 */
public class CovidTestResult implements Serializable {
    @SerializedName("Name")
    private String _name;
    @SerializedName("ResultDate")
    private Date _resultDate;
    @SerializedName("Status")
    private CovidTestingStatus _status;
    @SerializedName("OrderId")
    private String _orderId;
    @SerializedName("EOrderId")
    private String _eOrderId;
    @SerializedName("IsMOTestResult")
    private boolean _isMOTestResult;
    @SerializedName("Organization")
    private PEOrganizationInfo _organization;

    public String getName() {
        return _name;
    }

    public Date getResultDate() {
        return _resultDate;
    }

    public CovidTestingStatus getStatus() {
        // Falls back to Unknown here, whereas CovidStatus.getTestingStatus falls back to
        // NotTested, so a missing status reads differently on a single result than on the overall
        // status.
        return _status != null ? _status : CovidTestingStatus.Unknown;
    }

    public String getOrderId() {
        return _orderId;
    }

    public String getEOrderId() {
        return _eOrderId;
    }

    public boolean isMOTestResult() {
        return _isMOTestResult;
    }

    public PEOrganizationInfo getOrganization() {
        return _organization;
    }
}
