package com.brivitra.patientengagement.core.session;

/**
 * A hospital stay or visit of a patient.
 */
public interface IPEEncounter {
    String getIdentifier();

    String getUniversalIdentifier();
}
