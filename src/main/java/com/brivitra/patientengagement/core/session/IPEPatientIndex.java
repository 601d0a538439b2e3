package com.brivitra.patientengagement.core.session;

/**
 * A person with a position in the user's list of patients.
 */
public interface IPEPatientIndex {
    /**
     * @return the index in the patient list, or -1 when the person is not in it
     */
    int getPatientIndex();
}
