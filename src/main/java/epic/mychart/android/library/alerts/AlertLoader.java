/*
 * Fetches home-page alerts for one patient with an authenticated GetAlerts request that sends an
 * empty GetAlertsRequest element, without a progress indicator. parse and parseAlert turn the
 * reply XML into DummyAlert records, and each record's AlertType turns it into an Alert; the list
 * then goes to the callback. Errors from the request or from sending it go to onAlertsError
 * together with the patient. Records whose createAlert gives null are dropped.
 */
package epic.mychart.android.library.alerts;

import android.content.Context;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.ProfileSource;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

/**
 * Loads a patient's home-page alerts from the alerts service (GetAlerts), whose answer lists Alert
 * elements: Type, Class, Count, Hidden, and the details as Info elements of Key and Value.
 */
final class AlertLoader {
    private AlertLoader() {
    }

    /**
     * The delivered list holds only Alert objects made by AlertType.createAlert.
     */
    interface AlertsCallback {
        void onAlertsReceived(List alerts);

        void onAlertsError(IWPPatient patient, ErrorInfo errorInfo);
    }

    /**
     * True when someone is signed in who can see the patient.
     */
    static boolean canLoadAlerts(@Nullable ProfileSource patient) {
        // All three must hold: a patient was given, a session exists, and the session finds a
        // patient at that index.
        return patient != null && MyChartSession.getInstance() != null
                && MyChartSession.getInstance().getPatient(patient.getPatientIndex()) != null;
    }

    /**
     * False: hidden alerts are left out of the lists delivered.
     */
    static boolean isAlertsFeed() {
        return false;
    }

    static void loadAlerts(final Context context, final ProfileSource patient, final AlertsCallback callback) {
        CustomAsyncTask task = new CustomAsyncTask(new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                List<Alert> alerts = new ArrayList<>();
                // A null reply, or a reply that fails to parse anywhere, yields an empty list,
                // which is still delivered as a success.
                for (DummyAlert dummyAlert : parse(xml, patient.getPatientIndex())) {
                    Alert alert = dummyAlert.getAlertType().createAlert(context, dummyAlert);
                    if (alert != null) {
                        alerts.add(alert);
                    }
                }
                callback.onAlertsReceived(alerts);
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onAlertsError(patient, info);
            }
        });
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setShowProgress(false);
        task.setAuthenticationRequired(true);
        try {
            // An IOException thrown while sending is reported through the same error callback,
            // synchronously on the caller's thread.
            task.sendRequest("GetAlerts", XmlParserUtils.startRootElement("GetAlertsRequest", CustomAsyncTask.Namespace.MyChart_2014_Service)
                    + XmlParserUtils.endElement("GetAlertsRequest"), patient.getPatientIndex());
        } catch (java.io.IOException e) {
            callback.onAlertsError(patient, new ErrorInfo(e));
        }
    }

    private static List<DummyAlert> parse(@Nullable String xml, int patientIndex) {
        List<DummyAlert> alerts = new ArrayList<>();
        if (xml == null) {
            return alerts;
        }
        try {
            XmlPullParser parser = XmlParserUtils.newParser(xml);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Tag names compare without regard to case, so "alert" and "ALERT" also start a
                // record.
                if (event == XmlPullParser.START_TAG && XmlParserUtils.getTagName(parser).equalsIgnoreCase("Alert")) {
                    alerts.add(parseAlert(parser, patientIndex));
                }
            }
        } catch (Exception e) {
            // One failure anywhere, such as a non-numeric Count in any alert, discards the alerts
            // already read, so a partly readable reply gives none.
            alerts.clear();
        }
        return alerts;
    }

    private static DummyAlert parseAlert(XmlPullParser parser, int patientIndex) throws Exception {
        AlertType type = AlertType.NONE;
        int alertClass = 0;
        // These are the defaults when a child element is absent: type NONE, class 0, a count of 1,
        // and not hidden.
        int count = 1;
        boolean hidden = false;
        AlertInfo info = new AlertInfo();
        String key = null;
        int event = parser.next();
        while (XmlParserUtils.shouldContinueParsing(parser, event, "Alert")) {
            if (event == XmlPullParser.START_TAG) {
                switch (XmlParserUtils.getTagName(parser).toLowerCase(java.util.Locale.US)) {
                    case "type":
                        // The type text is trimmed and upper-cased to match the enum, so
                        // "priority_appointment" gives PRIORITY_APPOINTMENT. An unknown name gives
                        // NONE, which createAlert turns into null.
                        String typeName = parser.nextText().trim().toUpperCase(java.util.Locale.US);
                        try {
                            type = AlertType.valueOf(typeName);
                        } catch (IllegalArgumentException e) {
                            type = AlertType.NONE;
                        }
                        break;
                    case "class":
                        alertClass = Integer.parseInt(parser.nextText().trim());
                        break;
                    case "count":
                        count = Integer.parseInt(parser.nextText().trim());
                        break;
                    case "hidden":
                        // Only "true", in any case, sets hidden; any other text leaves it false.
                        hidden = Boolean.parseBoolean(parser.nextText().trim());
                        break;
                    case "key":
                        // The key stays set across later Info elements, so each Value is stored
                        // under the latest Key read.
                        key = parser.nextText().trim();
                        break;
                    case "value":
                        // A Value with no Key before it is skipped. A Key naming no AlertInfoKey
                        // makes valueOf throw IllegalArgumentException, which is swallowed below.
                        // The stored value is not trimmed.
                        if (key != null) {
                            try {
                                info.setValue(AlertInfo.AlertInfoKey.valueOf(key.toUpperCase(java.util.Locale.US)), parser.nextText());
                            } catch (IllegalArgumentException e) {
                                // detail keys this version does not know are skipped
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            event = parser.next();
        }
        return new DummyAlert(type, patientIndex, alertClass, count, hidden, info);
    }
}
