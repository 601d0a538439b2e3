/*
 * Checks whether the current person may have video visits, opens organization features for an
 * appointment, and asks the portal about a visit. The portal requests are GetProviderStatus and
 * GetVisitLaunchInfo. Both go through send(), which wraps the appointment's encounter CSN in a
 * request named after the service and posts it authenticated, without a progress indicator. Each
 * XML reply is parsed into GetProviderStatusResponse or LaunchInfo and passed to the caller's
 * listener or callback. An IOException while sending goes to the same callback's onError, so
 * callers handle one failure path for every kind of failure.
 */
package epic.mychart.android.library.telemedicine;

import android.app.Activity;

import com.brivitra.patientengagement.core.session.PatientContext;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * Video visits: whether the patient may have them, the provider's readiness, and opening the
 * visit (the organization's video feature, or a partner's visit page).
 */
public final class TelemedicineUtil {

    /**
     * Told how a partner visit opens: its video call, an error the portal gives for it, a failed
     * call, or a plain page.
     */
    public interface LaunchCallback {
        /**
         * launchVisit calls this when the reply has no ErrorId and IsVideo reads as true; url and
         * name may be null if their tags are absent.
         */
        void onLaunchVideoVisit(String url, String providerFullName);

        /**
         * From launchVisit the dismissal message is passed as null. The start time and both
         * time-zone values come straight from the reply's tags, so each may be null.
         */
        void onVisitError(String errorId, String timeUtilDismissalMessage, String startTime, String localTimeZoneOffset,
                          String localTimeZoneDisplayName);

        /**
         * From launchVisit errorDesc is null. t is the request's exception, or null when the reply
         * could not be parsed or the error carried none.
         */
        void onFailure(String errorDesc, Throwable t);

        /**
         * Reached when there is no ErrorId and IsVideo is missing or not "true".
         */
        void onLaunchPage(String url);
    }

    /**
     * Gets the parsed status, or an ErrorInfo. When the reply could not be parsed, the ErrorInfo
     * is a new, empty one.
     */
    public interface ProviderStatusListener {
        void onSuccess(GetProviderStatusResponse providerStatusResponse);

        void onFailure(ErrorInfo code);
    }

    /**
     * Only static members; the class is never instantiated.
     */
    private TelemedicineUtil() {
    }

    /**
     * The signed-in person may have video visits.
     */
    public static boolean isTelemedicineEnabled() {
        return MyChartSession.hasSecurityPoint("VIDEOVISIT", MyChartSession.getCurrentPerson());
    }

    /**
     * Opens the organization's feature with the identifier (for example the hardware test).
     */
    public static void launchFdiid(Appointment appointment, String fdiid, Activity activity) {
        // A missing activity ends the call quietly. The appointment is still dereferenced below,
        // so it must not be null.
        if (activity == null) {
            return;
        }
        // Passes true in the place where launchVideoVisit passes the caller's showAlerts.
        CustomFeature.create(fdiid, true, null).launch(activity, null, appointment.getPrimaryOrganizationInfo(), null, true);
    }

    /**
     * Opens the video visit itself, through the organization's video feature.
     */
    public static void launchVideoVisit(Appointment appointment, String fdiid, Activity activity, boolean showAlerts) {
        CustomFeature feature = CustomFeature.create(fdiid, true, null);
        // Set on the feature before launch, the call that opens it.
        feature.setUsesWebRtc(true);
        feature.launch(activity, null, appointment.getPrimaryOrganizationInfo(), null, showAlerts);
    }

    /**
     * Asks the portal whether the provider is ready for the visit.
     */
    public static void getProviderStatus(Appointment appointment, ProviderStatusListener listener) {
        send("GetProviderStatus", appointment, new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                GetProviderStatusResponse response = XmlParserUtils.parse(xml, "GetProviderStatusResponse", GetProviderStatusResponse.class);
                // An unparsable reply reaches onFailure like a request error, so the listener has
                // a single failure branch.
                if (response == null) {
                    listener.onFailure(new ErrorInfo());
                } else {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                listener.onFailure(info);
            }
        });
    }

    /**
     * Asks the portal how the partner visit opens now, and tells the callback.
     */
    public static void launchVisit(PatientContext patientContext, Activity activity, Appointment appointment, LaunchCallback callback) {
        send("GetVisitLaunchInfo", appointment, new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                LaunchInfo info = XmlParserUtils.parse(xml, "GetVisitLaunchInfoResponse", LaunchInfo.class);
                if (info == null) {
                    callback.onFailure(null, null);
                } else if (info.errorId != null) {
                    callback.onVisitError(info.errorId, null, info.startTime, info.timeZoneOffset, info.timeZoneName);
                } else if (info.isVideo) {
                    callback.onLaunchVideoVisit(info.url, info.providerName);
                } else {
                    callback.onLaunchPage(info.url);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                // The ErrorInfo may be null; only its exception, if any, is passed on.
                callback.onFailure(null, info == null ? null : info.getException());
            }
        });
    }

    /**
     * Builds a request whose root element is the service name plus "Request". For example,
     * "GetProviderStatus" becomes a GetProviderStatusRequest element holding one Csn element, sent
     * under the service name for the current patient index. Any IOException from sendRequest is
     * delivered to callback.onError directly, on the calling thread.
     */
    private static void send(String service, Appointment appointment, AsyncTaskCallback<String> callback) {
        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setShowProgress(false);
        task.setAuthenticationRequired(true);
        String request = XmlParserUtils.startRootElement(service + "Request", CustomAsyncTask.Namespace.MyChart_2014_Service)
                + XmlParserUtils.element("Csn", appointment.getEncounterCsn()) + XmlParserUtils.endElement(service + "Request");
        try {
            task.sendRequest(service, request, MyChartSession.getCurrentPatientIndex());
        } catch (IOException e) {
            callback.onError(new ErrorInfo(e));
        }
    }

    /**
     * How a partner visit opens, as the portal answers it.
     */
    public static class LaunchInfo implements IXmlParsable {
        /**
         * Package-private fields read by launchVisit. A tag missing from the reply leaves its
         * field null, or false for isVideo.
         */
        String url;
        String providerName;
        boolean isVideo;
        String errorId;
        String startTime;
        String timeZoneOffset;
        String timeZoneName;

        @Override
        public void parseXml(XmlPullParser xpp, String endTagName) throws IOException, XmlPullParserException {
            // Steps past the current event and walks events until shouldContinueParsing reports
            // the end tag. Start tags with names not listed below are passed over.
            int eventType = xpp.next();
            while (XmlParserUtils.shouldContinueParsing(xpp, eventType, endTagName)) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (XmlParserUtils.getTagName(xpp)) {
                        case "Url":
                            // nextText reads the element's text and leaves the parser on its end
                            // tag; the next() at the bottom of the loop then moves past it.
                            url = xpp.nextText();
                            break;
                        case "ProviderName":
                            providerName = xpp.nextText();
                            break;
                        case "IsVideo":
                            // parseBoolean yields true only for "true" in any letter case; any
                            // other text gives false.
                            isVideo = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "ErrorId":
                            errorId = xpp.nextText();
                            break;
                        case "StartTime":
                            startTime = xpp.nextText();
                            break;
                        case "TimeZoneOffset":
                            timeZoneOffset = xpp.nextText();
                            break;
                        case "TimeZoneName":
                            timeZoneName = xpp.nextText();
                            break;
                    }
                }
                // Advances once per iteration, so every branch, including unknown tags, moves the
                // parser forward.
                eventType = xpp.next();
            }
        }
    }
}
