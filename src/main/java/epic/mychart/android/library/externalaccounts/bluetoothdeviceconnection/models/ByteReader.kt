package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models

/**
 * Reads a Bluetooth characteristic's value from the front: each read moves [position] on.
 * Multi-byte numbers are little-endian, as GATT sends them.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class ByteReader(val data: UByteArray) {
    var position: Int = 0

    fun readByte(): UByte = data[position++]

    fun readUByte(): UByte = readByte()

    fun readUInt16(): UShort = readLong(2).toUShort()

    fun readUInt32(): UInt = readLong(4).toUInt()

    /** Reads byteCount bytes (at most 8) as one number. */
    fun readLong(byteCount: Int): Long {
        var value = 0L
        for (i in 0 until byteCount) {
            value = value or (readByte().toLong() shl (8 * i))
        }
        return value
    }
}
