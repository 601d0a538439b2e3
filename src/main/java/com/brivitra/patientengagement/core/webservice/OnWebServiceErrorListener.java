package com.brivitra.patientengagement.core.webservice;

/**
 * Called when a web service call fails.
 */
public interface OnWebServiceErrorListener {
    void onWebServiceError(WebServiceFailedException exception);
}
