/*
 * Collects Bluetooth LE beacon readings and sensor values, and once per second reports the
 * signed-in user's nearness to a building's adaptive displays to the network. update() receives
 * scan and sensor events: scans passing a signal cutoff go into the shared beacons list, and the
 * latest sensor arrays replace the stored ones. A periodic task finds beacon-equipped buildings
 * near the current position and matches the readings to their beacons. It picks the building
 * holding the closest beacon and pairs each of that building's displays with its nearest beacon.
 * It then posts one NearbyUser report per heard beacon in a pair. onCreate registers the
 * observers, onStartCommand schedules the task, and onDestroy unregisters them and cancels it.
 */
package com.melvolor.sdk.internal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.models.NearbyUser;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.positioning.SensorsModule;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CUser;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A started service that also observes the positioning and sensor modules; all of its work happens
 * on scheduler and background threads, not the main thread.
 */
public class NearbyUsersService extends Service implements Observer {
    /**
     * Cutoff on the absolute RSSI: a reading is kept only if |rssi| is below it, so RSSI -70
     * passes at 75 or 80 but fails at 65. It is static and not final because proximity events
     * rewrite it.
     */
    private static int BEACON_SIGNAL                = 75;
    public static final  long  DELAY                = 1000;
    /**
     * Sent as the TTL value of every report, converted to double.
     */
    private static final int TIME_TO_LIVE_ROW = 7000;
    /**
     * Same radius for the cache lookup and the network query in checkNearbyBuildings; its unit is
     * whatever those calls expect.
     */
    private static final double RADIUS_NEAR_BUILDINGS = 0.1;
    private static final long  PERIOD               = 1000;

    /**
     * Building whose beacon and display lists last came back non-null; its server id decides
     * whether the display pairs are rebuilt on a tick.
     */
    private CBuilding lastBuilding = null;
    /**
     * Set on the first scheduling and never cleared in this class, so later start commands do not
     * schedule a second task.
     */
    private boolean nearbyTaskScheduled = false;
    private ScheduledFuture<?> nearbyTask;
    /**
     * Pairs of each display of lastBuilding with its nearest beacon; kept across ticks and read by
     * the reporting loop.
     */
    private CopyOnWriteArrayList<Pair<CAdaptiveDisplay,CBeacon>> nearViewWithBeacons = new CopyOnWriteArrayList<>();

    /**
     * Written by background runnables started from update() and read and cleared by the periodic
     * task; the copy-on-write list lets those threads add while the tick iterates a snapshot.
     */
    private final CopyOnWriteArrayList<CBeacon> beacons = new CopyOnWriteArrayList<>();

    private SensorsModule sensorsModule;
    /**
     * Latest arrays from SensorsModule, replaced whole on each event; the accelerometer and
     * magnetometer values are copied into every report.
     */
    private float[] accelerometerSet     = new float[3];
    private float[] magnetometerSet   = new float[3];
    private float[] proximitySet   = new float[2];

