/*
 * Carries the failure type, plus an optional connection, cause and description, from the web
 * service layer to the error listener or to the caller of execute. Every constructor funnels into
 * the four-argument one, which builds the message and sets the cause.
 */
package com.brivitra.patientengagement.core.webservice;

import java.net.HttpURLConnection;

/**
 * A failed web service call: the kind of failure, the connection it happened on and the exception
 * that caused it, when there are any.
 */
public class WebServiceFailedException extends Exception {
    private final WebServiceExceptionType _type;
    /**
     * Transient, so it is not serialized, and a deserialized exception returns null here.
     */
    private final transient HttpURLConnection _connection;
    private final Throwable _sourceException;
    private final String _customDescription;

    public WebServiceFailedException(WebServiceExceptionType type, String customDescription) {
        this(type, null, null, customDescription);
    }

    public WebServiceFailedException(WebServiceExceptionType type, HttpURLConnection connection, Throwable sourceException) {
        this(type, connection, sourceException, null);
    }

    public WebServiceFailedException(WebServiceExceptionType type, HttpURLConnection connection, Throwable sourceException, String customDescription) {
        // The message is the type name plus ": description" when a description is given, e.g.
        // "WebServerError: 500 Internal Server Error".
        super(type + (customDescription != null ? ": " + customDescription : ""), sourceException);
        _type = type;
        _connection = connection;
        _sourceException = sourceException;
        _customDescription = customDescription;
    }

    public WebServiceExceptionType getType() {
        return _type;
    }

    public HttpURLConnection getConnection() {
        return _connection;
    }

    public Throwable getSourceException() {
        return _sourceException;
    }

    public String getCustomDescription() {
        return _customDescription;
    }
}
