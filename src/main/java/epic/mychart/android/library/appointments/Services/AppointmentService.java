package epic.mychart.android.library.appointments.Services;

import androidx.annotation.NonNull;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.AsyncTaskCallback;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.XmlParserUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * The appointment web services of the portal server (2014 XML services, for the current patient),
 * and the clock appointments are compared against.
 */
public class AppointmentService {

    /**
     * How the patient may cancel an appointment: online at once, by sending a request, by calling
     * the clinic, or not at all.
     */
    public enum AppointmentCancellationType {
        DIRECT,
        REQUEST,
        CALL,
        NONE
    }

    /**
     * The change the patient asked for on an appointment.
     */
    public enum ChangeAppointmentType {
        RESCHEDULE,
        CANCEL
    }

    public interface AppointmentListCallback {
        void onLoaded(List<Appointment> appointments);

        void onFailed(ErrorInfo error);
    }

    public interface AppointmentLoadCallback {
        void onLoaded(Appointment appointment);

        void onFailed(ErrorInfo error);
    }

    public interface CancelCallback {
        void onCanceled();

        void onFailed(ErrorInfo error);
    }

    public interface OfferResponseCallback {
        void onResponse(RespondToOfferResponse response);

        void onFailed(ErrorInfo error);
    }

    private AppointmentService() {
    }

    /**
     * The patient may schedule on the web when the current person holds the scheduling security
     * point.
     */
    public static SchedulingType getSchedulingType() {
        return MyChartSession.hasSecurityPoint("MAKEAPPT", MyChartSession.getCurrentPerson()) ? SchedulingType.WEB : SchedulingType.NONE;
    }

    /**
     * The current date and time, against which appointments are upcoming or past and arrival
     * windows open or closed.
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    public static AppointmentCancellationType getCancellationType(@NonNull Appointment appointment) {
        if (appointment.isCanceled() || appointment.isCancelRequestSent()) {
            return AppointmentCancellationType.NONE;
        }
        if (appointment.canCancelDirect()) {
            return AppointmentCancellationType.DIRECT;
        }
        if (appointment.canCancelAppointment()) {
            return AppointmentCancellationType.REQUEST;
        }
        return AppointmentCancellationType.CALL;
    }

    /**
     * The current patient's upcoming appointments, soonest first.
     */
    public static void getFutureAppointments(final AppointmentListCallback callback) {
        loadList("GetFutureAppointments", callback);
    }

    /**
     * The current patient's past appointments, latest first.
     */
    public static void getPastAppointments(final AppointmentListCallback callback) {
        loadList("GetPastAppointments", callback);
    }

    private static void loadList(String service, final AppointmentListCallback callback) {
        send(service, null, new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                callback.onLoaded(XmlParserUtils.parseObjectList(xml, "Appointment", Appointment.class).getItems());
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onFailed(info);
            }
        });
    }

    /**
     * One appointment of the current patient, by its csn, with all its details; the organization
     * is named for an appointment at another organization, fromWaitList when it was offered from
     * the wait list.
     */
    public static void fetchAppointment(String csn, boolean fromWaitList, OrganizationInfo organization,
                                        final AppointmentLoadCallback callback) {
        String request = XmlParserUtils.element("Csn", csn) + XmlParserUtils.element("FromWaitList", String.valueOf(fromWaitList));
        if (organization != null) {
            request += XmlParserUtils.element("OrganizationID", organization.getOrganizationID());
        }
        send("GetAppointmentDetails", request, new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                Appointment appointment = XmlParserUtils.parse(xml, "Appointment", Appointment.class);
                if (appointment == null) {
                    callback.onFailed(new ErrorInfo());
                } else {
                    callback.onLoaded(appointment);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onFailed(info);
            }
        });
    }

    /**
     * Cancels the appointment at once (the patient may cancel it directly), with the patient's
     * comment.
     */
    public static void cancelAppointment(@NonNull Appointment appointment, String comment, final CancelCallback callback) {
        sendCancel("CancelAppointment", cancelRequest(appointment, comment), callback);
    }

    /**
     * Asks the clinic to cancel the appointment, with the patient's comment.
     */
    public static void requestCancelAppointment(@NonNull Appointment appointment, String comment, final CancelCallback callback) {
        sendCancel("RequestCancelAppointment", cancelRequest(appointment, comment), callback);
    }

    private static String cancelRequest(Appointment appointment, String comment) {
        return XmlParserUtils.element("Csn", appointment.getEncounterCsn()) + XmlParserUtils.element("Comment", comment);
    }

    private static void sendCancel(String service, String request, final CancelCallback callback) {
        send(service, request, new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                callback.onCanceled();
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onFailed(info);
            }
        });
    }

    /**
     * Takes the appointment's entry off the wait list.
     */
    public static void leaveWaitList(@NonNull WaitListEntry entry, final CancelCallback callback) {
        sendCancel("RemoveFromWaitList", XmlParserUtils.element("WaitListEntryId", entry.getId()), callback);
    }

    /**
     * Accepts or declines the wait list offer of the entry.
     */
    public static void respondToOffer(@NonNull WaitListEntry entry, boolean accept, final OfferResponseCallback callback) {
        send("RespondToWaitListOffer", XmlParserUtils.element("WaitListEntryId", entry.getId())
                + XmlParserUtils.element("Accept", String.valueOf(accept)), new AsyncTaskCallback<String>() {
            @Override
            public void onResult(String xml) {
                RespondToOfferResponse response = XmlParserUtils.parse(xml, "RespondToWaitListOfferResponse", RespondToOfferResponse.class);
                if (response == null) {
                    callback.onFailed(new ErrorInfo());
                } else {
                    callback.onResponse(response);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                callback.onFailed(info);
            }
        });
    }

    /**
     * Posts the request (its root element named after the service) for the current patient.
     */
    private static void send(String service, String content, AsyncTaskCallback<String> callback) {
        CustomAsyncTask task = new CustomAsyncTask(callback);
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2014_Service);
        task.setShowProgress(false);
        task.setAuthenticationRequired(true);
        String request = XmlParserUtils.startRootElement(service + "Request", CustomAsyncTask.Namespace.MyChart_2014_Service)
                + (content == null ? "" : content) + XmlParserUtils.endElement(service + "Request");
        try {
            task.sendRequest(service, request, MyChartSession.getCurrentPatientIndex());
        } catch (IOException e) {
            callback.onError(new ErrorInfo(e));
        }
    }
}
