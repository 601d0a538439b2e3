/*
 * Each public method builds an XML request, sends it asynchronously to a Flowsheets service for
 * the current patient index with authentication required, parses the string reply and reports to a
 * listener. loadFlowsheets, loadReadings and loadFlowsheet go through send, which wraps the body
 * in a service-named Request root element. submitReadings takes a caller-built document and sets
 * up its own task. An IOException while sending is reported through onError instead of being
 * thrown, so each listener hears of failure only through its error method.
 */
package epic.mychart.android.library.trackmyhealth.supportclasses;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetListener;
import epic.mychart.android.library.trackmyhealth.listeners.FlowsheetLoadListener;
import epic.mychart.android.library.trackmyhealth.listeners.ReadingsListener;
import epic.mychart.android.library.trackmyhealth.listeners.SaveListener;
import epic.mychart.android.library.trackmyhealth.models.Flowsheet;
import epic.mychart.android.library.trackmyhealth.models.GetReadingsResponse;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * Loads the open patient's flowsheets and readings, and saves readings, through the 2014
 * Flowsheets XML services.
 */
public final class FlowsheetDataLoader {

    /**
     * Private so the class, which holds only static methods, is never instantiated.
     */
    private FlowsheetDataLoader() {
    }

    public static void loadFlowsheets(final FlowsheetLoadListener listener) {
        send("GetFlowsheets", "", new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // Zero parsed flowsheets is reported through its own callback, not as an empty
                // success.
                List<Flowsheet> flowsheets = XmlParserUtils.parseObjectList((String) result, "Flowsheet", Flowsheet.class).getItems();
                if (flowsheets.isEmpty()) {
                    listener.onNoFlowsheets();
                } else {
                    listener.onFlowsheetsLoaded(flowsheets);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onFlowsheetsFailed(info);
            }
        });
    }

    /**
     * Loads the readings of the episode taken between the two dates (a page of them; see
     * {@link GetReadingsResponse#hasMore()}).
     */
    public static void loadReadings(String episodeId, Date from, Date to, final ReadingsListener listener) {
        // Both dates use DateUtil's SERVER format. send then wraps the three sibling elements in a
        // GetReadingsRequest root.
        String body = XmlParserUtils.element("EpisodeID", episodeId)
                + XmlParserUtils.element("From", DateUtil.formatDate(null, from, DateUtil.DateFormatType.SERVER))
                + XmlParserUtils.element("To", DateUtil.formatDate(null, to, DateUtil.DateFormatType.SERVER));
        send("GetReadings", body, new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                GetReadingsResponse response = XmlParserUtils.parse((String) result, "GetReadingsResponse", GetReadingsResponse.class);
                // A reply that does not parse into a response is reported as an error with an
                // empty ErrorInfo, so the listener never receives null.
                if (response == null) {
                    listener.onError(new ErrorInfo());
                } else {
                    listener.onReadingsLoaded(response);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onError(info);
            }
        });
    }

    public static void loadFlowsheet(String episodeId, final FlowsheetListener listener) {
        send("GetFlowsheet", XmlParserUtils.element("EpisodeID", episodeId), new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                Flowsheet flowsheet = XmlParserUtils.parse((String) result, "Flowsheet", Flowsheet.class);
                if (flowsheet == null) {
                    listener.onLoadFailed(new ErrorInfo());
                } else {
                    listener.onFlowsheetLoaded(flowsheet);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onLoadFailed(info);
            }
        });
    }

    /**
     * Sends an AddReadingsRequest (new readings, edits and removals); the answer's status tells
     * whether all were saved (Success) or some were refused (PartialSuccess).
     */
    public static void submitReadings(String xml, final SaveListener listener) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncTaskCallback<Object>() {
            @Override
            public void onResult(Object result) {
                // Only the Status property of the reply is read, compared ignoring case. Success
                // maps to onSaveSuccess, PartialSuccess to onSaveCompleted, and any other value,
                // including a missing one, to onSaveFailed.
                String status = XmlParserUtils.parseObjectList((String) result, "None", Flowsheet.class).getProperties().get("Status");
                if ("Success".equalsIgnoreCase(status)) {
                    listener.onSaveSuccess();
                } else if ("PartialSuccess".equalsIgnoreCase(status)) {
                    listener.onSaveCompleted();
                } else {
                    listener.onSaveFailed(new ErrorInfo());
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onSaveFailed(info);
            }
        });
        // The namespace and authentication are set here because this path bypasses send. The xml
        // goes out as given, with no Request wrapper, so the caller must supply the whole
        // AddReadingsRequest document.
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setAuthenticationRequired(true);
        // This callback is used only when sending throws IOException; replies still reach the
        // task's own callback above.
        sendRequest(task, "AddReadings", xml, new AsyncTaskCallback<Object>() {
            @Override
            public void onError(ErrorInfo info) {
                listener.onSaveFailed(info);
            }
        });
    }

    private static void send(String service, String body, AsyncTaskCallback<Object> callback) {
        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setAuthenticationRequired(true);
        // Example: service GetFlowsheet with body B gives a GetFlowsheetRequest start tag in the
        // service namespace, then B, then the matching end tag. An empty body gives an empty
        // request element.
        String request = XmlParserUtils.startRootElement(service + "Request", CustomAsyncTask.Namespace.MyChart_2014_Service)
                + body + XmlParserUtils.endElement(service + "Request");
        sendRequest(task, service, request, callback);
    }

    private static void sendRequest(CustomAsyncTask task, String service, String xml, AsyncTaskCallback<Object> callback) {
        try {
            // The service path is the Flowsheets folder plus the service name, for example
            // Flowsheets/GetReadings.
            task.sendRequest("Flowsheets/" + service, xml, MyChartSession.getCurrentPatientIndex());
        } catch (IOException e) {
            // Only IOException is caught, and it reaches onError as an ErrorInfo built from the
            // exception.
            callback.onError(new ErrorInfo(e));
        }
    }
}