    /**
     * Returning null means clients cannot bind; the service is driven only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public void onCreate() {
        super.onCreate();

        // Scan events are observed only where BLE is supported, but sensor events always are.
        if (PositioningModule.get().isBLESupported(this)) {
            PositioningModule.get().addBluetoothEventsObserver(this);
        }

        sensorsModule = SensorsModule.get();
        sensorsModule.addObserver(this);
    }

    @Override public void onDestroy() {
        // The modules and the scheduler outlive the service, so they let go of it here.
        PositioningModule.get().deleteBluetoothEventsObserver(this);
        sensorsModule.deleteObserver(this);
        if (nearbyTask != null) nearbyTask.cancel(false);
        super.onDestroy();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // Without BLE the default start mode is returned and the periodic task is never scheduled.
        if (!PositioningModule.get().isBLESupported(this)) {
            return super.onStartCommand(intent, flags, startId);
        }
        checkNearbyUsers();
        // START_STICKY asks the system to recreate the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    private void checkNearbyUsers() {
        if (nearbyTaskScheduled) return;
        nearbyTaskScheduled = true;

        // The first run comes after DELAY and then every PERIOD, 1000 ms each. Only the first
        // accepted start command schedules the periodic task.
        nearbyTask = ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {
            @Override
            public void runImpl() {
                // Any exception in a tick is swallowed and the tick simply ends; the finally block
                // still clears the readings.
                try {

                    CUser user = CUser.current();
                    // Without a current user, BLE support and enablement, and a network
                    // connection, the tick does nothing but clear the readings.
                    if (user != null && PositioningModule.get().isBLESupported(CApplication.instance()) &&
                            PositioningModule.get().isBluetoothEnabled(CApplication.instance()) && NetworkModule.isConnected(getApplicationContext())) {
                        List<CBeacon> nearbyBeacon = null;
                        List<CBuilding> nearbyBuildings = new ArrayList<>();
                        CBuilding nearestBuilding = null;
                        CBeacon strongestBeacon = null;

                        LatLng lastPosition = PositioningModule.get().getPosition();

                        // When this is skipped, nearbyBeacon stays null, so the reporting loop
                        // below does not run either.
                        if (!beacons.isEmpty() && lastPosition != null) {
                            LongSparseArray<CBuilding> loadedBuildings = checkNearbyBuildings(lastPosition, RADIUS_NEAR_BUILDINGS);
                            if (loadedBuildings != null && loadedBuildings.size() != 0) {
                                for (int i = 0; i < loadedBuildings.size(); i++) {
                                    CBuilding building = loadedBuildings.valueAt(i);
                                    // Only buildings that have beacons can match scans, so the
                                    // others are dropped here.
                                    if (building.hasBeacons()) nearbyBuildings.add(building);
                                }
                            }

                            if (!nearbyBuildings.isEmpty()) {
                                nearbyBeacon = getKnownBeacons(nearbyBuildings);
                                if (!nearbyBeacon.isEmpty()) {
                                    // getKnownBeacons can return an empty list when no reading
                                    // matches, and getStrongestBeacon needs at least one entry.
                                    strongestBeacon = getStrongestBeacon(nearbyBeacon);
                                }
                            }

                            if (strongestBeacon != null) {

                                // Besides choosing the building, this trims nearbyBeacon in place
                                // to that building's beacons, which limits which beacons get
                                // reported.
                                nearestBuilding = getNearestBuildingByBeacon(strongestBeacon, nearbyBeacon, nearbyBuildings);


                                // Display-to-beacon pairs are rebuilt only when the nearest
                                // building changes or its last load did not complete. Otherwise
                                // the pairs from an earlier tick are reused.
                                if (nearestBuilding != null && (lastBuilding == null || lastBuilding.getServerId() != nearestBuilding.getServerId())) {
                                    nearViewWithBeacons.clear();
                                    List<CBeacon> loadedBeacons = nearestBuilding.getBeacons();
                                    List<CAdaptiveDisplay> loadedAdaptiveDisplays = nearestBuilding.getAdaptiveDisplays();
                                    // Either list being empty triggers a reload through the cache
                                    // or network, then a direct network fetch for each list still
                                    // empty.
                                    if (loadedBeacons.isEmpty() || loadedAdaptiveDisplays.isEmpty()) {
                                        nearestBuilding = loadBuilding(nearestBuilding);
                                        loadedBeacons = nearestBuilding.getBeacons();
                                        if (loadedBeacons.isEmpty()) {
                                            loadedBeacons = NetworkModule.v1().beacons().get(nearestBuilding);
                                        }

                                        loadedAdaptiveDisplays = nearestBuilding.getAdaptiveDisplays();
                                        if (loadedAdaptiveDisplays.isEmpty()) {
                                            loadedAdaptiveDisplays = NetworkModule.v1().adaptiveDisplays().get(nearestBuilding);
                                        }
                                    }

                                    // Non-null lists count as loaded even when empty, so an empty
                                    // result is not retried while the nearest building stays the
                                    // same.
                                    if (loadedBeacons != null && loadedAdaptiveDisplays != null)
                                        lastBuilding = nearestBuilding;
                                    if (loadedBeacons != null && !loadedBeacons.isEmpty() && loadedAdaptiveDisplays != null && !loadedAdaptiveDisplays.isEmpty()) {
                                        for (CAdaptiveDisplay adv : loadedAdaptiveDisplays) {
                                            CBeacon nearest = null;
                                            double dst, min = Double.MAX_VALUE;
                                            // Linear scan for the beacon closest to the display;
                                            // the strict comparison keeps the first of equal
                                            // distances, e.g. distances 12, 5, 5 choose the second
                                            // beacon.
                                            for (CBeacon beacon : loadedBeacons) {
                                                dst = MapUtils.getDistance(beacon.getPosition(), adv.getPosition());
                                                if (min > dst) {
                                                    min = dst;
                                                    nearest = beacon;
                                                }
                                            }

                                            if (nearest != null)
                                                nearViewWithBeacons.add(new Pair<>(adv, nearest));
                                        }
                                    }
                                }
                            }
                        }
                        // A pair is reported once for each entry in nearbyBeacon with the same
                        // server id, so a beacon scanned several times this tick sends several
                        // reports.
                        if (!nearViewWithBeacons.isEmpty() && nearbyBeacon != null)
                            for (Pair<CAdaptiveDisplay, CBeacon> pair : nearViewWithBeacons) {
                                for (CBeacon beacon : nearbyBeacon) {
                                    if (pair.second.getServerId() == beacon.getServerId()) {
                                        NearbyUser data = getNearbyUser(user, beacon, nearestBuilding, pair.first);
                                        // Sent one by one on the scheduler thread, so slow calls
                                        // delay the next tick's work.
                                        NetworkModule.v1().buildings().updateNearby(data);
                                    }
                                }

                            }
                    }



                } catch (Exception ignored) {

                } finally {
                    // Scans are consumed every tick, so each pass only sees readings from the
                    // last period.
                    beacons.clear();
                }
            }
        }, DELAY, PERIOD, TimeUnit.MILLISECONDS);

    }

    /**
     * Asks the cache to load the building's beacons and displays, then reloads the building from
     * local storage by server id. It falls back to a network fetch when that reload gives null or
     * either list is empty.
     */
    private CBuilding loadBuilding(CBuilding nearestBuilding) {
        CacheModule.checkAndLoadBeacons(nearestBuilding);
        CacheModule.checkAndLoadAdaptiveDisplays(nearestBuilding);
        CBuilding cBuilding = CBuilding.load(nearestBuilding.getServerId());
        if (cBuilding == null || cBuilding.getBeacons().isEmpty() || cBuilding.getAdaptiveDisplays().isEmpty()) {
            return NetworkModule.v1().buildings().getById(nearestBuilding.getServerId(), false);
        }
        return cBuilding;
    }

