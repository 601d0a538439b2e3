package com.brivitra.patientengagement.core.webservice;

/**
 * The response of a web service whose body carries nothing the caller reads.
 */
public class EmptyResponse {
}
