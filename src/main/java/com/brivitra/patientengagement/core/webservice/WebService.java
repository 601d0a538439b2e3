/*
 * Builds and sends one HTTP request from a URL, headers, parameters and an optional body, with
 * pluggable processors deciding the method, the final URL, the body encoding and how the response
 * becomes a T. run resets the session idle timer for foreground calls, then either performs the
 * call on the calling thread when threaded is set or hands it to a shared daemon pool and posts
 * the outcome to the main looper. execute skips the listeners and returns or throws directly. Both
 * reach call, which checks connectivity, configures the connection, writes the body, maps failures
 * to WebServiceFailedException and lets the response processor read the body.
 */
package com.brivitra.patientengagement.core.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.util.ComponentAPIGlobalsKt;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A web service call over HTTP. By default the call runs on a worker thread and its listeners are
 * called on the main thread.
 */
public class WebService<T> implements IWebService<T> {
    /**
     * Used for both the connect and the read timeout, so a slow server can take up to 60 s to
     * connect plus 60 s per blocked read before the call fails.
     */
    private static final int DEFAULT_TIMEOUT_MS = 60_000;
    /**
     * Checked before the general 4xx/5xx test, because 429 is also at least 400 and would
     * otherwise be reported as WebServerError.
     */
    private static final int TOO_MANY_REQUESTS = 429;

    /**
     * Shared by every instance: the cached pool starts threads as calls arrive and reuses idle
     * ones, and daemon threads do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "web-service");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean _isBackgroundRequest;
    private String _url;
    private String _userAgent;
    private String _authorization;
    /**
     * Insertion-ordered, and a repeated name replaces the earlier value; these are applied after
     * User-Agent, Authorization and Accept, so an entry with one of those names wins.
     */
    private final Map<String, String> _headers = new LinkedHashMap<>();
    /**
     * Handed to the request processor, which puts them in the query string or the body; null
     * values are kept here.
     */
    private final Map<String, Object> _parameters = new LinkedHashMap<>();
    private Object _postData;
    private IWebRequestProcessor _requestProcessor;
    private IWebResponseProcessor<T> _responseProcessor;
    private int _timeout = DEFAULT_TIMEOUT_MS;
    private boolean _isThreaded;
    private OnWebServiceCompleteListener<T> _completeListener;
    private OnWebServiceErrorListener _errorListener;

    /**
     * @param isBackgroundRequest true for calls the app makes on its own (audits, logging,
     *                            downloads); a call that is not one counts as user activity and
     *                            resets the session's idle timer when it starts.
     */
    public WebService(boolean isBackgroundRequest) {
        _isBackgroundRequest = isBackgroundRequest;
    }

    @Override
    public String getUrl() {
        return _url;
    }

    @Override
    public void setUrl(String url) {
        _url = url;
    }

    @Override
    public String getUserAgent() {
        return _userAgent;
    }

    @Override
    public void setUserAgent(String userAgent) {
        _userAgent = userAgent;
    }

    @Override
    public void setAuthorization(String authorization) {
        _authorization = authorization;
    }

    @Override
    public void addHeader(String name, String value) {
        // A null name or value is dropped without error rather than sent.
        if (name != null && value != null) {
            _headers.put(name, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // A read-only view: later addHeader calls show through it, but callers cannot change it.
        return Collections.unmodifiableMap(_headers);
    }

    @Override
    public IWebService<T> addParameter(String name, Object value) {
        _parameters.put(name, value);
        return this;
    }

    @Override
    public Map<String, Object> getParameters() {
        return Collections.unmodifiableMap(_parameters);
    }

    @Override
    public void setPostData(Object postData) {
        _postData = postData;
    }

    @Override
    public Object getPostData() {
        return _postData;
    }

    @Override
    public IWebRequestProcessor getRequestProcessor() {
        return _requestProcessor;
    }

    @Override
    public void setRequestProcessor(IWebRequestProcessor requestProcessor) {
        _requestProcessor = requestProcessor;
    }

    @Override
    public IWebResponseProcessor<T> getResponseProcessor() {
        return _responseProcessor;
    }

    @Override
    public void setResponseProcessor(IWebResponseProcessor<T> responseProcessor) {
        _responseProcessor = responseProcessor;
    }

    @Override
    public void setTimeout(int timeout) {
        // Applied to connect and read alike; zero makes HttpURLConnection wait without limit.
        _timeout = timeout;
    }

    @Override
    public void setIsThreaded(boolean isThreaded) {
        _isThreaded = isThreaded;
    }

    @Override
    public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
        _completeListener = listener;
        return this;
    }

    @Override
    public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
        _errorListener = listener;
        return this;
    }

