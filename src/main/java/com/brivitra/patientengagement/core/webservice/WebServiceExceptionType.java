package com.brivitra.patientengagement.core.webservice;

/**
 * Why a web service call failed.
 */
public enum WebServiceExceptionType {
    /** The device has no network connection. */
    NoNetworkConnectionError,
    /** The server could not be reached or the connection broke off. */
    WebClientConnectionError,
    /** The server answered with an error status. */
    WebServerError,
    /** The server asked the client to slow down (HTTP 429). */
    TooManyRequestsError,
    /** Built from the details of a call rather than from a failure of it. */
    CallInformationError,
    /** Any other failure, such as a response that could not be read. */
    WebUnknownError
}
