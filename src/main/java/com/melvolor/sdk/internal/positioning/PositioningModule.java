/*
 * Combines the outdoor GPS, indoor, Wi-Fi, sensor and inertial modules into one process-wide
 * singleton. It keeps the latest GPS, Bluetooth and inertial coordinates and the device heading,
 * and it hands the position for the current mode (0 outdoor, 1 indoor) to the map listener or to
 * its own observers. get() builds the instance; the constructor wires observers, a provider-change
 * receiver and orientation updates, and with location permission it also starts a once-per-second
 * check; init() then registers the modules on the event bus once. Lifecycle calls drive the
 * modules: onStart and onResume subscribe indoor scanning and set fast GPS requests, onPause and
 * onStop lower or stop them, and restart() changes mode between a pause/stop and a start/resume.
 * One Timer runs both the per-second check and a 30-minute inactivity task, and flags such as
 * mode, userActive and allowPositionUpdates are read and written from lifecycle calls, that timer
 * thread and the orientation executor.
 */
package com.melvolor.sdk.internal.positioning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.IPositioningModule;
import com.melvolor.sdk.internal.events.OnLocationEnableEvent;
import com.melvolor.sdk.internal.events.ShowFinishDialogCheck;
import com.melvolor.sdk.internal.events.ShowHideMyLocationButtonEvent;
import com.melvolor.sdk.internal.events.SwitchToGPSModeEvent;
import com.melvolor.sdk.internal.services.AppFocusService;
import com.melvolor.sdk.internal.services.WifiUpdateService;
import com.melvolor.sdk.internal.ui.fragments.BasePathFragment;
import com.melvolor.sdk.internal.ui.fragments.GetDirectionsFragment;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.location.DeviceOrientationListener;
import com.google.android.gms.location.DeviceOrientationRequest;
import com.google.android.gms.location.FusedOrientationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This is module allows switch between outdoor and indoor positioning modes
 */
public class PositioningModule extends Observable implements IPositioningModule, Observer {

    /**
     * Set to true by onResume and to false by onPause, but only while location permission is
     * granted; without permission it keeps its last value.
     */
    public static boolean isResumed = false;
    //todo move this constants to enum
    private static final String LAST_BT_LATITUDE = "last_bt_latitude";
    private static final String LAST_BT_LONGITUDE = "last_bt_longitude";
    /**
     * The GPS keys are written on every outdoor update in update() and read back by the
     * constructor and repeatCreating, so a last position exists before the first fresh fix.
     */
    private static final String LAST_GPS_LATITUDE = "last_gps_latitude";
    private static final String LAST_GPS_LONGITUDE = "last_gps_longitude";

    /**
     * 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes. It serves as the delay and period of
     * MelvolorTimerTask and as the age of the last movement after which a background user counts
     * as inactive.
     */
    private static final long MOVEMENT_THRESHOLD = 1000 * 60 * 30;

    /**
     * Created lazily by get() and never replaced; the static onLocationEnableEvent reads it
     * directly, so get() must have run first.
     */
    private static PositioningModule INSTANCE;
    private static final Object lock = new Object();
    private static final double DEFAULT_RADIUS = 200;

    /**
     * Stops onStart from scheduling a second inactivity task; MelvolorTimerTask clears it when it
     * cancels itself, so a later onStart or movement schedules a new one.
     */
    private boolean taskStarted;
    /**
     * This timer runs nothing itself; being non-null only tells restartMode that the per-second
     * task is already scheduled, so repeatCreating adds no second one.
     */
    private Timer restartTimer;
    /**
     * Single timer thread shared by the per-second check and the inactivity task, so their runs
     * never overlap each other.
     */
    private final Timer timer = new Timer();

    /**
     * Set by init only after the bus registrations succeed under location permission;
     * onLocationEnableEvent clears it so init registers again.
     */
    private boolean initialized;
    private Context context;
    private final SharedPreferences preferences;

    private IndoorModule indoorModule;
    private long lastShake;
    private OutdoorModule outdoorModule;
    private WirelessModule wifiModule;
    private SensorsModule sensorsModule;
    private BluetoothModule bluetoothModule;

    private InertialAlgorithm improverPositioning;

    private LocationManager locationManager;

    /**
     * 0 means outdoor and 1 means indoor; it starts at 0, and any other value makes getPosition
     * and getCurrentPosition return null.
     */
    private int mode;
    /**
     * Decremented each second while mode is 1 and updates are allowed. Starting from 5 it goes 4,
     * 3, 2, 1, 0, -1, so the sixth tick first posts SwitchToGPSModeEvent, and every later tick
     * posts it again until resetIndoorToGPSCountdown sets it back to 5.
     */
    private int isNeedToChangeMode = 5; // countdown before switching to outdoor mode
    /**
     * Starting from 5, six ticks bring it to -1 and the seventh tick runs the indoor check and
     * resets it, so the check runs once every seven ticks.
     */
    private int isNeedToCheckIndoor = 5; // countdown before re-checking indoor scanning
    private boolean isFirstLoad = true;

    private MelvolorTimerTask timerTask;
    /**
     * Zero until the first movement event; MelvolorTimerTask does nothing while it is zero.
     */
    private long lastMoved;

    /**
     * State of the shake filter in update(): the last accelerometer sample, the filtered change in
     * magnitude, and the current and previous magnitudes in m/s².
     */
    private float[] mGravity;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;

