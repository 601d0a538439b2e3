package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.util.Map;

/**
 * One call of a web service: built by setting its URL, headers, parameters and processors, then
 * started with {@link #run()}. The result goes to the complete or the error listener.
 */
public interface IWebService<T> {
    String getUrl();

    void setUrl(String url);

    String getUserAgent();

    void setUserAgent(String userAgent);

    void setAuthorization(String authorization);

    void addHeader(String name, String value);

    Map<String, String> getHeaders();

    IWebService<T> addParameter(String name, Object value);

    Map<String, Object> getParameters();

    /**
     * Sets the whole request body; when set, the parameters are not sent.
     */
    void setPostData(Object postData);

    Object getPostData();

    IWebRequestProcessor getRequestProcessor();

    void setRequestProcessor(IWebRequestProcessor requestProcessor);

    IWebResponseProcessor<T> getResponseProcessor();

    void setResponseProcessor(IWebResponseProcessor<T> responseProcessor);

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    void setTimeout(int timeout);

    /**
     * @param isThreaded true when the caller already runs on a worker thread: the call then runs
     *                   on the calling thread and the listeners are called there.
     */
    void setIsThreaded(boolean isThreaded);

    IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener);

    IWebService<T> setErrorListener(OnWebServiceErrorListener listener);

    /**
     * Starts the call.
     */
    void run();
}
