package com.brivitra.patientengagement.core.webservice.processor;

import com.brivitra.patientengagement.core.utilities.GsonUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends the parameters as one JSON object in the body of a POST (or the set body, as JSON).
 */
public class JsonRequestProcessor implements IWebRequestProcessor {
    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl(String url, Map<String, Object> parameters) {
        return url;
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody(Map<String, Object> parameters, Object postData) {
        Object body = postData != null ? postData : parameters;
        String json = body instanceof String ? (String) body : GsonUtil.getGson().toJson(body);
        return json.getBytes(StandardCharsets.UTF_8);
    }
}
