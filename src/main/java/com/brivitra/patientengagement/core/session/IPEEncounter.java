package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

/**
 * A hospital stay or visit of a patient.
 */
public interface IPEEncounter {
    String getIdentifier();

    String getUniversalIdentifier();

    /**
     * @return the server address for the encounter's own web services, or null when its
     * patient's and user's addresses apply
     */
    default String getWebServiceUrl(UrlType urlType) {
        return null;
    }
}
