package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType

/**
 * This object contains and stores the device information as well as the bytes for setting or updating a
 * notification value for a request.
 *
 * @property characteristicType: The characteristic to notify on.
 *
 * @property bytes: The encoded value to submit to notify on the characteristic.
 *
 * @property enabled: Whether the request is enabling the notification
 */
internal class SetNotifyValue(
    override val device: BluetoothDevice,
    val characteristicType: BluetoothCharacteristicType,
    internal val bytes: ByteArray
): ConnectionRequest() {

    /**
     * Fixed at construction. Any bytes other than DISABLE_NOTIFICATION_VALUE count as enabled,
     * including indication values.
     */
    val enabled: Boolean = !bytes.contentEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)

    /**
     * Arrays compare by identity, so bytes are compared by content. The hashCode uses
     * contentHashCode to match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is SetNotifyValue) return false
        return this.device == other.device &&
                this.characteristicType == other.characteristicType &&
                this.bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        var result = device.hashCode()
        result = 31 * result + characteristicType.uuid.hashCode()
        result = 31 * result + bytes.contentHashCode()
        return result
    }

    override fun toString(): String {
        // contentToString prints the byte values rather than the array reference.
        return "SetNotifyValue(device=$device, characteristicType=$characteristicType, bytes=${bytes.contentToString()})"
    }
}
