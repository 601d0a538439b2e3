package epic.mychart.android.library.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.brivitra.patientengagement.authentication.login.models.MyChartPerson;

import epic.mychart.android.library.api.classes.WPAPIApplication;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;

import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.api.enums.WPAPIAppointmentArrivalStatus;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.AccessResult;
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.ProfileSource;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.interfaces.LocationResultCallback;
import epic.mychart.android.library.location.models.ArrivalEvent;
import epic.mychart.android.library.location.models.CheckInData;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.location.services.AppointmentArrivalService;
import epic.mychart.android.library.location.services.ArrivalAuditServiceProvider;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.PreferenceStore;

import java.util.List;
import java.util.Set;

/**
 * The state of the patient's arrival for an appointment: whether the patient has arrived, whether
 * a check-in is pending, running or may be prompted for, and who learns how a check-in ends.
 * It starts the arrival monitoring of the patient's visits and handles an arrival: the portal
 * learns of it and the check-in opens.
 */
public class AppointmentLocationManager {

    /**
     * Learns how the check-in workflow ended.
     */
    public interface CheckInCallback {
        void didFinishCheckInWorkflow(WPAPIAppointmentArrivalStatus status);

        void didCancelCheckInWorkflow();
    }

    private static final String EXTRA_ENCRYPTED_APPOINTMENT = "AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT";

    private static final AppointmentLocationManager instance = new AppointmentLocationManager();

    private static boolean arrived;
    private static boolean checkInPending;
    private static boolean checkInWorkflowActive;
    private static boolean checkInInProgress;
    private static boolean canPromptForCheckIn = true;
    private static CheckInCallback checkInCallback;

    private AppointmentLocationManager() {
    }

    public static AppointmentLocationManager getInstance() {
        return instance;
    }

    /**
     * Records whether the patient has arrived for the appointment being checked in.
     */
    public static void setArrivalState(boolean hasArrived) {
        arrived = hasArrived;
    }

    public static void setCheckInPending(boolean pending) {
        checkInPending = pending;
    }

    public static void setCheckInWorkflowActive(boolean active) {
        checkInWorkflowActive = active;
    }

    public static void setCheckInInProgress(boolean inProgress) {
        checkInInProgress = inProgress;
    }

    public static void setCanPromptForCheckIn(boolean canPrompt) {
        canPromptForCheckIn = canPrompt;
    }

    public static CheckInCallback getCheckInCallback() {
        return checkInCallback;
    }

    /**
     * @param context the screen that registers the callback (kept for the callers' form)
     */
    public static void setCheckInCallback(Context context, CheckInCallback callback) {
        checkInCallback = callback;
    }

    /**
     * Whether the signed-in user may set up arrival: not signed in, no arrival for the current
     * patient (security), turned off in the settings, or the device still lacks a permission
     * (location, Bluetooth or exact alarms) it needs.
     */
    public static AccessResult getAccessResult(Context context) {
        if (MyChartSession.getCurrentUser() == null) {
            return AccessResult.NOT_AUTHENTICATED;
        }
        MyChartPatient patient = MyChartSession.getCurrentPatient();
        if (!(patient instanceof ProfileSource) || !LocationUtil.isArrivalEnabledFor((ProfileSource) patient)) {
            return AccessResult.MISSING_SECURITY;
        }
        if (!LocationUtil.isArrivalEnabled()) {
            return AccessResult.FEATURE_SETTING_DISABLED;
        }
        if (!LocationUtil.isArrivalMonitoringActive(context)) {
            return AccessResult.MISSING_APP_PERMISSION;
        }
        return AccessResult.ACCESS_ALLOWED;
    }

    /**
     * Told by the location subscription made when arrival is turned on: once the device's location
     * is retrieved, the patient's visits are watched for arrival.
     */
    public static LocationResultCallback getLocationCallback(Context context) {
        Context app = context.getApplicationContext();
        return new LocationResultCallback() {
            @Override
            public void onLocationRetrieved(Location location) {
                startMonitoring(app);
            }

            @Override
            public void onResolutionRequired(ResolvableApiException exception) {
                // The location stays off until the user turns it on from the setup screen.
            }
        };
    }

