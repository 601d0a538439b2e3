/*
 * Sends every parameter in the URL's query string and sends no body, so call writes nothing and
 * sets no Content-Type.
 */
package com.brivitra.patientengagement.core.webservice.processor;

import android.net.Uri;

import java.util.Map;

/**
 * Sends a GET with the parameters in the query string.
 */
public class GetRequestProcessor implements IWebRequestProcessor {
    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl(String url, Map<String, Object> parameters) {
        // With no parameters, the URL is returned exactly as given, without a trailing question
        // mark.
        if (parameters == null || parameters.isEmpty()) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            // Null values are left out, and the others go through String.valueOf and are
            // percent-encoded, so {TitleID: 7, Csn: null} adds only ?TitleID=7.
            if (parameter.getValue() != null) {
                builder.appendQueryParameter(parameter.getKey(), String.valueOf(parameter.getValue()));
            }
        }
        return builder.build().toString();
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public byte[] getBody(Map<String, Object> parameters, Object postData) {
        return null;
    }
}
