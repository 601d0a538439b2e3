package epic.mychart.android.library.location.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.DateUtils;
import android.util.Log;

import com.brivitra.patientengagement.bluetooth.BluetoothBeacon;
import com.brivitra.patientengagement.bluetooth.BluetoothBeaconManager;
import com.brivitra.patientengagement.bluetooth.IBluetoothBeaconMonitorListener;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.permissions.PermissionUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import epic.mychart.android.library.R;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.LocationFetcher;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.LocationUtil;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service that manages the monitoring of appointments for arrival functionality.
 * The monitoring is done using either Bluetooth Beacons, Geofences or both depending on the information
 * available for the designated appointment.
 *
 */
public class AppointmentArrivalService extends Service implements IBluetoothBeaconMonitorListener {

    /**
     * Tag for Log.e messages.
     */
    private static final String logTag = AppointmentArrivalService.class.getCanonicalName();
    /**
     * Epoch millis of the latest scheduled monitoring end. 0 means no stop task has been scheduled
     * yet, which stopIfIdle relies on. It is only ever raised, never lowered or reset.
     */
    private long scheduledTime;
    private String currentAppointmentId = "";
    /**
     * The Timer thread reads this in the stop task, so it is atomic. It is true only after
     * startForeground has run for the current start.
     */
    private final AtomicBoolean foregroundActive = new AtomicBoolean(false);
    private MonitoredForArrivalAppointment pendingAppointment;
    /**
     * At most one stop task is kept; a later end time cancels and replaces it.
     */
    private TimerTask stopTask;
    private Timer stopTimer;
    private LocationRequest locationRequest;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private GeofencingClient geofencingClient;
    /**
     * Built from the first appointment and reused for later starts. Its beacon flag and id stay
     * those of that first appointment until onDestroy clears it.
     */
    private Notification notification;

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        // Instantiate a fused location provider client
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // Location results go only to the base implementation and are not read here.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult callback)
            {
                super.onLocationResult(callback);
            }
        };

        // Create a location request which will be used to fetch the location update while
        // geofence monitoring is enabled for an appointment.
        createLocationRequest();

        // Register as listener for stop monitoring requests and arrival geofence triggers.
        BroadcastManager.registerLocalReceiver(this, actionReceiver, createActionFilter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister for stop monitoring requests and arrival geofence triggers.
        BroadcastManager.unregisterReceiver(this, actionReceiver);

        // Cancel the pending stop so the timer does not call startForeground or stopSelf on a
        // destroyed service.
        if (stopTask != null) {
            stopTask.cancel();
            stopTask = null;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        locationClient.removeLocationUpdates(locationCallback);

        // This drops every beacon listener, not only this service.
        BluetoothBeaconManager.removeAllListeners();
        notification = null;
        pendingAppointment = null;
        geofencingClient = null;
    }

    public void setForegroundActive(boolean isActive) {
        foregroundActive.set(isActive);
    }

    /**
     * Each start carries one encrypted appointment. Returns START_STICKY while monitoring, or
     * START_NOT_STICKY through stopIfIdle when there is nothing to monitor.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Keep the service running while monitoring
        int returnCode = START_STICKY;
        // Cleared before anything else so that an early stopIfIdle knows startForeground has not
        // run yet for this start.
        setForegroundActive(false);
        // A sticky service restarted by the system gets a null intent, so no appointment can be
        // recovered from it.
        if (intent == null) {
            return stopIfIdle();
        }

        // Intent is referenced so we can initialize the pending appointment to be monitored.
        final MonitoredForArrivalAppointment pendingAppointment;
        final String encryptedAppointmentString = intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (!StringUtil.isNullOrEmpty(encryptedAppointmentString)) {
            pendingAppointment = new MonitoredForArrivalAppointment(encryptedAppointmentString);
        } else {
            pendingAppointment = null;
        }

        if (pendingAppointment == null) {
            return stopIfIdle();
        }

        // Create the foreground notification once and move the service to the foreground.
        if (notification == null) {
            notification = NotificationUtil.buildApptArrivalNotification(this, LocationUtil.hasBeaconInfo(pendingAppointment), pendingAppointment.getAppointmentId());
        }

        // Every startForeground call here uses id 18420, so they all update the same notification.
        startForegroundNotification(18420, notification);
        setForegroundActive(true);
        currentAppointmentId = pendingAppointment.getAppointmentId();
        boolean hasGeofence = LocationUtil.hasGeofenceInfo(pendingAppointment);
        boolean hasBeacon = LocationUtil.hasBeaconInfo(pendingAppointment);

        // If neither beacon nor geofence info is available, we don't need to start monitoring
        // for this appointment. Therefore, if there is not any foreground service running for another
        // appointment monitoring request, stop the service
        if (!(hasGeofence || hasBeacon)) {
            return stopIfIdle();
        }

        if (hasGeofence) {
            // If we have a known location and patient is already within proximity of the location,
            // then patient should be considered as arrived at the appointment. We then notify
            // the App on the event that patient has arrived and stop monitoring for this
            // appointment altogether. If patient is not within the area, create a geofence for
            // monitoring the appointment.
            if (pendingAppointment.isWithinArrivalRadius(LocationFetcher.getInstance(this).getLastKnownLocation()) && pendingAppointment.isAutoArrivalAllowed()) {
                AppointmentLocationManager.getInstance().handleArrival(this, pendingAppointment);
                // Returns before any stop task is scheduled, so the service stops here unless an
                // earlier start already scheduled one.
                return stopIfIdle();
            } else {
                addGeofence(pendingAppointment);
            }
        }

        // Epoch millis. For example, a first appointment ending at 10:30 and a second ending at
        // 10:00 keep the 10:30 stop, so the service runs until the latest end.
        long newScheduledTime = pendingAppointment.getMonitoringEndTime();
        // Only reschedule the stop task when the new end time is later than the current one.
        // Earlier end times are ignored.
        if (newScheduledTime > scheduledTime) {
            if (stopTask != null) {
                stopTask.cancel();
            }

            stopTask = createNotificationTask(pendingAppointment.getAppointmentId());
            // Each reschedule replaces the Timer with a new one whose thread runs the task at that
            // wall-clock time. A time already past runs it at once.
            if (stopTimer != null) {
                stopTimer.cancel();
            }
            stopTimer = new Timer();
            stopTimer.schedule(stopTask, new Date(newScheduledTime));
            scheduledTime = newScheduledTime;
        }

        // If beacon info is available, register for its changes
        if (hasBeacon) {
            setPendingAppointment(pendingAppointment);
        }

        return returnCode;
    }

    /**
     * Stops the service only while no stop task is pending. Once one is scheduled, the service
     * keeps running until the task fires. Always returns START_NOT_STICKY.
     */
    private int stopIfIdle() {
        // Only stop when no stop task has been scheduled.
        if (scheduledTime == 0) {
            // Already in the foreground: stop directly. Otherwise enter the foreground before stopping.
            if (foregroundActive.get()) {
                stopSelf();
            } else {
                // Any exception from startForeground is logged and the service stops either way;
                // the return value stays the same.
                try {
                    startForegroundNotification(18420, NotificationUtil.buildApptArrivalNotification(this, false, currentAppointmentId));
                } catch (Exception illegalStateException) {
                    Log.e(logTag, "startForeground failed", illegalStateException);
                }
                stopSelf();
            }
        }

        // Use not sticky so if the system kills the service Android is not
        // going to try to restart us.
        return START_NOT_STICKY;
    }

    /**
     * Removing first keeps this service registered at most once.
     */
    private void registerBeaconListener() {
        // Listen for monitoring events.
        BluetoothBeaconManager.removeAllListeners();
        BluetoothBeaconManager.addListener(this);
    }

    /**
     * Beacon monitoring and the geofence are each stopped when the appointment has that info.
     */
    private void stopMonitoring(MonitoredForArrivalAppointment appointment) {
        if (LocationUtil.hasBeaconInfo(appointment)) {
            BluetoothBeacon beacon = toBluetoothBeacon(appointment);
            try {
                BluetoothBeaconManager.stopMonitoring(this, beacon);
            } catch (Exception illegalStateException) {
            }
        }
        if (LocationUtil.hasGeofenceInfo(appointment)) {
            removeGeofence(appointment);
        }

        // Leaves the foreground only for the appointment that set the latest end time. The service
        // keeps running and the stop task stays scheduled.
        if (appointment.getMonitoringEndTime() == scheduledTime && foregroundActive.get()) {
            stopForeground(true);
        }
    }

    /**
     * Runs on the Timer thread at the monitoring end time and stops the service. The id only
     * labels the notification used when the service must enter the foreground first.
     */
    private TimerTask createNotificationTask(final String appointmentId) {
        return new TimerTask() {
            @Override
            public void run() {
                boolean foregroundActive = AppointmentArrivalService.this.foregroundActive.get();
                if (foregroundActive) {
                    // Already in the foreground: stop and remove location updates.
                    stopSelf();
                    locationClient.removeLocationUpdates(locationCallback);
                } else {
                    startForegroundNotification(18420, NotificationUtil.buildApptArrivalNotification(AppointmentArrivalService.this, false, appointmentId));
                    stopSelf();
                }
            }
        };
    }

    /**
     * Removal runs only with location permission; without it nothing is removed.
     */
    private void removeGeofence(MonitoredForArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }

        if (PermissionUtil.checkPermission(this, PermissionGroup.LOCATION)) {
            List<String> triggeredIdsList = new ArrayList<>();
            triggeredIdsList.add(appointment.getGeofenceId());
            geofencingClient.removeGeofences(triggeredIdsList);
        }
    }

    /**
     * Maps a GeofenceStatusCodes value to a localized message. Any code not listed gets the
     * generic text.
     */
    private static String getGeofenceErrorMessage(Context context, int errorCode) {
        Resources mResources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return mResources.getString(R.string.wp_geofence_not_available_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return mResources.getString(R.string.wp_geofence_too_many_fence_error);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return mResources.getString(R.string.wp_geofence_too_many_pendingintent_error);
            default:
                return mResources.getString(R.string.wp_geofence_generic_error);
        }
    }

    // IBluetoothBeaconMonitorListener implementation
    @Override
    public void didEnterBLEBeaconRegion(BluetoothBeacon bluetoothBeacon) {
        // The unique id is the encrypted appointment set in toBluetoothBeacon, so the appointment
        // is rebuilt from it.
        String monitoredEncryptedAppointment = bluetoothBeacon.getUniqueId();
        if (StringUtil.isNullOrEmpty(monitoredEncryptedAppointment)) {
            // Actions below are only supported for beacons with an id.
            return;
        }

        MonitoredForArrivalAppointment appointment = new MonitoredForArrivalAppointment(monitoredEncryptedAppointment);
        AppointmentLocationManager.getInstance().handleArrival(this, appointment);
    }

    /**
     * The listener is registered before monitoring starts. A failure to start monitoring is
     * swallowed.
     */
    private void setPendingAppointment(MonitoredForArrivalAppointment pendingAppointment) {
        // Listen for beacon changes
        registerBeaconListener();
        this.pendingAppointment = pendingAppointment;
        BluetoothBeacon beacon = toBluetoothBeacon(pendingAppointment);
        try {
            BluetoothBeaconManager.startMonitoring(this, beacon);
        } catch (Exception illegalStateException) {
        }

        this.pendingAppointment = null;
    }

    /**
     * Major and minor are optional; a null or empty value becomes null. For example, "7" gives 7.
     * A non-numeric value throws NumberFormatException here, outside the callers' try blocks.
     */
    private BluetoothBeacon toBluetoothBeacon(MonitoredForArrivalAppointment appointment) {
        // Create new beacon with given parameter.
        String encryptedBeaconId = appointment.getEncryptedAppointment();
        String beaconUuid = appointment.getBeaconUuid();
        Integer major = StringUtil.isNullOrEmpty(appointment.getBeaconMajor()) ? null : Integer.parseInt(appointment.getBeaconMajor());
        Integer minor = StringUtil.isNullOrEmpty(appointment.getBeaconMinor()) ? null : Integer.parseInt(appointment.getBeaconMinor());
        return new BluetoothBeacon(encryptedBeaconId, beaconUuid, major, minor);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means every geofence shares one PendingIntent, and
     * its extra holds the latest appointment. The handler reads the triggering geofence id, not
     * this extra.
     */
    private PendingIntent createGeofencePendingIntent(MonitoredForArrivalAppointment appointment) {
        Intent intent = new Intent("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        // The explicit package limits delivery to this app.
        intent.setPackage(getPackageName());
        intent.putExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT", appointment.getEncryptedAppointment());
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a mutability flag is required. The intent must be mutable so Play
        // services can attach the geofencing event.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getBroadcast(this, 0, intent, flag);
    }

    /**
     * Registers the geofence and starts high-accuracy updates. Nothing happens when geofencing is
     * unavailable.
     */
    private void addGeofence(MonitoredForArrivalAppointment appointment) {
        if (geofencingClient == null) {
            geofencingClient = LocationServices.getGeofencingClient(this);
        }
        // Only add geofence if geofencing is available
        if (LocationUtil.isGeofencingAvailable(this)) {
            GeofencingRequest.Builder requestBuilder = new GeofencingRequest.Builder();
            requestBuilder.addGeofence(appointment.getGeofence());

            // Trigger initially on enter or dwell.
            requestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_DWELL);

            geofencingClient.addGeofences(requestBuilder.build(), createGeofencePendingIntent(appointment));

            try {
                // Callbacks go to the calling thread's looper, which is the main looper when
                // called from onStartCommand.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            } catch (SecurityException ignored) {
                // Ignore a missing location permission.
            }
        }
    }

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = BroadcastGlobalsKt.unwrapAction(intent);
                // Actions not listed are ignored.
                switch(action) {
                    case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT":
                        handleStopMonitoring(context, intent);
                        break;
                    case "epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED":
                        handleGeofenceEvent(context, intent);
                        break;
                }
            }
        }
    };

    private IntentFilter createActionFilter() {
        ArrayList<String> actions = new ArrayList<>();
        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_STOP_MONITORING_APPOINTMENT");
        actions.add("epic.mychart.android.library.broadcast.AppointmentArrivalService#ACTION_APPOINTMENT_ARRIVAL_GEOFENCE_TRIGGERED");
        return BroadcastGlobalsKt.intentFilterOf(actions);
    }

    private void handleStopMonitoring(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String encryptedAppointment =
                intent.getStringExtra("AppointmentLocationManager#EXTRA_APPOINTMENT_ARRIVAL_ENCRYPTED_APPOINTMENT");
        if (!StringUtil.isNullOrEmpty(encryptedAppointment)) {
            stopMonitoring(new MonitoredForArrivalAppointment(encryptedAppointment));
        }
    }

    private void handleGeofenceEvent(Context context, Intent intent) {
        if (intent != null) {
            GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

            if (geofencingEvent.hasError()) {
                String errorMessage = getGeofenceErrorMessage(this, geofencingEvent.getErrorCode());
                Log.e(logTag, errorMessage);
                return;
            }

            int geofenceTransition = geofencingEvent.getGeofenceTransition();

            // If we are given a transition indicating we are entering or dwelling in a geofence area
            // handle it.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == 4) {
                List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
                // Only the first triggering geofence is handled; others in the same event are
                // ignored.
                if (triggeringGeofences.size() > 0) {
                    String id = triggeringGeofences.get(0).getRequestId();
                    // The geofence request id is used to look up the stored appointment.
                    MonitoredForArrivalAppointment appointment = AppointmentArrivalMonitoringManager.getMonitoredAppointment(this, id, true);
                    AppointmentLocationManager.getInstance().handleArrival(context, appointment);
                }
            }
        }
    }

    /**
     * Updates come every 10 s (10 * 1000 ms), but are accepted as often as every 5 s.
     */
    private void createLocationRequest() {
        locationRequest = LocationRequest.create()
                .setInterval(10 * DateUtils.SECOND_IN_MILLIS)
                .setFastestInterval(5 * DateUtils.SECOND_IN_MILLIS)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * The three-argument startForeground with a service type exists from API 29 (Q).
     */
    private void startForegroundNotification(int notificationId, Notification notification) {
        // On Android Q and above, pass the location service type with startForeground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(notificationId, notification);
        }
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is never called.
        return false;
    }
}