    /**
     * With arrival monitoring on, hands each of the current patient's upcoming visits whose arrival
     * can be watched to the arrival service (and keeps it in the monitored store); visits whose
     * check-in failed (the stored arrival blacklist) are left out.
     */
    public static void startMonitoring(Context context) {
        if (!LocationUtil.isArrivalMonitoringActive(context)) {
            return;
        }
        Context app = context.getApplicationContext();
        int patientIndex = MyChartSession.getCurrentPatientIndex();
        AppointmentService.getFutureAppointments(new AppointmentService.AppointmentListCallback() {
            @Override
            public void onLoaded(List<Appointment> appointments) {
                Set<String> blacklist = PreferenceStore.getStringSet("wp_arrival_blacklist");
                for (Appointment appointment : appointments) {
                    if (LocationUtil.shouldMonitorArrival(appointment)) {
                        MonitoredForArrivalAppointment monitored = new MonitoredForArrivalAppointment(appointment, patientIndex);
                        if (blacklist != null && blacklist.contains(monitored.getAppointmentId())) {
                            continue;
                        }
                        AppointmentArrivalRepository.getInstance().saveAppointment(app, monitored);
                        Intent intent = new Intent(app, AppointmentArrivalService.class);
                        intent.putExtra(EXTRA_ENCRYPTED_APPOINTMENT, monitored.getEncryptedAppointment());
                        ContextCompat.startForegroundService(app, intent);
                    }
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
            }
        });
    }

    /**
     * The arrival screen (check-in) for the patient's appointment.
     */
    public static Intent createArrivalIntent(Context context, String csn, MonitoredForArrivalAppointment appointment, MyChartPerson patient,
                                             boolean fromNotification, boolean userInitiated) {
        return AppointmentArrivalCheckInActivity.createIntent(context, MyChartSession.getCurrentPatientContext(), new CheckInData(appointment));
    }

    /**
     * {@link #refreshMonitoring} after the patient's appointments changed (for example one was
     * canceled); with monitoring on, the service is started again.
     */
    public static void refreshMonitoredAppointments(boolean restartService) {
        refreshMonitoring(WPAPIApplication.getApplication().getAndroidApplication());
    }

    /**
     * Brings the arrival monitoring in line with the settings: visits that may no longer be
     * watched stop being watched, and with arrival on the patient's visits are watched.
     */
    public static void refreshMonitoring(Context context) {
        AppointmentArrivalMonitoringManager.updateArrivalMonitoring(context);
        startMonitoring(context);
    }

    /**
     * The patient arrived for the appointment (its geofence or beacon was reached): its monitoring
     * ends, the portal's arrival audit gets the event, and the check-in opens unless one is
     * already running or may not be prompted for.
     */
    public void handleArrival(Context context, MonitoredForArrivalAppointment appointment) {
        if (appointment == null) {
            return;
        }
        AppointmentArrivalMonitoringManager.stopMonitoring(context, appointment.getAppointmentId());
        setArrivalState(true);
        PatientContext patientContext = MyChartSession.getCurrentPatientContext();
        // A location fix at the visit's place triggered it (as the arrival service checks), else its beacon did.
        boolean byLocation = appointment.isWithinArrivalRadius(LocationFetcher.getInstance(context).getLastKnownLocation());
        ArrivalEvent event = new ArrivalEvent(appointment, LocationUtil.hasBeaconInfo(appointment) && !byLocation ? "Beacon" : "Geofence",
                AppointmentService.getCurrentDate());
        ArrivalAuditServiceProvider.getInstance().createAuditWebService(patientContext, new ArrivalEvent[]{event}).run();
        if (checkInInProgress || !canPromptForCheckIn || patientContext == null) {
            return;
        }
        checkInInProgress = true;
        canPromptForCheckIn = false;
        Intent intent = AppointmentArrivalCheckInActivity.createIntent(context, patientContext, new CheckInData(appointment));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The patient declined arrival for the appointment: it is no longer monitored.
     */
    public static void cancelArrivalFor(Context context, String appointmentId) {
        AppointmentArrivalMonitoringManager.stopMonitoring(context, appointmentId);
    }

    /**
     * The check-in workflow finished.
     */
    public static void onWorkflowComplete(Context context) {
        checkInWorkflowActive = false;
        checkInPending = false;
    }
}
