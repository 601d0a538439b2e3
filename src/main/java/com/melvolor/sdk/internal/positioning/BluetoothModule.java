/*
 * Runs BLE scanning and passes each recognised beacon to observers through a bounded queue. The
 * platform scan callback hands readings to onLeScan, which applies the optional distance
 * threshold, parses the record and enqueues an event. A single reader thread started by the
 * constructor takes the events and notifies observers, so observer code runs off the scan callback
 * thread. scanStarted, scanSetting and the reset timer are shared by start, stop and restart; a
 * restart stops scanning, waits a second and starts again with the last requested mode.
 */
package com.melvolor.sdk.internal.positioning;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.LeScanEvent;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This is a main part of the Melvolor SDK's Indoor Positioning System. It scans for new Bluetooth access points (iBeacons)
 * and when one is found it broadcasts an {@link LeScanEvent} to an Observable.
 * <p/>
 * The scanning can be started with {@link #startScan(int)} and is stopped with {@link #stopScan()}.
 * <p/>
 * The class also implements logic for restarting Bluethooth if scanning is for some reason broke.
 */
@SuppressWarnings("deprecation")
public class BluetoothModule {
    /**
     * Sets the event queue capacity to twice this value; for example, 8 processors give 32 and a
     * capacity of 64 events.
     */
    private static final int THREADS_COUNT = Runtime.getRuntime().availableProcessors() * 4;
    private Thread leScanEventQueueReader;
    private final LeScanObservable leScanObservable = new LeScanObservable();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner scanner;

    /**
     * Only single results that have a negative RSSI and a scan record are forwarded; anything else
     * is ignored.
     */
    ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            if (result.getRssi() < 0 && result.getScanRecord() != null) {
                onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results are not forwarded, so only per-device results reach the queue.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Only the already-started and internal-error codes trigger a restart; other failures
            // are only logged.
            switch (errorCode){
                case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                    Log.e(getClass().getSimpleName(), "onScanFailed with error code SCAN_FAILED_ALREADY_STARTED: Failed to start scan as BLE scan with the same settings is already started by the app.");
                    Log.e(getClass().getSimpleName(), "Attempting to restart Bluetooth.");
                    restartBluetooth();
                    break;
                case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                    Log.e(getClass().getSimpleName(), "onScanFailed with error code SCAN_FAILED_APPLICATION_REGISTRATION_FAILED: Fails to start scan as app cannot be registered.");
                    break;
                case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                    Log.e(getClass().getSimpleName(), "onScanFailed with error code SCAN_FAILED_FEATURE_UNSUPPORTED: Fails to start power optimized scan as this feature is not supported.");
                    break;
                case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                    Log.e(getClass().getSimpleName(), "onScanFailed with error code SCAN_FAILED_ALREADY_STARTED: Fails to start scan due an internal error");
                    Log.e(getClass().getSimpleName(), "Attempting to restart Bluetooth.");
                    restartBluetooth();
                    break;
                default:
                    Log.e(getClass().getSimpleName(),"onScanFailed: Unknown error.");
                    break;
            }
        }
    };


    /**
     * Created on the first successful start and cancelled and cleared in stopScan, so each restart
     * schedules a fresh timer.
     */
    private Timer bluetoothResetTimer = null;

    /**
     * True from just before the platform start call until stopScan. While it is true, startScan
     * only records the requested mode, which takes effect at the next restart.
     */
    private final AtomicBoolean scanStarted = new AtomicBoolean(false);

    /**
     * Holds scanned access point events until the reader thread passes them on to the Observable.
     * If a new access point is found and the queue is full, the oldest one is replaced.
     */
    private final ArrayBlockingQueue<LeScanEvent> leScanEventQueue = new ArrayBlockingQueue<>(THREADS_COUNT * 2);
    /**
     * Last requested scan mode, reused by restartBluetooth.
     */
    private int scanSetting;

    /**
     * Field initializers run before this body, so the receiver registered here is already set. The
     * scanner may stay null here; startBTLEScanning looks it up again.
     */
    BluetoothModule() {
        CApplication.instance().getApplicationContext().registerReceiver(broadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        initThread();

        final BluetoothManager manager = (BluetoothManager) CApplication.instance().getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
            if (mBluetoothAdapter != null) {
                scanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
        }
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context,  Intent intent) {
            final String action = intent.getAction();

            // The ON case always requests low-latency mode, overwriting any earlier scanSetting;
            // intermediate states are only logged.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.i(BluetoothModule.class.getSimpleName(), "Bluetooth state is STATE_OFF");
                        stopScan();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.i(BluetoothModule.class.getSimpleName(), "Bluetooth state is STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.i(BluetoothModule.class.getSimpleName(), "Bluetooth state is STATE_ON");
                        startScan(ScanSettings.SCAN_MODE_LOW_LATENCY);
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.i(BluetoothModule.class.getSimpleName(), "Bluetooth state is STATE_TURNING_ON");
                        break;
                }
            }
        }

    };

    /**
     * Any value other than -1 is used as a ScanSettings scan mode.
     */
    protected synchronized void setScanRate(final int scanRate) throws IllegalArgumentException {
        if (scanRate == -1)  // A scan rate of -1 turns scanning off.
            stopScan();
        else
            startScan(scanRate);
    }

    /**
     * Reports whether the device has the BLE system feature, whether or not Bluetooth is currently
     * on.
     */
    public static boolean isBLESupported( final Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Static variant for callers without a module instance; a missing manager or adapter counts as
     * disabled.
     */
    public static boolean isBluetoothEnabled( final Context context) {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) return false;
        final BluetoothAdapter adapter = manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("deprecation")
    private synchronized void startScan(final int rate) {
        scanSetting = rate;
        if (scanStarted.get()) {
            return;
        }
        startBTLEScanning(rate);

    }


    @SuppressLint("MissingPermission")
    private synchronized void stopScan() {
        if (!scanStarted.get()) return;
        if(!PermissionsUtils.isBluetoothPermissionsGranted()) return;
        try {
            if (this.mBluetoothAdapter != null && this.scanner != null) {
                scanStarted.set(false);
                if(mBluetoothAdapter.isEnabled()) {
                    scanner.stopScan(callback);
                    Log.i(getClass().getSimpleName(), "Stopped scanning");
                }
            }
        } catch (IllegalStateException e) {
            Log.e("Bluetooth Error", Log.getStackTraceString(e));
        } catch (NullPointerException e) {
            Log.e("Bluetooth Error", "Null pointer: " + Log.getStackTraceString(e));
        }

        // A cancelled Timer cannot be scheduled again, so the reference is dropped and the next
        // start creates a new one.
        if (bluetoothResetTimer != null) bluetoothResetTimer.cancel();
        bluetoothResetTimer = null;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("MissingPermission")
    private void startBTLEScanning(int rate) {
        // Returning here leaves scanStarted false, so a later startScan, such as the one on
        // STATE_ON, tries again.
        if (!isBluetoothEnabled() || !PermissionsUtils.isBluetoothPermissionsGranted()) {
            return;
        }

        // The scanner is fetched again when it was unavailable at construction.
        if(scanner == null){
            final BluetoothManager manager = (BluetoothManager) CApplication.instance().getSystemService(Context.BLUETOOTH_SERVICE);
            if (manager == null) return;
            mBluetoothAdapter = manager.getAdapter();
            if (mBluetoothAdapter != null) {
                scanner = mBluetoothAdapter.getBluetoothLeScanner();
            }
        }
        if(scanner != null){
            ScanSettings settings;
            List<ScanFilter> filters;
            // With an empty filter list every advertisement is reported, and selection happens in
            // onLeScan.
            filters = new ArrayList<>();

            settings = new ScanSettings.Builder().setScanMode(rate).build();
            // Set before the platform call, under the lock held by startScan, so repeated start
            // requests return early.
            scanStarted.set(true);
            scanner.startScan(filters,settings,callback);
            Log.i(getClass().getSimpleName(), "Started scan with scan setting " + scanSetting);

            if (bluetoothResetTimer == null) {
                // Periodically restart scanning to recover from a stalled scanner.
                bluetoothResetTimer = new Timer("resetbluetoothscanning", true);
                final TimerTask resetTask = new TimerTask() {
                    @Override
                    public void run() {
                        Log.i(BluetoothModule.class.getSimpleName(), "Automatically restarting bluetooth");
                        restartBluetooth();
                    }
                };
                // The first restart runs after 302000 ms and then every 302000 ms on a daemon
                // timer thread. Each run goes through stopScan, which cancels this timer, and the
                // start that follows schedules a new one.
                bluetoothResetTimer.schedule(resetTask, 302000L, 302000L);
            }
        }
    }

    @SuppressLint("MissingPermission")
    private void initThread() {
        // Created only once. The thread loops forever, blocking on take; an interruption is
        // printed and the loop carries on without an event.
        if (this.leScanEventQueueReader == null) {
            this.leScanEventQueueReader = new Thread(new PriorityRunnable() {
                @Override
                public void runImpl() {


                    while (true) {
                        LeScanEvent event = null;
                        try {
                            event = leScanEventQueue.take();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (event != null) {
                            // Observers run on this reader thread, one event at a time, in queue
                            // order.
                            leScanObservable.notify(event);
                        }

                    }
                }
            });
            this.leScanEventQueueReader.start();

        }
    }

    protected void onLeScan(final BluetoothDevice device, final int rssi,  final ScanRecord scanRecord) {
        // With the threshold enabled, weaker readings are dropped; for example, a threshold of 90
        // rejects -95 and keeps -85.
        if (AlgorithmSettingsManager.get().global().isDistanceThresholdEnabled()) {
            if (rssi < -AlgorithmSettingsManager.get().global().getDistanceThreshold())
                return;

        }
        // Advertisements that do not parse as iBeacons give null and are dropped.
        final CBeacon beacon = CBeacon.parseIBeaconByteArray(device, rssi, scanRecord);
        if (beacon == null) return;

        final LeScanEvent event = new LeScanEvent(beacon, device, rssi, scanRecord);
        // When the queue is full, the oldest event is discarded to make room. add can still fail
        // if another callback filled the slot in the meantime; that failure is caught and printed.
        if (!leScanEventQueue.offer(event)) {
            leScanEventQueue.poll();
            try {
                leScanEventQueue.add(event);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("MissingPermission")
    public static void debugPrintBeacon( BluetoothDevice device,  int rssi,  ScanRecord scanRecord) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.v("BluetoothCallback", "Scanned a beacon with \n" + "rssi: " + rssi + "\n" + "Name: " + scanRecord.getDeviceName() + "\n" +
                    "Device Name: " + device.getName() + "\n" + "Device Address: " + device.getAddress() + "\n" + "Device Type: " + device.getType() + "\n" + "Device Alias: " + device.getAlias() + "\n" + "Raw Data: " + CBeacon.bytesToHex(scanRecord.getBytes()));
            if(scanRecord.getServiceUuids() != null) {
                for (ParcelUuid uuid : scanRecord.getServiceData().keySet()) {
                    Log.v("BluetoothCallback", "Key: " + uuid + "\n" + "Value: " + CBeacon.bytesToHex(scanRecord.getServiceData(uuid)));
                }
            }
            if(scanRecord.getManufacturerSpecificData() != null) {
                for (int i = 0; i < scanRecord.getManufacturerSpecificData().size(); i++) {
                    Log.v("BluetoothCallback", "Key: " + scanRecord.getManufacturerSpecificData().keyAt(i) + "\n" + "Value: " + CBeacon.bytesToHex(scanRecord.getManufacturerSpecificData().get(scanRecord.getManufacturerSpecificData().keyAt(i))));
                }
            }
        }
    }

    /**
     * Observers receive each LeScanEvent as the argument of update.
     */
    public void addNotificationObserver(Observer ob){
        leScanObservable.addObserver(ob);
    }

    public BluetoothAdapter getmBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    public void deleteNotificationObserver(Observer ob){
        leScanObservable.deleteObserver(ob);
    }

    /**
     * setChanged is required before each notification, because Observable skips notifyObservers
     * otherwise.
     */
    private static class LeScanObservable extends Observable {
        public void notify(final LeScanEvent event) {
            setChanged();
            notifyObservers(event);
        }
    }



    /**
     * Runs off the calling thread, so scan callbacks and the timer thread are not blocked by the
     * one-second pause. Once stopScan has cleared scanStarted, the following startScan goes ahead
     * with the stored mode.
     */
    private void restartBluetooth() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    stopScan();
                    Thread.sleep(1000L);
                    startScan(scanSetting);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


            }
        });
    }
}