    /**
     * Heading in degrees from the orientation listener, written on that listener's executor thread
     * and read by getRotation.
     */
    private float rotation = 0;
    private boolean isDestinationPopupShown = false;
    private boolean isUserOnLastPathFrame;

    /**
     * Gates forwarding positions to MainDeepZoomListener and the countdowns in the per-second
     * task; onPause sets it to false under permission and onResume always sets it to true.
     */
    private boolean allowPositionUpdates = true;

    private LatLng inertialCoordinates;
    private LatLng gpsCoordinates;
    private LatLng btCoordinates;

    /**
     * Starts true; updateUserActivity flips it. While false, onStart skips the outdoor request and
     * the timer, and onStop stops the outdoor module instead of slowing it.
     */
    private boolean userActive = true;
    /**
     * True when Bluetooth or location is usable. The constructor tests both location providers,
     * while the per-second task tests BLE support plus Bluetooth, or GPS alone, and posts a button
     * event on each change.
     */
    private boolean permissionsEnabled;

    private BasePathFragment.IndoorData indoorData;
    private BasePathFragment.OutdoorData outdoorData;
    private GetDirectionsFragment getDirectionsFragment;
    private boolean isOutdoorMode;
    private boolean isOutdoorPathMode;
    private boolean isPathDrawn;
    private boolean isShowNewDirection;

    /**
     * Constructs the singleton once through get(). It needs CApplication.instance() to be ready,
     * since context and preferences come from it. Location-dependent wiring happens only when
     * permission is already granted; repeatCreating repeats that part later.
     */
    private PositioningModule() {

        // context is assigned inside the argument so it is set before isBLESupported and the
        // permission checks below use it.
        preferences = PreferenceManager.getDefaultSharedPreferences(context = CApplication.instance());

        indoorModule = new IndoorModule();
        lastShake = System.currentTimeMillis();
        outdoorModule = OutdoorModule.get();
        wifiModule = WirelessModule.get();
        sensorsModule = SensorsModule.get();
        improverPositioning = InertialAlgorithm.get();

        // bluetoothModule stays null without BLE; code that reaches it directly, such as onResume
        // and the per-second task, first checks isBLESupported.
        if (isBLESupported(context)) {
            bluetoothModule = new BluetoothModule();
        }

        // Without permission, outdoor updates are not observed, the per-second task is not
        // scheduled and locationManager stays null, so onProvidersChanged returns early until
        // repeatCreating runs.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            outdoorModule.addObserver(this);
            restartMode();
            locationManager = outdoorModule.getLocationManager();
        }

        indoorModule.addObserver(this);
        wifiModule.addObserver(this);
        sensorsModule.addObserver(this);
        improverPositioning.addObserver(this);

        // Every change to the location providers in system settings reaches onProvidersChanged; no
        // reference to the receiver is kept.
        BroadcastReceiver gpsLocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onProvidersChanged();
            }

        };
        context.registerReceiver(gpsLocationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        // last known coordinates
        float gpsLatitude = preferences.getFloat(LAST_GPS_LATITUDE, Float.MAX_VALUE);
        float gpsLongitude = preferences.getFloat(LAST_GPS_LONGITUDE, Float.MAX_VALUE);

        // Float.MAX_VALUE is the default meaning "not stored"; a position is restored only when
        // both coordinates were saved.
        if (Float.compare(gpsLatitude, Float.MAX_VALUE) != 0 && Float.compare(gpsLongitude, Float.MAX_VALUE) != 0) {
            gpsCoordinates = new LatLng(gpsLatitude, gpsLongitude);
        }

//        sensors
        mAccel = 0.00f;
        // Both magnitudes start at Earth gravity, about 9.81 m/s², so a first sample taken at rest
        // gives a delta near zero rather than a false shake.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        // permissions
        if (PermissionsUtils.isLocationPermissionsGranted(context)){
            // Permission is marked disabled only when Bluetooth is off and at least one of the GPS
            // and network providers is off, because isLocationEnabled requires both.
            boolean isThereBLESensors = isBluetoothEnabled(context);
            boolean isLocationEnabled = isLocationEnabled(context);
            if (!isThereBLESensors && !isLocationEnabled){
                setPermissionsEnabled(false);
            } else {
                setPermissionsEnabled(true);
            }
        }

        // rotation
        mOrientationRequest = new DeviceOrientationRequest.Builder(ORIENTATION_SAMPLING_PERIOD_US).build();
        // Orientation callbacks run on this single background thread, so rotation is written and
        // observers are notified off the main thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // Create a callback that will be notified of orientation changes.
        DeviceOrientationListener orientationListener =
                orientation -> {

                    rotation = orientation.getHeadingDegrees();

                    setChanged();
                    // Observers of this module receive 1 for a heading change and 0 for a position
                    // or mode change (see update and restart).
                    notifyObservers(1);
                };
        // Start listening for orientation updates.
        mFusedOrientationProviderClient = LocationServices.getFusedOrientationProviderClient(CApplication.instance().getApplicationContext());
        mFusedOrientationProviderClient.requestOrientationUpdates(
                mOrientationRequest,
                executor,
                orientationListener);
    }

    /**
     * Double-checked locking: the unsynchronized read serves the common case, and the second read
     * under lock keeps two threads from both constructing.
     */
    public static PositioningModule get() {

        PositioningModule localInstance = INSTANCE;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = INSTANCE;
                if (localInstance == null) {
                    INSTANCE = localInstance = new PositioningModule();
                }
            }
        }
        return localInstance;
    }

    /**
     * Static alias that returns the same singleton as get().
     */
    public static PositioningModule PositioningModule() {
        return get();
    }

    public void repeatCreating(){
        // Reruns the constructor setup on the existing instance and keeps its preferences.
        // Observable ignores an observer it already holds, but the new IndoorModule is observed
        // afresh. The provider receiver registered by the constructor stays the only one.
        this.context = CApplication.instance();

        indoorModule = new IndoorModule();
        lastShake = System.currentTimeMillis();
        outdoorModule = OutdoorModule.get();
        wifiModule = WirelessModule.get();
        sensorsModule = SensorsModule.get();
        improverPositioning = InertialAlgorithm.get();

        // An existing Bluetooth module is kept, so notification observers already added through
        // addBluetoothEventsObserver stay attached.
        if (bluetoothModule == null && isBLESupported(context)) {
            bluetoothModule = new BluetoothModule();
        }

        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            outdoorModule.addObserver(this);
            // If permission was missing at construction, this is the first call and schedules the
            // per-second task; otherwise restartTimer already exists and nothing new is scheduled.
            restartMode();
            locationManager = outdoorModule.getLocationManager();
        }

        indoorModule.addObserver(this);
        wifiModule.addObserver(this);
        sensorsModule.addObserver(this);
        improverPositioning.addObserver(this);

        // last known coordinates
        float gpsLatitude = preferences.getFloat(LAST_GPS_LATITUDE, Float.MAX_VALUE);
        float gpsLongitude = preferences.getFloat(LAST_GPS_LONGITUDE, Float.MAX_VALUE);

        if (Float.compare(gpsLatitude, Float.MAX_VALUE) != 0 && Float.compare(gpsLongitude, Float.MAX_VALUE) != 0) {
            gpsCoordinates = new LatLng(gpsLatitude, gpsLongitude);
        }