    /**
     * The network is used only when the cache returns null; an empty cached result is returned as
     * is.
     */
    private LongSparseArray<CBuilding> checkNearbyBuildings(LatLng lastPosition, double radius) {
        LongSparseArray<CBuilding> loadedBuildings = CacheModule.loadFromCache(lastPosition, radius);
        if (loadedBuildings == null) {
            return NetworkModule.v1().buildings().get(lastPosition,  radius, false);
        }
        return loadedBuildings;
    }

    /**
     * Every building containing the given beacon is visited, and the last one wins. Each hit also
     * removes from nearbyBeacon the beacons that building lacks, so after several hits the list
     * keeps only beacons common to all of them.
     */
    private CBuilding getNearestBuildingByBeacon(CBeacon beacon, List<CBeacon> nearbyBeacon, List<CBuilding> nearbyBuildings) {
        CBuilding nearestBuilding = null;
        for (CBuilding building : nearbyBuildings) {
            if (building.isContainsBeacon(beacon)) {
                for (Iterator<CBeacon> iterator = nearbyBeacon.iterator(); iterator.hasNext();) {
                    CBeacon tempBeacon = iterator.next();
                    if (!building.isContainsBeacon(tempBeacon)) iterator.remove();
                }
                nearestBuilding = building;
            }
        }
        return nearestBuilding;
    }

    /**
     * Requires a non-empty list because of get(0); picks the smallest calculateDistance, and ties
     * keep the earlier entry.
     */
    private CBeacon getStrongestBeacon(List<CBeacon> nearby) {
        CBeacon strongestBeacon = nearby.get(0);
        for (CBeacon beacon : nearby) {
            if (beacon.calculateDistance() < strongestBeacon.calculateDistance()) {
                strongestBeacon = beacon;
            }
        }
        return strongestBeacon;
    }

    /**
     * Matches the building's beacons against this tick's readings by unique combination string.
     * Because the RSSI is written onto the building's own beacon object, repeated entries share
     * one object and all show the last matched reading.
     */
    private List<CBeacon> getKnownBeacons(List<CBuilding> nearbyBuildings) {
        List<CBeacon> nearby = new ArrayList<>();

        for (CBuilding building : nearbyBuildings) {
            List<CBeacon> loadedBeacons = building.getBeacons();
            for (CBeacon beacon : loadedBeacons) {
                for (CBeacon testBeacon : beacons) {
                    // The cutoff is checked again because a proximity event may change it between
                    // scan and tick. The building's copy of the beacon is added with the reading,
                    // once per matching scan reading, so repeated scans of one beacon yield
                    // repeated entries.
                    if (TextUtils.equals(beacon.getUniqueCombination(), testBeacon.getUniqueCombination()) && Math.abs(testBeacon.getRssi()) < BEACON_SIGNAL) {
                        beacon.setRssi(testBeacon.getRssi());
                        nearby.add(beacon);
                    }
                }
            }
        }

        return nearby;
    }

