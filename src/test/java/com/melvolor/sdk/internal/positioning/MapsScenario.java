package com.melvolor.sdk.internal.positioning;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.LongSparseArray;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.models.CBuilding;
import com.google.android.gms.maps.model.LatLng;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Test side of the maps SDK scenarios: the user grants the map location and Bluetooth access, the
 * map loads the stand-in's campus, and the device's scanner hears beacons of it.
 */
public final class MapsScenario {
    /** The campus beacons (stubs/mapsserver/maps-data.json): major 100, minor 1 on Jacobs' floor 1. */
    static final String UUID = "F7826DA6-4FA2-4E98-8024-BC5B71E0893E";
    static final int MAJOR = 100;
    static final long JACOBS = 30221;
    static final long JACOBS_FLOOR_2 = 30222;
    static final LatLng JACOBS_CENTER = new LatLng(32.879, -117.22468);

    private MapsScenario() {
    }

    /**
     * The app has started the SDK; the user now grants location and Bluetooth access on a device
     * with Bluetooth LE switched on, and the map screen hands that on as it does after the
     * permission request.
     */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        if (CApplication.getInstance() == null) {
            throw new AssertionError("the application did not start the maps SDK");
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
        PositioningModule.onLocationEnableEvent(true);
        return app;
    }

    static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Loads the buildings around the campus (with their floors and beacons) as the map does. */
    @SuppressWarnings("unchecked")
    static LongSparseArray<CBuilding> loadCampus() throws InterruptedException {
        AtomicReference<Object> loaded = new AtomicReference<>();
        CacheModule.loadFromCache(new LatLng(BuildConfig.SDK_BUILDING_LAT, BuildConfig.SDK_BUILDING_LNG), 0.01,
                new Callback<LongSparseArray<CBuilding>>() {
                    @Override
                    public void success(LongSparseArray<CBuilding> data) {
                        loaded.set(data);
                    }

                    @Override
                    public void failure(Throwable error) {
                        loaded.set(error);
                    }
                });
        if (!await(() -> loaded.get() != null, 20000) || !(loaded.get() instanceof LongSparseArray)) {
            throw new AssertionError("the campus did not load: " + loaded.get());
        }
        return (LongSparseArray<CBuilding>) loaded.get();
    }

    /** Plays one iBeacon advertisement (UUID, MAJOR, minor) heard at rssi to every active scan. */
    public static void advertise(int minor, int rssi) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        String hex = UUID.replace("-", "");
        for (int i = 0; i < 16; i++) {
            record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        record[25] = (byte) (MAJOR >> 8);
        record[26] = (byte) MAJOR;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        ScanResult result = new ScanResult(adapter().getRemoteDevice("C4:7C:8D:00:00:0" + minor), scanRecord(record),
                rssi, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private static ScanRecord scanRecord(byte[] bytes) {
        try {
            Method parse = ScanRecord.class.getDeclaredMethod("parseFromBytes", byte[].class);
            return (ScanRecord) parse.invoke(null, (Object) bytes);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits up to timeoutMs of real time for a condition that the SDK's own threads make true,
     * letting the main looper run meanwhile.
     */
    static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        for (long waited = 0; waited < timeoutMs; waited += 50) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }
}