//        sensors
        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        // permissions
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            boolean isThereBLESensors = isBluetoothEnabled(context);
            boolean isLocationEnabled = isLocationEnabled(context);
            if (!isThereBLESensors && !isLocationEnabled) {
                setPermissionsEnabled(false);
            } else {
                setPermissionsEnabled(true);
            }
        }
    }

    /**
     * With both providers off, outdoor updates stop. Otherwise updateUserActivity(true) restarts
     * things itself when the user was inactive; when it returns false the user was already active,
     * so the restart is done here under the same logged-in and foreground conditions.
     */
    private void onProvidersChanged() {
        boolean gpsEnabled = false;
        boolean networkEnabled = false;
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } else {
            return;
        }
        if (!gpsEnabled && !networkEnabled) {
            outdoorModule.stop();
        } else if (!updateUserActivity(true)) {
            if (CUser.current() != null && userActive && AppFocusService.isForeground()) {
                onStart();
                onResume();
            }
        }
    }

    @Override
    public boolean isBLESupported(final Context context) {
        return BluetoothModule.isBLESupported(context);
    }

    @Override
    public boolean isBluetoothEnabled(final Context context) {
        return BluetoothModule.isBluetoothEnabled(context);
    }

    public boolean isWifiEnabled() {
        return wifiModule.isWifiEnabled();
    }


    /**
     * Only this method can enable PositioningModule features.
     * Initialize component
     */
    public synchronized void init() throws IllegalStateException {
        // Calls are idempotent once initialized is true. Without permission nothing is registered
        // and the flag stays false, so a later call can still succeed.
        if (initialized) {
            return;
        }

        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            // Registers the waypoint, indoor, outdoor, notification and Wi-Fi modules on the Otto
            // bus so their @Subscribe handlers receive posted events.
            CApplication.BUS.register(WaypointModule.get());

            CApplication.BUS.register(indoorModule);
            CApplication.BUS.register(outdoorModule);
            CApplication.BUS.register(NotificationModule.get());
            CApplication.BUS.register(wifiModule);
            // NotificationModule also observes Bluetooth notification events and outdoor position
            // changes; the Bluetooth part is skipped when no Bluetooth module exists.
            addBluetoothEventsObserver(NotificationModule.get());
            addGpsObserver(NotificationModule.get());
            // Wi-Fi readings at the user's positions go up as fingerprints from here on (a process
            // started in the background may not start services, so it waits for the next init).
            try {
                context.startService(new Intent(context, WifiUpdateService.class));
            } catch (IllegalStateException e) {
                Log.w("PositioningModule", "Wi-Fi upload service not started: " + e.getMessage());
            }

            // Set even when the Wi-Fi service failed to start, so later init calls return at once
            // unless onLocationEnableEvent clears the flag first.
            initialized = true;
        }
    }

    /**
     * Start the sensor when the user logs in
     */
    @Override
    public void onStart() {
        // subscribe() returns the indoor module, so start() runs on it. Adding this observer again
        // restores it after onStop removed it, and Observable ignores an observer it already
        // holds.
        if (PermissionsUtils.isLocationPermissionsGranted(context)){
        indoorModule.subscribe().start();
        indoorModule.addObserver(this);


        if (userActive && CUser.current() != null) {
            // Foreground requests: high accuracy, at most every 3 s and normally every 5 s; onStop
            // relaxes them to 10 s and 30 s.
            outdoorModule.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setFastestInterval(3 * 1000L).setInterval(5 * 1000L).applyLocationRequestChanges();

            // The first inactivity check fires 30 minutes after start and then every 30 minutes.
            if (!taskStarted) {
                taskStarted = true;
                this.timer.schedule(this.timerTask = new MelvolorTimerTask(), MOVEMENT_THRESHOLD, MOVEMENT_THRESHOLD);
            }
        }}
    }

    /**
     * Stop the sensor when the user logs out.
     */
    @Override
    public void onStop() {
        // Indoor scanning is torn down only in indoor mode, which is why restart calls onStop
        // before changing mode. An active, logged-in user keeps slower outdoor updates; otherwise
        // outdoor updates stop.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            if (mode == 1) {
                indoorModule.unsubscribe().deleteObserver(this);
                indoorModule.stop();
            }

            if (userActive && CUser.current() != null) {
                outdoorModule.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setFastestInterval(10 * 1000L).setInterval(30 * 1000L).applyLocationRequestChanges();
            } else {
                outdoorModule.stop();
            }
        }
    }


    /**
     * This method makes force stop of PositioningModule
     */
    @Override
    public void forceStop() {
        // onStop may leave outdoor updates running at the slower rate; the extra stop ends them
        // whatever the user state.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            onStop();
            outdoorModule.stop();
        }
    }

    /**
     * Resume activity
     */
    public void onResume() {
        // Sensors resume even without location permission; only the Bluetooth path below needs it.
        sensorsModule.onResume();
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            isResumed = true;
            if (isBLESupported(context)) {

                indoorModule.subscribe();
                indoorModule.start();

                CApplication.BUS.register(indoorModule);
                // Todo Movement detection - full resume of Bluetooth service
                bluetoothModule.setScanRate(-1);
                new Handler(Looper.getMainLooper()).postDelayed(() -> bluetoothModule.setScanRate(2), 2000);
            }

        }
        // Set even without permission, so the map listener can receive positions again.
        allowPositionUpdates = true;
    }

    @Subscribe
    public void onLocationEnableEvent(OnLocationEnableEvent onLocationEnableEvent) {

        if (onLocationEnableEvent.isEnable()) {
            // Sets the singleton up again in place. Clearing initialized makes init()
            // register the modules on the bus again.
            PositioningModule.get().repeatCreating();
            PositioningModule.INSTANCE.initialized = false;
            PositioningModule.INSTANCE.init();
            // After the modules are rebuilt and registered, onStart subscribes indoor scanning and
            // applies the foreground GPS request to the refreshed modules.
            PositioningModule.INSTANCE.onStart();
        }
    }

    /**
     * Same rebuild as the bus handler, but static. It reads INSTANCE directly, so it fails if
     * get() has never run, and it also redraws the user marker and marks the next load as first.
     */
    public static void onLocationEnableEvent(boolean isEnable) {
        if (isEnable) {
            PositioningModule.INSTANCE.repeatCreating();
            PositioningModule.INSTANCE.initialized = false;
            PositioningModule.INSTANCE.init();
            PositioningModule.INSTANCE.onStart();
            if (MainDeepZoomListener.get()!= null){
                MainDeepZoomListener.get().createUserMarker(get().getPosition(), get().getRotation());
            }
            PositioningModule.INSTANCE.setFirstLoad(true);

        }
    }

    /**
     * Pause activity
     */
    public void onPause() {
        // Sensors pause regardless of permission. With permission, forwarding stops and indoor
        // scanning stops, but the indoor module stays subscribed.
        sensorsModule.onPause();
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            isResumed = false;
            allowPositionUpdates = false;

            if (isBLESupported(context)) {
                indoorModule.stop();


            }
        }
    }

    /**
     * Include indoor part
     */
    public void startIndoor() {
        // Sensors resume under permission, but indoor subscription needs BLE and a selected
        // building; otherwise nothing else changes.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            sensorsModule.onResume();
            if (isBLESupported(context) && CApplication.state().selectedBuilding() != null) {
                indoorModule.subscribe();
            }
        }
    }

    /**
     * Exclude indoor part
     */
    public void stopIndoor() {
        // Mirror of startIndoor: sensors pause, and indoor unsubscribes only when BLE is supported
        // and a building is selected.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            sensorsModule.onPause();
            if (isBLESupported(context) && CApplication.state().selectedBuilding() != null) {
                indoorModule.unsubscribe();
            }
        }
    }

    /**
     * Check is indoor module Enabled
     * @return true / false
     */
    public boolean checkIndoorSubscribe(){
        if (indoorModule != null) {
            return indoorModule.isSubscribed();
        }else{
            return false;
        }
    }

    // ==============================  Implemented functionality for IPositioningModule =========================

    /**
     * Returns current coordinates (Indoor, outdoor) that we use for other tools
     * Prioritizing of position:
     * INDOOR: bluetooth -> gps (if fails)
     * OUTDOOR: gps
     *
     * @return current position coordinates (LatLng object)
     */
    @Override
    synchronized public LatLng getPosition() {
        // In outdoor mode this returns the last GPS fix, which may be the one restored from
        // preferences at startup. In indoor mode it prefers Bluetooth and falls back to GPS while
        // no Bluetooth fix exists.
        if (mode == 0) {
            return gpsCoordinates;
        } else if (mode == 1) {

            return (btCoordinates != null) ? btCoordinates : gpsCoordinates;
        }
        return null;
    }

    /**
     * Asks the modules for fresh values instead of the cached coordinates, falling back to the
     * outdoor module only when no indoor module exists.
     */
    public LatLng getCurrentPosition() {
        if (mode == 0) {
            return outdoorModule.getLastKnowLocation();
        } else if (mode == 1) {
            return indoorModule != null ? indoorModule.getActualPosition() : outdoorModule.getLastKnowLocation();
        }
        return null;
    }

    public Context getContext() {
        return this.context;
    }

    //todo getRotation check for failed messages

    /**
     * Returns user's location rotation : it is means clockwise angle from the north
     *
     * @return rotation
     */
    @Override
    public float getRotation() {
        return rotation;
    }

    /**
     * Returns path from user current location to destination for indoor
     *
     * @param endCoordinates coordinates of the destination position
     * @return path
     */
    public List<LatLng> getDirectionPath(LatLng endCoordinates) {
        // Outside indoor mode with inertial positioning enabled, the path starts at the last
        // inertial fix. In indoor mode it needs a Bluetooth fix and starts at the indoor algorithm
        // position. Any other case, for example mode 0 with inertial disabled, gives null.
        if (mode != 1 && AlgorithmSettingsManager.get().global().isInertialEnabled()) {
            return indoorModule.getDirectionPath(endCoordinates, inertialCoordinates);
        }

        return (btCoordinates != null && mode == 1) ? indoorModule.getDirectionPath(endCoordinates, getAlgorithmPosition()) : null;
    }

    /**
     * Sets current positioning mode (0 - outdoor, 1 - indoor).
     *
     * @param mode mode for sensor
     */
    public PositioningModule setMode(int mode) throws UnsupportedOperationException {

        // Requesting the current mode is a no-op, so no restart or notification happens.
        if (this.mode == mode) return this;

        // Only a switch into indoor mode needs BLE; leaving it never throws.
        if (this.mode != 1 && mode == 1 && !BluetoothModule.isBLESupported(context))
            throw new UnsupportedOperationException("BLE not supported");

        return restart(mode);
    }

    /**
     * Sets the mode directly, without BLE check, restart or observer notification.
     */
    public void setPositioningMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Set route list
     *
     * @param list of point
     * @return current instance
     */
    public PositioningModule setListOfWaypointPositionsOnRoute
    (List<LatLng> list) {
        // Both modules get the same list; either one is skipped if absent.
        if (indoorModule != null) {
            indoorModule.setListOfWaypointPositionsOnRoute(list);
        }

        if (outdoorModule != null) {
            outdoorModule.setListOfWaypointPositionsOnRoute(list);
        }

        return this;
    }



    /**
     * Checks whether the indoor module is active.
     *
     * @return true if the indoor module exists and is active, false otherwise.
     */
    @Override
    public boolean isIndoorModuleActive() {
        if (indoorModule != null) {
            return indoorModule.isActive();
        }
        return false;
    }

    /**
     * Returns whether the flag changed. A change to active restarts positioning only for a
     * logged-in user in the foreground; a change to inactive just sets the flag, which onStart and
     * onStop consult later.
     */
    private boolean updateUserActivity(boolean active) {
        if (this.userActive == active) {
            return false;
        }

        this.userActive = active;

        if (CUser.current() != null && userActive && AppFocusService.isForeground()) {
            this.onStart();
            this.onResume();
        }

        return true;
    }

    // ===================================== Observer part ===================================

    /**
     * Returns last known Location
     *
     * @param provider the name of the provider.
     *
     * @return a Location object or null
     */
    public Location getLastKnownLocation(String provider) {
        if (outdoorModule != null) {
            return outdoorModule.getLastKnownLocation(provider);
        }
        return null;
    }

    // todo check
    /**
     * Method is used to catch inner observers state changes
     *
     * @param o   required parameter
     * @param obj required parameter
     */
    @Override
    public void update(Observable o, Object obj) {

        // OutdoorModule notifications replace the GPS position and save it as floats; a float
        // keeps about seven significant digits, so stored degrees lose detail below roughly a
        // metre.
        if (o instanceof OutdoorModule) {
            gpsCoordinates = ((OutdoorModule) o).getPosition();

            preferences.edit().putFloat(LAST_GPS_LATITUDE, (float) gpsCoordinates.latitude).putFloat(LAST_GPS_LONGITUDE, (float) gpsCoordinates.longitude).apply();

            // The finish-dialog check runs here only in outdoor mode; the indoor branch below
            // posts it in any mode.
            if (isUserOnLastPathFrame && !isDestinationPopupShown && mode == 0) {
                CApplication.BUS.post(new ShowFinishDialogCheck());
            }

            // The change is marked but notifyObservers is not called here; the map listener is
            // updated directly, and only while updates are allowed and the mode is outdoor.
            setChanged();
            if (allowPositionUpdates && mode == 0 && MainDeepZoomListener.get() != null) {
                MainDeepZoomListener.get().update(this, 0);
            }

        } else if (o instanceof IndoorModule) {

            // Bluetooth positions are stored and forwarded to the map in either mode, so the map
            // can follow indoor fixes while in outdoor mode.
            btCoordinates = ((IndoorModule) o).getActualPosition();


            setChanged();
            if (isUserOnLastPathFrame && !isDestinationPopupShown ) {
                CApplication.BUS.post(new ShowFinishDialogCheck());
            }

            if (allowPositionUpdates && MainDeepZoomListener.get() != null) {
                MainDeepZoomListener.get().update(this, 0);
            }

        } else if (o instanceof SensorsModule) {
            // The argument must be an Integer event code from SensorsModule; other event codes are
            // ignored.
            int event = (int) obj;
            if (event == SensorsModule.TYPE_MOVEMENT) {
                // movement detected
                lastMoved = System.currentTimeMillis();
                // Each movement cancels and reschedules the inactivity task, so its first check
                // comes 30 minutes after the latest movement.
                if (timerTask != null) timerTask.cancel();
                this.timer.purge();
                this.timer.schedule(this.timerTask = new MelvolorTimerTask(), MOVEMENT_THRESHOLD, MOVEMENT_THRESHOLD);
                taskStarted = true;
                updateUserActivity(true);
            } else if (event == SensorsModule.TYPE_ACCELEROMETER) {
                // accelerometer data
                mGravity = ((SensorsModule) o).getAccelerometerSet();
                float x = mGravity[0];
                float y = mGravity[1];
                float z = mGravity[2];
                mAccelLast = mAccelCurrent;
                // Low-cut filter example: at rest the magnitude stays near 9.8 and mAccel near 0;
                // a jump to 11.5 gives a delta of 1.7, so mAccel goes from 0 to 1.7, above 1.2,
                // and counts as a shake. A return to 9.8 then gives 0.9 × 1.7 − 1.7 ≈ −0.17.
                mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
                float delta = mAccelCurrent - mAccelLast;
                mAccel = mAccel * 0.9f + delta; // perform low-cut filter
                if (mAccel > 1.2) {
                    lastShake = System.currentTimeMillis();
                    // device was shaked
                }
            }
        } else if (o instanceof InertialAlgorithm) {
            // Inertial fixes are the only position source that notifies this module's own
            // observers, with argument 0.
            inertialCoordinates = ((InertialAlgorithm) o).getPosition();
            setChanged();
            notifyObservers(0);
        }
    }

     /**
      * Restores the countdown and forces indoor mode directly, without restart or notification.
      */
     public synchronized void resetIndoorToGPSCountdown() {
        this.isNeedToChangeMode = 5;
        mode  = 1;
    }

    @Override
    public CFloor getPositionFloor() {
        // Falls back to the floor selected in the app state outside indoor mode or when no floor
        // is known yet.
        if ((mode == 1) && (indoorModule != null)
                && (indoorModule.getPositionFloor() != null)) {
            return ((IndoorModule) (indoorModule)).getPositionFloor();
        } else {
            return CApplication.state().selectedFloor();
        }
    }

    public void checkOutdoorPosition() {
        if (isUserOnLastPathFrame && !isDestinationPopupShown && mode == 0) {
            CApplication.BUS.post(new ShowFinishDialogCheck());
        }
    }

    /**
     * Unlike update(), the dialog check here depends on a drawn path rather than on being in the
     * last path frame, and it ignores the mode.
     */
    public void setBtCoordinates(LatLng position) {
        this.btCoordinates = position;
        setChanged();
        if (isPathDrawn && !isDestinationPopupShown) {
            CApplication.BUS.post(new ShowFinishDialogCheck());
        }
        if (allowPositionUpdates && MainDeepZoomListener.get() != null) {
            MainDeepZoomListener.get().update(this, 0);
        }
    }

    /**
     * Returns last time of movement
     *
     * @return time
     */
    public long getLastMoved() {
        long lastMoved = this.lastMoved;

        // negative values are returned as 0
        return (lastMoved + Math.abs(lastMoved)) / 2;
    }

    @Override
    synchronized public LatLng getGpsCoordinates() {
        return gpsCoordinates;
    }

    @Override
    synchronized public LatLng getBluetoothCoordinates() {
        return btCoordinates;
    }

    synchronized public void toggleIndoorPositioning(boolean toggle) {
        // Ignored until addDirectionFragment has supplied a fragment.
        if (getDirectionsFragment != null) {
            getDirectionsFragment.toggleIndoorPositioning(toggle);
        }
    }



    @Override
    public boolean isFastMovement() {
        // Reports false when there is no outdoor module.
        if (outdoorModule != null) {
            return outdoorModule.isFastMovement();
        }
        return false;
    }

    public void addBluetoothEventsObserver(Observer observer) {
        // These calls do nothing on devices without BLE, because no Bluetooth module exists there.
        if (bluetoothModule != null) {
            bluetoothModule.addNotificationObserver(observer);

        }
    }

    public void deleteBluetoothEventsObserver(Observer observer) {
        if (bluetoothModule != null) {
            bluetoothModule.deleteNotificationObserver(observer);
        }
    }


    public void addGpsObserver(Observer observer) {
        if (outdoorModule != null) {
            outdoorModule.addObserver(observer);
        }
    }

    public void deleteGpsObserver(Observer observer) {
        if (outdoorModule != null) {
            outdoorModule.deleteObserver(observer);

        }
    }

    /**
     * A user counts as active exactly when one is logged in.
     */
    public void onCurrentUserChanged() {
        updateUserActivity(CUser.current() != null);
    }

    public void userActive() {
        updateUserActivity(true);
    }

    /**
     * @return true if both gps and network providers are enabled
     */
    @Override
    public boolean isLocationEnabled(Context context) {
        // The location manager is fetched lazily here. The result is true only when both the GPS
        // and network providers are on.
        if (locationManager == null && (outdoorModule != null)) {
            locationManager = outdoorModule.getLocationManager();
        }
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * @return boolean isGPSEnabled
     */
    public boolean isGPSEnabled() {
        // Unlike isLocationEnabled, this does not fetch the location manager, so it stays false
        // until a permission-granted setup has set one.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns null when there is no Wi-Fi module, rather than an empty list.
     */
    public List<CWifiAccessPoint> scanWirelesses() {
        if (wifiModule != null) {
            return wifiModule.scanWirelesses();
        }
        return null;
    }

    public String getWifiSSID() {
        if (wifiModule != null) {
            return wifiModule.getConnectedSSID();
        }
        return null;
    }

    public void setOutdoorMode(boolean bool) {
        this.isOutdoorMode = bool;
    }

    public void setIndoorData(BasePathFragment.IndoorData data) {
        this.indoorData = data;
    }

    public BasePathFragment.IndoorData getIndoorData() {
        return indoorData;
    }

    public void setOutdoorData(BasePathFragment.OutdoorData data) {
        this.outdoorData = data;
    }

    public BasePathFragment.OutdoorData getOutdoorData() {
        return outdoorData;
    }

    public void setOutdoorPathMode(boolean bool) {
        this.isOutdoorPathMode = bool;
    }

    public boolean isOutdoorPathMode() {
        return isOutdoorPathMode;
    }

    public void addDirectionFragment(GetDirectionsFragment getDirectionsFragment) {
        // A null argument is ignored, so the previous fragment stays registered.
        if (getDirectionsFragment != null) {
            this.getDirectionsFragment = getDirectionsFragment;
        }
    }

    /**
     * Flattens the positions of every path frame on the given floor, in route order; it returns an
     * empty list when there is no fragment or route.
     */
    public List<LatLng> getListOfWaypointsOfFloor(long floorId) {
        if (getDirectionsFragment != null) {
            Route rout = getDirectionsFragment.getRoute();
            if (rout != null) {
                List<PathFrame> frames = rout.getRoute(floorId);
                List<LatLng> waypoints = new ArrayList<>();
                for (PathFrame frame : frames) {
                    waypoints.addAll(frame.getPositions());
                }

                return waypoints;
            }
        }

        return Collections.emptyList();
    }

    public void setIsPathDrawn(boolean isDrawn) {
        this.isPathDrawn = isDrawn;
    }

    public boolean isPathDrawn() {
        return this.isPathDrawn;
    }

    public InertialAlgorithm getInertial() {
        return this.improverPositioning;
    }

    public LatLng getAlgorithmPosition() {
        if (indoorModule != null) {
            return indoorModule.getAlgorithmPosition();
        }
        return null;
    }

    public LatLng getNearestPointOnLine() {
        if (outdoorModule != null) {
            return outdoorModule.getNearestPointOnLine();
        }
        return null;
    }

    public boolean isFirstLoad() {
        return isFirstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        isFirstLoad = firstLoad;
    }

    public boolean isUserOnLastPathFrame() {
        return isUserOnLastPathFrame;
    }

    public void setUserOnLastPathFrame(boolean userOnLastPathFrame) {
        this.isUserOnLastPathFrame = userOnLastPathFrame;
    }

    /**
     * Returns the position only when it lies in the floor's outline, else null. Corners are the
     * centre offset by ±half width and ±half height in metres, rotated by the negative floor
     * rotation; since the axis-aligned bounds of those corners are used, a floor turned 45° also
     * accepts points in the triangles beyond its real edges.
     */
    public static LatLng isUserInBuilding() {
        CFloor selectedFloor = PositioningModule.get().getPositionFloor();
        LatLng position = PositioningModule.get().getPosition();
        Log.d("isUserInBuilding", "selectedFloor: " + selectedFloor + " position: " + position);
        if (selectedFloor == null || position == null) return null;

        LatLng topLeftCorner = MapUtils.rotate(MapUtils.addMeters(selectedFloor.getLatitude(), selectedFloor.getLongitude(), -selectedFloor.getWidth() / 2f, selectedFloor.getHeight() / 2f), selectedFloor.getPosition(), -selectedFloor.getRotation());

        LatLng bottomLeftCorner = MapUtils.rotate(MapUtils.addMeters(selectedFloor.getLatitude(), selectedFloor.getLongitude(), -selectedFloor.getWidth() / 2f, -selectedFloor.getHeight() / 2f), selectedFloor.getPosition(), -selectedFloor.getRotation());

        LatLng topRightCorner = MapUtils.rotate(MapUtils.addMeters(selectedFloor.getLatitude(), selectedFloor.getLongitude(), selectedFloor.getWidth() / 2f, selectedFloor.getHeight() / 2f), selectedFloor.getPosition(), -selectedFloor.getRotation());

        LatLng bottomRightCorner = MapUtils.rotate(MapUtils.addMeters(selectedFloor.getLatitude(), selectedFloor.getLongitude(), selectedFloor.getWidth() / 2f, -selectedFloor.getHeight() / 2f), selectedFloor.getPosition(), -selectedFloor.getRotation());

        LatLngBounds bound = new LatLngBounds.Builder().include(topLeftCorner).include(bottomLeftCorner).include(topRightCorner).include(bottomRightCorner).build();

        return bound.contains(position) ? position : null;
    }

    public GetDirectionsFragment getDirectionFragment() {
        return this.getDirectionsFragment;
    }

    public boolean isDestinationPopupShown() {
        return isDestinationPopupShown;
    }

    public void setDestinationPopupShown(boolean destinationPopupShown) {
        isDestinationPopupShown = destinationPopupShown;
    }

    public boolean isAllowPositionUpdates() {
        return allowPositionUpdates;
    }

    public void setAllowPositionUpdates(boolean allowPositionUpdates) {
        this.allowPositionUpdates = allowPositionUpdates;
    }

    public boolean isPermissionsEnabled() {
        return permissionsEnabled;
    }

    public void setPermissionsEnabled(boolean permissionsEnabled) {
        this.permissionsEnabled = permissionsEnabled;
    }

    public boolean isShowNewDirection() {
        return isShowNewDirection;
    }

    public void setShowNewDirection(boolean showNewDirection) {
        isShowNewDirection = showNewDirection;
    }

    public PositioningModule restart(int mode) {
        // Without location permission nothing changes, so the mode stays as it was.
        if (PermissionsUtils.isLocationPermissionsGranted(context)) {
            // Switching to outdoor only records the mode: indoor scanning keeps running and
            // observers are not notified.
            if (mode == 0) {
                this.mode = mode;
                return this;
            }

            // Order matters: onStop reads the old mode to decide whether to tear down indoor
            // scanning, and onStart and onResume then run under the new one.
            this.onPause();
            this.onStop();
            this.mode = mode;
            this.onStart();
            this.onResume();

            setChanged();
            notifyObservers(0);
        }
        return this;
    }

    /**
     * Schedules a periodic check that updates the permission state, counts down
     * the switch to outdoor mode and restarts indoor scanning when needed
     */
    private void restartMode() {
        // Schedules the per-second check at most once.
        if (restartTimer == null) {
            restartTimer = new Timer("restart", true);
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (PermissionsUtils.isLocationPermissionsGranted(context)) {
                        // The location button is hidden when neither usable Bluetooth nor GPS is
                        // available. Events are posted only on a change of state, so one event
                        // goes out per change.
                        if ((!isBLESupported(context) || !isBluetoothEnabled(context)) && !isGPSEnabled()) {
                            if (isPermissionsEnabled()) {
                                setPermissionsEnabled(false);
                                CApplication.BUS.post(new ShowHideMyLocationButtonEvent(false));
                            }
                        } else {
                            if (!isPermissionsEnabled()) {
                                setPermissionsEnabled(true);
                                CApplication.BUS.post(new ShowHideMyLocationButtonEvent(true));
                            }
                        }

                        // Countdowns freeze while the app is paused, because onPause clears
                        // allowPositionUpdates.
                        if (PositioningModule.get().isAllowPositionUpdates()) {

                            if (mode == 1) {
                                isNeedToChangeMode--;
                                if (isNeedToChangeMode < 0) {
                                    CApplication.BUS.post(new SwitchToGPSModeEvent());
                                }
                            }


                            if (isNeedToCheckIndoor < 0) {
                                if (isBLESupported(context) && isBluetoothEnabled(context)) {
                                    // An inactive indoor module has its thread stopped and is
                                    // started again. In outdoor mode with the adapter on, the scan
                                    // rate is set to 2.
                                    if (!indoorModule.isActive()) {
                                        indoorModule.stopThread();
                                        indoorModule.start();
                                    }

                                    if (bluetoothModule.getmBluetoothAdapter() != null && bluetoothModule.getmBluetoothAdapter().isEnabled()) {
                                        if (mode == 0) {
                                            bluetoothModule.setScanRate(2);
                                        }
                                    }
                                }

                                isNeedToCheckIndoor = 5;
                            } else {
                                isNeedToCheckIndoor--;
                            }
                        }
                    }
                }
            };
            // First run after one second, then every 1000 ms on the shared timer thread.
            timer.schedule(task, 1000, 1000);
        }
    }


    /**
     * Periodic inactivity check. It marks the user inactive only when a movement has been seen,
     * the app is not in the foreground and the last movement is over 30 minutes old; for example,
     * 45 minutes after the last movement in the background it cancels itself and clears
     * taskStarted so the next start reschedules it. In the foreground it just waits for the next
     * period.
     */
    private class MelvolorTimerTask extends TimerTask {
        @Override
        public void run() {

            if (lastMoved == 0) {
                return;
            }
            if (!AppFocusService.isForeground() && System.currentTimeMillis() - lastMoved > MOVEMENT_THRESHOLD) {
                updateUserActivity(false);
                this.cancel();
                timer.purge();
                taskStarted = false;
            }
        }

    }

    /**
     * Assigned in the constructor; these fields have no initializers, so their textual position
     * after the constructor does not reset them.
     */
    private DeviceOrientationRequest mOrientationRequest;
    private FusedOrientationProviderClient mFusedOrientationProviderClient;

    // Sampling period of orientation updates in microseconds
    private static final long ORIENTATION_SAMPLING_PERIOD_US = 20000L;





}
