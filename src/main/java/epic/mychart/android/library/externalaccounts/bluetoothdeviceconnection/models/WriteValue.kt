package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

import android.bluetooth.BluetoothDevice

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions.BluetoothCharacteristicType

/**
 * This object contains and stores the device information as well as the bytes for setting or updating a
 * value for a request.
 *
 * @property characteristicType: The characteristic to write to.
 *
 * @property bytes: The encoded value to submit for a write.
 *
 * @property writeType: The type of write operation.
 */
internal class WriteValue(
    override val device: BluetoothDevice,
    val characteristicType: BluetoothCharacteristicType,
    val writeType: Int,
    internal val bytes: ByteArray
): ConnectionRequest() {

    /**
     * Requests are equal only when device, characteristic, write type and byte content all match.
     * The same bytes sent with a different writeType make a different request.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is WriteValue) return false
        return this.device == other.device &&
                this.characteristicType == other.characteristicType &&
                this.writeType == other.writeType &&
                this.bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        var result = device.hashCode()
        result = 31 * result + characteristicType.uuid.hashCode()
        result = 31 * result + writeType
        // contentHashCode keeps the hash consistent with the content comparison in equals.
        result = 31 * result + bytes.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "Write(device=$device, characteristicType=$characteristicType, writeType=$writeType, bytes=${bytes.contentToString()})"
    }
}
