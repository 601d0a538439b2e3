package com.brivitra.patientengagement.core.webservice.processor;

import java.util.Map;

/**
 * Turns a web service's parameters into an HTTP request: its method, the URL it goes to and its
 * body.
 */
public interface IWebRequestProcessor {
    /**
     * @return the HTTP method, such as "GET" or "POST"
     */
    String getMethod();

    /**
     * @return the URL to call, with any parameters this format puts in it
     */
    String getUrl(String url, Map<String, Object> parameters);

    /**
     * @return the content type of the body, or null when there is no body
     */
    String getContentType();

    /**
     * @param postData the body set on the service, which replaces the parameters when not null
     * @return the body to send, or null when there is none
     */
    byte[] getBody(Map<String, Object> parameters, Object postData);
}
