package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Reads a web service's response body and headers into its result.
 */
public interface IWebResponseProcessor<T> {
    T getResponse(InputStream inputStream, Map<String, List<String>> headerFields) throws WebServiceFailedException;

    /**
     * @return the MIME type this processor accepts, sent as the Accept header
     */
    default String getMimeType() {
        return "application/json";
    }
}
