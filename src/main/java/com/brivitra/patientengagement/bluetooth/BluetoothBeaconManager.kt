package com.brivitra.patientengagement.bluetooth

import android.Manifest
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * An object used to monitor Bluetooth traffic.
 */
object BluetoothBeaconManager {

    /**
     * A list of listeners.
     */
    private var listeners = mutableListOf<WeakReference<IBluetoothBeaconMonitorListener>>()

    /**
     * The beacons the manager is listening for.
     */
    private var searchingForBluetoothBeacons = mutableListOf<BluetoothBeacon>()

    /**
     * If the manager is currently searching for beacons.
     */
    private var isScanning = false

    /**
     * Interface for receiving events from a BLE scan.
     */
    private val scanCallback: ScanCallback = object : ScanCallback()
    {
        /**
         * Processes scan results.  Will be called when device detected.
         * @param callbackType The type of Callback.  Will be `ScanSettings.CALLBACK_TYPE_ALL_MATCHES`, `ScanSettings.CALLBACK_TYPE_FIRST_MATCH`, or `ScanSettings.CALLBACK_TYPE_MATCH_LOST`.
         * @param result The [ScanResult] object. Will not be `null`.
         */
        override fun onScanResult(callbackType: Int, result: ScanResult)
        {
            processScanResult(result)
        }
    }

    /**
     * Starts the Bluetooth scan for the given iBeacon.
     * @param context [Context]
     * @param iBeacon [BluetoothBeacon] The iBeacon to scan for.
     */
    @JvmStatic
    fun startMonitoring(context: Context, iBeacon: BluetoothBeacon) {
        startBLEBeaconScan(context, iBeacon)
    }

    /**
     * Stops the Bluetooth scan for the given iBeacon.
     * @param context [Context]
     * @param iBeacon [BluetoothBeacon] The iBeacon to stop scanning for.
     */
    @JvmStatic
    fun stopMonitoring(context: Context, iBeacon: BluetoothBeacon) {
        stopBLEBeaconScan(context, iBeacon)
    }

    /**
     * Adds a listener to receive iBeacon events.
     * @param listener An instance of [IBluetoothBeaconMonitorListener] to receive events.
     */
    @JvmStatic
    fun addListener(listener: IBluetoothBeaconMonitorListener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or events
        // stop. Adding the same listener twice notifies it twice.
        listeners.add(WeakReference(listener))
    }

    /**
     * Removes all listeners from the Bluetooth monitor.
     */
    @JvmStatic
    fun removeAllListeners() {
        listeners.clear()
    }

    /**
     * Bluetooth scan step.
     * @param context The android context.
     * @param iBeacon The iBeacon to find.
     */
    private fun startBLEBeaconScan(context: Context, iBeacon: BluetoothBeacon) {
        // The check and set of isScanning happen under one lock, so concurrent callers start at
        // most one scan.
        synchronized(searchingForBluetoothBeacons) {
            // The beacon is added even when no scan starts, so it stays registered if permission
            // is missing.
            searchingForBluetoothBeacons.add(iBeacon)

            // If already scanning. Just return.
            if (isScanning) {
                return
            }
            isScanning = true
        }

        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val scanner = bluetoothManager.adapter.bluetoothLeScanner
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build()
        if (!deviceHasScanPermission(context) || scanner == null) {
            synchronized(searchingForBluetoothBeacons) {
                // Resetting the flag lets a later start call try the scan again.
                isScanning = false
            }

            return
        }

        // With no filters every advertisement is reported, and matching happens in
        // processScanResult.
        scanner.startScan(emptyList(), settings, scanCallback)
    }

    /**
     * Bluetooth stop scan step.
     * @param context The android context.
     * @param iBeacon The iBeacon being found and that we should stop searching for.
     */
    private fun stopBLEBeaconScan(context: Context, iBeacon: BluetoothBeacon) {

        synchronized(searchingForBluetoothBeacons) {
            // Remove the found beacon from the list.
            searchingForBluetoothBeacons.removeAll {
                it.isMatchingBeacon(iBeacon)
            }

            // If we are still searching for other beacons. Just return.
            if (searchingForBluetoothBeacons.size > 0) {
                return
            }
            isScanning = false
        }

        val btManager = ContextCompat.getSystemService(context, BluetoothManager::class.java)
        val adapter = btManager?.adapter
        val scn = adapter?.bluetoothLeScanner
        if (deviceHasScanPermission(context) && scn != null) {
            scn.stopScan(scanCallback)
        }
    }

    /**
     * Check if the device has been granted permissions to scan for BLE Beacons.
     * @param context The android context.
     * @return Whether the scan permission has been granted.
     */
    private fun deviceHasScanPermission(context: Context): Boolean {
        // Android 12 (API 31) and later use BLUETOOTH_SCAN, and older versions use
        // BLUETOOTH_ADMIN.
        return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        } else {
            ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Processes a scan result.
     * If an iBeacon is found a notification is sent to all registered listeners.
     * @param result The scan result.
     */
    private fun processScanResult(result: ScanResult?) {
        // A missing scan record becomes null, which fromScanData rejects.
        val bytes = result?.scanRecord?.bytes
        val iBeacon = BluetoothBeacon.Companion.fromScanData(bytes)
        if (iBeacon != null) {
            // The lookup runs under the lock, but listeners are called outside it.
            val matchingBeacon = synchronized(searchingForBluetoothBeacons) {
                searchingForBluetoothBeacons.firstOrNull { b ->
                    b.isMatchingBeacon(iBeacon)
                }
            }
            if (matchingBeacon != null) {
                for (listener in listeners) {
                    // Listeners get the registered beacon, not the parsed one. Listeners that have
                    // been collected are skipped but stay in the list.
                    listener.get()?.didEnterBLEBeaconRegion(matchingBeacon)
                }            }
        }
    }
}
