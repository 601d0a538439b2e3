/*
 * Sends the portal's two paperless billing XML requests for the current patient and turns each
 * answer into a model. getSignupSettings builds an empty request itself, while
 * updatePaperlessStatus sends a request the caller has built. Both go through send, which sets up
 * an authenticated task. Both flatten the reply's XML into a name-to-text map that the model
 * constructors read, and report results and errors to the caller's listener.
 */
package epic.mychart.android.library.billing;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The portal's paperless billing services (2012 XML services Billing/GetPaperlessSignupSettings and
 * Billing/UpdatePaperlessStatus) for the open patient.
 */
public final class PaperlessWebService {
    private PaperlessWebService() {
    }

    public interface SettingsListener {
        void onSuccess(PaperlessBillingSignupSettings settings);

        void onError(ErrorInfo errorInfo);
    }

    public interface UpdateStatusListener {
        void onSuccess(UpdatePaperlessStatusResponse response);

        void onError(ErrorInfo errorInfo);
    }

    public static void getSignupSettings(final SettingsListener listener) {
        // The request carries nothing but its root element in the 2012 service namespace.
        String request = XmlParserUtils.startRootElement("GetPaperlessSignupSettingsRequest", CustomAsyncTask.Namespace.MyChart_2012_Service)
                + XmlParserUtils.endElement("GetPaperlessSignupSettingsRequest");
        send("Billing/GetPaperlessSignupSettings", request, new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                listener.onSuccess(new PaperlessBillingSignupSettings(fields((String) result)));
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onError(info);
            }
        });
    }

    /**
     * Sends the UpdatePaperlessStatusRequest (see PaperlessSignupActivity).
     */
    public static void updatePaperlessStatus(String request, final UpdateStatusListener listener) {
        send("Billing/UpdatePaperlessStatus", request, new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                listener.onSuccess(new UpdatePaperlessStatusResponse(fields((String) result)));
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onError(info);
            }
        });
    }

    private static void send(String path, String request, AsyncTaskCallback<Object> callback) {
        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2012_Service);
        task.setAuthenticationRequired(true);
        try {
            // The current patient index picks the patient the request is for. An IOException
            // thrown while sending is passed to the same callback, so the listener gets onError
            // instead of an exception.
            task.sendRequest(path, request, MyChartSession.getCurrentPatientIndex());
        } catch (java.io.IOException e) {
            callback.onError(new ErrorInfo(e));
        }
    }

    /**
     * The text of each element of the answer, by the element's name.
     */
    private static Map<String, String> fields(String xml) {
        Map<String, String> fields = new HashMap<>();
        try {
            XmlPullParser parser = XmlParserUtils.newParser(xml);
            String name = "";
            // Walks every event. A start tag sets the current name, an end tag clears it, and text
            // is stored only while a name is set, so text after a child's end tag is dropped. A
            // repeated name keeps the last text, and whitespace before a parent's first child is
            // stored under the parent's name. For example, <Status>1</Status> gives Status mapped
            // to 1.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = XmlParserUtils.getTagName(parser);
                } else if (event == XmlPullParser.END_TAG) {
                    name = "";
                } else if (event == XmlPullParser.TEXT && !name.isEmpty()) {
                    fields.put(name, parser.getText());
                }
            }
        } catch (Exception e) {
            // an answer that can't be read leaves the fields found so far
        }
        return fields;
    }
}
