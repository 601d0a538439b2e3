package com.brivitra.patientengagement.infectioncontrol.models;

/**
 * The patient's latest COVID test.
 */
public enum CovidTestingStatus {
    NotTested, Pending, NotDetected, Detected, Unknown
}
