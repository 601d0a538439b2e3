package com.brivitra.patientengagement.core.webservice.annotation;

/**
 * How a web service's response body is read.
 */
public enum ResponseFormat {
    /** JSON, parsed into the response class. */
    JSON,
    /** Raw bytes. */
    Data
}