    @Override
    public void run() {
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        // Only foreground calls count as user activity; with no application API there is nothing
        // to reset and the context stays null, which call treats as being online.
        if (!_isBackgroundRequest && applicationApi != null) {
            applicationApi.resetIdleTimer();
        }
        Context context = applicationApi != null ? applicationApi.getAppContext() : null;
        // Threaded means the caller is already off the main thread, so the call and its listeners
        // run right here; otherwise the pool runs it and the listeners are posted to the main
        // thread.
        if (_isThreaded) {
            perform(context, false);
        } else {
            EXECUTOR.execute(() -> perform(context, true));
        }
    }

    /**
     * Sends the request on the calling thread (never the main thread) and returns the response;
     * the listeners are not called. Used by coroutines that already run on an IO dispatcher.
     */
    public T execute() throws WebServiceFailedException {
        IApplicationComponentAPI applicationApi = ComponentAPIGlobalsKt.getApplicationApi();
        if (!_isBackgroundRequest && applicationApi != null) {
            applicationApi.resetIdleTimer();
        }
        return call(applicationApi != null ? applicationApi.getAppContext() : null);
    }

    private void perform(Context context, boolean postToMainThread) {
        try {
            // The response is captured by the delivered lambda, and the listeners are read at
            // delivery time, so a null listener simply drops the result or the error.
            T response = call(context);
            deliver(postToMainThread, () -> {
                if (_completeListener != null) {
                    _completeListener.onWebServiceComplete(response);
                }
            });
        } catch (WebServiceFailedException exception) {
            deliver(postToMainThread, () -> {
                if (_errorListener != null) {
                    _errorListener.onWebServiceError(exception);
                }
            });
        }
    }

    private static void deliver(boolean postToMainThread, Runnable runnable) {
        if (postToMainThread) {
            new Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Sends the request and reads the response on the current thread.
     */
    T call(Context context) throws WebServiceFailedException {
        // With no context or no ConnectivityManager, the check passes and the request is tried
        // anyway.
        if (!isNetworkAvailable(context)) {
            throw new WebServiceFailedException(WebServiceExceptionType.NoNetworkConnectionError, _url);
        }
        if (_requestProcessor == null || _responseProcessor == null) {
            throw new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, "No request or response processor for " + _url);
        }
        HttpURLConnection connection = null;
        try {
            // The request processor may rewrite the URL; a GET, for example, appends the
            // parameters as a query string.
            connection = (HttpURLConnection) new URL(_requestProcessor.getUrl(_url, _parameters)).openConnection();
            connection.setRequestMethod(_requestProcessor.getMethod());
            connection.setConnectTimeout(_timeout);
            connection.setReadTimeout(_timeout);
            connection.setUseCaches(false);
            if (_userAgent != null) {
                connection.setRequestProperty("User-Agent", _userAgent);
            }
            if (_authorization != null) {
                connection.setRequestProperty("Authorization", _authorization);
            }
            connection.setRequestProperty("Accept", _responseProcessor.getMimeType());
            for (Map.Entry<String, String> header : _headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body, as from a GET, skips the output stream entirely, so no Content-Type or
            // length is sent.
            byte[] body = _requestProcessor.getBody(_parameters, _postData);
            if (body != null) {
                connection.setDoOutput(true);
                // Set after the custom headers, so it replaces any Content-Type given through
                // addHeader.
                connection.setRequestProperty("Content-Type", _requestProcessor.getContentType());
                // Streams exactly body.length bytes under a Content-Length header instead of
                // buffering the whole body in the connection.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            // Sends the request if it has not been sent yet and blocks until the status line
            // arrives or the read timeout passes.
            int status = connection.getResponseCode();
            if (status == TOO_MANY_REQUESTS) {
                throw new WebServiceFailedException(WebServiceExceptionType.TooManyRequestsError, connection, null);
            }
            if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 500 status, for example, gives a WebServerError whose description is "500
                // Internal Server Error"; the body is not read.
                throw new WebServiceFailedException(WebServiceExceptionType.WebServerError, connection, null,
                        status + " " + connection.getResponseMessage());
            }
            try (InputStream in = connection.getInputStream()) {
                // The processor may throw its own WebServiceFailedException, such as for JSON it
                // cannot parse, which leaves call unchanged.
                return _responseProcessor.getResponse(in, connection.getHeaderFields());
            }
        } catch (WebServiceFailedException exception) {
            throw exception;
        } catch (IOException exception) {
            // Covers a malformed URL, an unreachable host, a timeout or a broken stream;
            // connection is still null if the URL could not be opened.
            throw new WebServiceFailedException(WebServiceExceptionType.WebClientConnectionError, connection, exception);
        } catch (RuntimeException exception) {
            // Any other unchecked failure becomes WebUnknownError, with the original exception as
            // its cause.
            throw new WebServiceFailedException(WebServiceExceptionType.WebUnknownError, connection, exception);
        }
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Reports offline only when the platform says there is no active, connected network.
        return info != null && info.isConnected();
    }
}
