package com.brivitra.patientengagement.bluetooth

/**
 * Receives the iBeacon regions that [BluetoothBeaconManager] finds while it scans.
 */
interface IBluetoothBeaconMonitorListener {
    /**
     * A monitored beacon was heard.
     */
    fun didEnterBLEBeaconRegion(bluetoothBeacon: BluetoothBeacon)
}
