package epic.mychart.android.library.utilities;

import android.content.Context;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.webservice.UrlProvider;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.processor.IWebRequestProcessor;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;
import com.brivitra.patientengagement.core.session.IPEUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.custominterfaces.ActivityCallbacks;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;

/**
 * A call to one of the portal's XML web services, or a plain download of a file. The answer is
 * handed to the callback as text, or, with a response class, as the object read from it. A task
 * started from a screen ({@link ActivityCallbacks}) shows a progress dialog while it runs, unless
 * told not to, and shows the error itself when the callback is null.
 */
public class CustomAsyncTask {
    /**
     * The XML namespaces of the web service versions; a request in a namespace goes to that
     * version's address.
     */
    public enum Namespace {
        MyChart_2010_Service("2010"),
        MyChart_2012_Service("2012"),
        MyChart_2014_Service("2014"),
        MyChart_2016_Service("2016");

        private final String year;

        Namespace(String year) {
            this.year = year;
        }

        public String getYear() {
            return year;
        }

        public String getUri() {
            return "urn:Epic-com:MyChartMobile." + year + ".Services";
        }
    }

    @Nullable
    private final ActivityCallbacks activityCallbacks;
    @Nullable
    private final AsyncTaskCallback callback;
    private Namespace namespace = Namespace.MyChart_2010_Service;
    private boolean authenticationRequired;
    private boolean showProgress = true;
    private Class<? extends IXmlParsable> responseClass;

    public CustomAsyncTask(@Nullable AsyncTaskCallback callback) {
        this(null, callback);
    }

    public CustomAsyncTask(@Nullable ActivityCallbacks activityCallbacks, @Nullable AsyncTaskCallback callback) {
        this.activityCallbacks = activityCallbacks;
        this.callback = callback;
    }

    public void setNamespace(Namespace namespace) {
        this.namespace = namespace;
    }

    /**
     * When true, the request carries the signed-in user's ticket; it is also sent whenever a user
     * is signed in.
     */
    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * The class the XML answer is read into; without one the callback gets the answer's text.
     */
    public void setResponseClass(Class<? extends IXmlParsable> responseClass) {
        this.responseClass = responseClass;
    }

    /**
     * Downloads the given address (GET), waiting at most timeoutMillis for it.
     */
    public void execute(String url, int timeoutMillis) {
        WebService<Object> service = newService(url, null);
        service.setTimeout(timeoutMillis);
        run(service);
    }

    /**
     * Posts the XML request to the web service at path, for the signed-in user.
     */
    public void sendRequest(String path, String xml) {
        run(newService(serviceUrl(path), xml));
    }

    /**
     * Posts the XML request to the web service at path, for the person with the given index among
     * the user's patients.
     */
    public void sendRequest(String path, String xml, int patientIndex) throws IOException {
        WebService<Object> service = newService(serviceUrl(path), xml);
        service.addHeader("X-Epic-PatientIndex", String.valueOf(patientIndex));
        run(service);
    }

    private String serviceUrl(String path) {
        String root = UrlProvider.getInstance().getUrlString(UrlType.Interconnect);
        return root + "_" + namespace.getYear() + "/" + path;
    }

    private WebService<Object> newService(String url, @Nullable final String xml) {
        WebService<Object> service = new WebService<>(!showProgress);
        service.setUrl(url);
        IPEUser user = MyChartSession.getCurrentUser();
        if (user != null && (authenticationRequired || xml != null)) {
            service.setAuthorization("MyChart " + user.getToken(TokenType.MyChartLegacyTicket));
        }
        service.setRequestProcessor(new IWebRequestProcessor() {
            @Override
            public String getMethod() {
                return xml == null ? "GET" : "POST";
            }

            @Override
            public String getUrl(String url, Map<String, Object> parameters) {
                return url;
            }

            @Override
            public String getContentType() {
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody(Map<String, Object> parameters, Object postData) {
                return xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
            }
        });
        service.setResponseProcessor(new IWebResponseProcessor<Object>() {
            @Override
            public Object getResponse(InputStream inputStream, Map<String, List<String>> headerFields) {
                String text = readText(inputStream);
                return responseClass == null ? text : XmlParserUtils.parse(text, rootTag(text), responseClass);
            }

            @Override
            public String getMimeType() {
                return "text/xml";
            }
        });
        return service;
    }

    @SuppressWarnings("unchecked")
    private void run(WebService<Object> service) {
        if (showProgress && activityCallbacks != null) {
            activityCallbacks.showAlertMessage("");
        }
        service.setCompleteListener(response -> {
            hideProgress();
            if (callback != null) {
                callback.onResult(response);
            }
        });
        service.setErrorListener(exception -> {
            hideProgress();
            ErrorInfo info = new ErrorInfo(exception);
            if (callback != null) {
                callback.onError(info);
            } else if (activityCallbacks != null) {
                activityCallbacks.handleError(info, false);
            }
        });
        service.run();
    }

    private void hideProgress() {
        if (showProgress && activityCallbacks != null) {
            activityCallbacks.hideProgressDialog();
        }
    }

    private static String readText(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The name of the document's root element, or "" when there is none.
     */
    private static String rootTag(String xml) {
        if (xml == null) {
            return "";
        }
        int start = xml.indexOf('<');
        while (start >= 0 && start + 1 < xml.length() && (xml.charAt(start + 1) == '?' || xml.charAt(start + 1) == '!')) {
            start = xml.indexOf('<', start + 1);
        }
        if (start < 0) {
            return "";
        }
        int end = start + 1;
        while (end < xml.length() && !Character.isWhitespace(xml.charAt(end)) && xml.charAt(end) != '>' && xml.charAt(end) != '/') {
            end++;
        }
        String name = xml.substring(start + 1, end);
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }
}
