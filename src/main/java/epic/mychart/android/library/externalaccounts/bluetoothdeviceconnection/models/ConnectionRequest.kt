package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

/** One GATT operation waiting its turn: a device takes one operation at a time. */
abstract class ConnectionRequest {
    abstract val device: BluetoothDevice
}
