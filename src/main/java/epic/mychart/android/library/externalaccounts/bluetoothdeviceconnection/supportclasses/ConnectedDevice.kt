/*
 * Bundles a Bluetooth device with its GATT handle, which may be null, and mutable HealthDevice
 * info that can be set later.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.HealthDevice

data class ConnectedDevice(
    val device: BluetoothDevice,
    val gatt: BluetoothGatt?,
    var info: HealthDevice?)
