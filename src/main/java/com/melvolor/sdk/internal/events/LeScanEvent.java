package com.melvolor.sdk.internal.events;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import com.melvolor.sdk.models.CBeacon;

/**
 * One BLE advertisement that parsed as an iBeacon: the beacon read from it, and the raw device,
 * signal strength and scan record.
 */
public class LeScanEvent {
    private final CBeacon beacon;
    private final BluetoothDevice device;
    private final int rssi;
    private final ScanRecord scanRecord;

    public LeScanEvent(CBeacon beacon, BluetoothDevice device, int rssi, ScanRecord scanRecord) {
        this.beacon = beacon;
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public CBeacon getBeacon() {
        return beacon;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public ScanRecord getScanRecord() {
        return scanRecord;
    }
}
