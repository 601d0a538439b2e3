package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a web service sends its parameters.
 */
public enum RequestFormat {
    /** A POST with the parameters as one JSON object. */
    JSON,
    /** A GET with the parameters in the query string. */
    Get
}
