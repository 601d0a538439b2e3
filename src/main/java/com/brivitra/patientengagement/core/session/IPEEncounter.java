package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A hospital stay or visit of a patient.
 */
public interface IPEEncounter {
    String getIdentifier();

    String getUniversalIdentifier();

    /**
     * The kind of stay the encounter is, as the server gives it ("2" for an emergency visit).
     */
    String getNowContext();

    /**
     * The web service root the encounter's organization gives for the type; null when the encounter
     * has none of its own, and its patient's or user's is used.
     */
    default String getWebServiceUrl(UrlType urlType) {
        return null;
    }
}
