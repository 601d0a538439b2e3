/*
 * Picks a fresh request processor and a fresh response processor for a call from the format enums.
 * Only Get and Data are handled specially; every other value falls through to the JSON processors.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat;
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat;
import com.brivitra.patientengagement.core.webservice.processor.DataResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.GetRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.webservice.processor.JsonRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.MyChartJsonResponseProcessor;

/**
 * Hands out the request and response processors for the web service formats.
 */
public final class WebProcessorProvider {
    private WebProcessorProvider() {
    }

    /**
     * Any format other than Get, including null, yields the JSON POST processor.
     */
    public static IWebRequestProcessor getRequestProcessor(RequestFormat format) {
        if (format == RequestFormat.Get) {
            return new GetRequestProcessor();
        }
        return new JsonRequestProcessor();
    }

    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> responseClass) {
        // With no user context, the response processor has no session whose token the response
        // could renew.
        return getResponseProcessor(format, responseClass, null);
    }

    /**
     * @param context the user whose session token the response may renew, or null
     */
    public static <T> IWebResponseProcessor<T> getResponseProcessor(ResponseFormat format, Class<T> responseClass, UserContext context) {
        // Data ignores responseClass, while the JSON processor parses the body into responseClass.
        if (format == ResponseFormat.Data) {
            return new DataResponseProcessor<>(context);
        }
        return new MyChartJsonResponseProcessor<>(responseClass, context);
    }
}
