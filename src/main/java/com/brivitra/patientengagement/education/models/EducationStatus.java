/*
 * Holds one status and the moment it was recorded, filled from the Status and Instant JSON fields
 * by Gson or built directly; only the status is read back.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One response recorded for an element, and when.
 */
public class EducationStatus {
    @SerializedName("Status")
    private EducationStatusEnum _status;
    @SerializedName("Instant")
    private Date _instant;

    public EducationStatus(EducationStatusEnum status, Date instant) {
        _status = status;
        _instant = instant;
    }

    public EducationStatusEnum getStatus() {
        return _status;
    }
}
