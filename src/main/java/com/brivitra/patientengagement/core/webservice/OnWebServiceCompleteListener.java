package com.brivitra.patientengagement.core.webservice;

/**
 * Called with the parsed response when a web service call succeeds.
 */
public interface OnWebServiceCompleteListener<T> {
    void onWebServiceComplete(T response);
}
