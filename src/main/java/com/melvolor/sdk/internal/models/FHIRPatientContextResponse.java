package com.melvolor.sdk.internal.models;

/**
 * The FHIR token endpoint's answer, of which the launch reads the department the patient's launch
 * points at.
 */
public class FHIRPatientContextResponse {
    public String epicDepartmentId;
}
