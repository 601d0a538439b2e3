package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Receives GATT events for a device. Members with empty default bodies are optional; implementers
 * must supply the rest.
 */
internal interface GattEventListener {
    /**
     * Nullable, so an implementer may not be bound to a device yet.
     */
    val device: BluetoothDevice?

    fun onDeviceConnected(device: BluetoothDevice) { // optional

    }

    fun onGattConnected(gatt: BluetoothGatt)

    fun onDeviceDisconnected(device: BluetoothDevice)

    /**
     * The default body ignores the event.
     */
    fun onCharacteristicChanged(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) { // optional

    }

    fun onCharacteristicRead(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    ) { // optional

    }

    /**
     * The device's identifier, read once the device is bonded, is stored in its device info.
     */
    fun onValueWrittenRead(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    )

    /**
     * The device lacks a service the app needs.
     */
    fun onInvalidPeripheral(device: BluetoothDevice)

    fun onGattDisconnected(gatt: BluetoothGatt)

    fun onValueRead(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) { // optional

    }

    /**
     * A value read before pairing (name, model, manufacturer, features, security levels) is stored
     * in the device info; the security levels come last.
     */
    fun onValueWritten(
        device: BluetoothDevice,
        characteristic: BluetoothGattCharacteristic,
        value: ByteArray
    )

    fun onCharacteristicWrite(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) { // optional

    }

    fun onMtuChanged(device: BluetoothDevice, mtu: Int) { // optional

    }

    fun onNotificationSent(device: BluetoothDevice, characteristic: BluetoothGattCharacteristic) { // optional

    }
}
