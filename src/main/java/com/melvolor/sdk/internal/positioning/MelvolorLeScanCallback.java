/*
 * Holds a package-private onLeScan hook that does nothing in this class.
 */
package com.melvolor.sdk.internal.positioning;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

public class MelvolorLeScanCallback {

    void onLeScan(BluetoothDevice device, int rssi, ScanRecord scanRecord) {
    }
}