    /**
     * Builds one report from the current user, the heard beacon, the building and the paired
     * display; many fields are sent as fixed zeros or empty strings.
     */
    private NearbyUser getNearbyUser(CUser user, CBeacon nearebyBeacon, CBuilding nearestBuilding, CAdaptiveDisplay nearViewBeacon) {
        NearbyUser data = new NearbyUser();
        data.setImageId(nearestBuilding.getServerId());
        data.setAssociatedAdaptivedisplayId(nearViewBeacon.getServerId());
        data.setNearviewLat(nearViewBeacon.getPosition().latitude);
        data.setNearviewLng(nearViewBeacon.getPosition().longitude);
        data.setAssociatedBeaconId(nearebyBeacon.getServerId());
        data.setBeaconUuid(nearebyBeacon.getUuid());
        data.setBeaconMac(nearebyBeacon.getMacAddress());
        data.setRssi(nearebyBeacon.getRssi());
        data.setBeaconMajorvalue(String.valueOf(nearebyBeacon.getMajorValue()));
        data.setBeaconMinorvalue(String.valueOf(nearebyBeacon.getMinorValue()));
        data.setRecentproductsearchesCsv("");
        data.setTtlInMs((double)TIME_TO_LIVE_ROW);
        data.setMagneticfieldAggregate(0.0);
        // The arrays hold whatever the last sensor event delivered, or zeros if none arrived yet.
        if (magnetometerSet != null) {
            data.setMagneticfieldx(magnetometerSet[0]);
            data.setMagneticfieldy(magnetometerSet[1]);
            data.setMagneticfieldz(magnetometerSet[2]);
        }
        data.setStepcount(0.0);
        if (accelerometerSet != null) {
            data.setAccelx(accelerometerSet[0]);
            data.setAccely(accelerometerSet[1]);
            data.setAccelz(accelerometerSet[2]);
        }
        data.setOrientAzimuth(0.0);
        data.setOrientPitch(0.0);
        data.setOrientRoll(0.0);
        data.setUserId(user.getServerId());
        data.setFirstName(user.getFirstName());
        data.setLastName(user.getLastName());
        data.setEmailAddress(user.getEmail());
        data.setImageUrl(user.getAvatar());
        data.setWifiAddress(Utils.getWifiAddresses(true, false));
        data.setDeviceToken(user.getDeviceToken());
        data.setUsername(user.getUsername());
        data.setDeviceType(0);
        data.setFacebookId(user.getFacebookId());
        data.setFbAbout(data.getFbQuotes());
        data.setFbBio(data.getFbAbout());
        data.setFbBirthday(user.getBirthDay());
        // Gender values outside the three handled cases leave the gender field unset.
        switch(user.getGender()) {
            case CUser.GENDER_UNKNOWN: data.setFbGender(""); break;
            case CUser.GENDER_MALE: data.setFbGender("Male"); break;
            case CUser.GENDER_FEMALE: data.setFbGender("Female"); break;
        }
        data.setFbLink("");
        data.setFbLocale("");
        data.setFbMiddleName("");
        data.setFbName("");
        data.setFbQuotes("");
        data.setFbNameFormat("");
        data.setFbRelationshipStatus(user.getRelationshipStatus());
        data.setFbWebsite("");
        data.setFbTimezone(0.0d);
        data.setWorkHistory("");
        return data;
    }

    // region Observer
    @Override public void update(Observable observable, Object data) {
        // Sensor events are told apart by the integer type passed as data; any other observable is
        // handled only if it sends a LeScanEvent.
        if (observable instanceof SensorsModule) {
            int event = (int) data;
            // 3 = accelerometer, 4 = magnetometer, 7 = proximity
            if (event == SensorsModule.TYPE_ACCELEROMETER)
                accelerometerSet = ((SensorsModule) observable).getAccelerometerSet();
            else if (event == SensorsModule.TYPE_MAGNETOMETER) {
                magnetometerSet = ((SensorsModule) observable).getMagnetometerSet();
            }
            else if (event == SensorsModule.TYPE_PROXIMITY) {
                proximitySet = ((SensorsModule) observable).getProximitySet();
                // The cutoff becomes 65 when the first proximity value is below the second,
                // otherwise 80. This affects later scans and the recheck in getKnownBeacons.
                if (proximitySet[0] < proximitySet[1]) BEACON_SIGNAL = 65;
                else BEACON_SIGNAL = 80;
            }
        } else if (data instanceof LeScanEvent) {
            LeScanEvent event = (LeScanEvent) data;
            // Scan records that do not parse into a beacon come back null and are dropped.
            final CBeacon beacon = CBeacon.parseIBeaconByteArray(event.getDevice(), event.getRssi(), event.getScanRecord());
            if (beacon != null) {
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // The cutoff is read when the runnable runs, so a proximity change in
                        // between applies to this reading.
                        if (Math.abs(beacon.getRssi()) < BEACON_SIGNAL) beacons.add(beacon);
                    }
                });
            }
        }
    }
    // endregion Observer
}
