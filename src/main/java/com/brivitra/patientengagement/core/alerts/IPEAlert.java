package com.brivitra.patientengagement.core.alerts;

/**
 * An alert shown to a patient.
 */
public interface IPEAlert {
    /**
     * The kinds of alert.
     */
    enum PEAlertType {
        ALERT_TYPE_NEW_INPATIENT_LAB,
        ALERT_TYPE_NEW_OUTPATIENT_LAB
    }
}
