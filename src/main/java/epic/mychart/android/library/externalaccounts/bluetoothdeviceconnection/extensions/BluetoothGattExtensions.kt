package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Build
import android.util.Log
import com.brivitra.patientengagement.core.extensions.isHexString
import com.brivitra.patientengagement.core.utilities.StringUtils
import epic.mychart.android.library.R
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.GenericHealthSensorOpCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.GenericHealthSensorResponseCode
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.services.BluetoothDeviceService
import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.supportclasses.BluetoothDeviceManager
import java.util.UUID

/**
 * Split the ByteArray into multiple byte arrays based on a single delimiter byte
 * @param b The delimiter Byte
 *
 *************************************************************************************************/
internal fun ByteArray.splitByByte(b: Byte): List<ByteArray> {
    // Every delimiter closes a piece, so adjacent delimiters give empty arrays. Example: [1, 0, 0,
    // 2] split on 0 gives [1], [], [2].
    val byteArrays = mutableListOf<ByteArray>()
    var startIndex = 0

    forEachIndexed { index, byte ->
        if (byte == b) {
            byteArrays.add(copyOfRange(startIndex, index))
            startIndex = index + 1
        }
    }

    // startIndex never exceeds size, so a final piece is always added. A trailing delimiter gives
    // a trailing empty array, and an empty input gives one empty array.
    if (startIndex <= size) {
        byteArrays.add(copyOfRange(startIndex, size))
    }

    return byteArrays
}

/**
 * Drop the first byte of the array and return the subsequent bytes
 *
 *************************************************************************************************/
internal fun ByteArray.dropFirstByte(): ByteArray {
    // An empty array gives an empty array rather than an error.
    return drop(1).toByteArray()
}

/**
 * Drop the first byte of the array and return the subsequent bytes
 *
 *************************************************************************************************/
internal fun UByteArray.dropFirst(): UByteArray {
    // An empty array gives an empty array rather than an error.
    return drop(1).toUByteArray()
}

/**
 * Determine if the bit is set in the Byte at the provided index of the bit
 *
 * @param bit the bit index. Starting at 0 (LSB) and moving toward the MSB of the Byte
 *
 * @return true or false depending if the Byte has the bit set
 *
 *************************************************************************************************/
internal fun Byte.isBitSet(bit: Int): Boolean {
    // Indexes outside 0..7 report false instead of throwing.
    if (bit < 0 || bit >= 8) return false

    // Convert the byte to an unsigned int to see bits clearly
    val unsignedInt = toUByte().toUInt()

    // Create a mask with only the bit at index {bit} set
    val mask = 1u shl bit

    // Check if the mask has overlapping bit and the source value is set
    return (unsignedInt and mask) != 0u
}

/**
 * Convert the ByteArray into a script style Hex String
 *
 * Example: A byte array that is: [0x12, 0x34, 0x5A, 0xFF] will return as the String
 *  "0x12 34 5A FF". The "0x" prefix is only added once at the start
 *
 *  @return a Hex String representing the ByteArray
 *
 *************************************************************************************************/
internal fun ByteArray.toHexString(): String {
    // An empty array gives just "0x". A negative byte prints as its unsigned value, so
    // (-1).toByte() shows as "FF".
    return joinToString(separator = " ", prefix = "0x", transform = ::formatHexByte)
}

/**
 * Run the given Characteristic property flag to see if the given bit is set in the Properties UInteger
 *
 * @param property the flag to parse against the characteristic. Based on BluetoothGattCharacteristic
 * 0x02 for example would indicate if the characteristic READ property is set
 *
 * @return true or false if the property bit is set on the characteristic
 *
 *************************************************************************************************/
internal fun BluetoothGattCharacteristic.hasProperty(property: Int): Boolean {
    // Infix "and" binds tighter than "!=", so this reads as (properties and property) != 0.
    // Several flags in property pass if any one of them is set.
    return this.properties and property != 0
}

/**
 * Convert the ByteArray to a String
 *
 * NOTE: this assumes utf8 conversion for unicode. This may not be correct always
 *
 *************************************************************************************************/
internal fun ByteArray.bytesToUtf8String(): String {
    // Malformed UTF-8 sequences become replacement characters instead of throwing.
    return String(this, Charsets.UTF_8)
}

/**
 * Convert a 4 character short hex UUID into the full Bluetooth base UUID string
 * (0000XXXX-0000-1000-8000-00805F9B34FB). Returns an empty string if the input is not a 4 character hex string
 *
 *************************************************************************************************/
internal fun String.toFullUuid(): String {
    // Any other length, or non-hex text, gives "" and not an exception. Example: "ABCD" gives
    // "0000ABCD-0000-1000-8000-00805F9B34FB", keeping the case it was given.
    if (length != 4 || !isHexString()) return ""
    return "0000$this-0000-1000-8000-00805F9B34FB"
}

/**
 * Check if the character is one of the characters that uuids may contain
 *
 *************************************************************************************************/
internal fun Char.isUuidChar(): Boolean {
    // Letters and digits pass, plus the separators listed here.
    val allowedSeparators = "_.-/\\"
    return isLetterOrDigit() || allowedSeparators.contains(this)
}

/**
 * Compare two UUID's and check if their contents are equal
 *
 *************************************************************************************************/
internal fun UUID.uuidEquals(other: UUID): Boolean {
    // UUID.toString() is lower case, so ignoring case matters only when a string form is compared
    // elsewhere.
    return this.toString().equals(other.toString(), ignoreCase = true)
}

/**
 * Convert a UUID to its four digit "short" representation
 *
 *************************************************************************************************/
internal fun UUID.getShortUuid(): String {
    // Takes characters 4 to 7 of the canonical text, in lower case. Example:
    // "0000abcd-0000-1000-8000-00805f9b34fb" gives "abcd". Any UUID gives those four characters,
    // whether or not it is built on the base UUID.
    return this.toString().substring(4 until 8)
}

/**
 * Find the characteristic of type [BluetoothCharacteristicType] within the [BluetoothGattService] object
 *
 * @param type the UUID type of the characteristic you are looking for like [BluetoothCharacteristicType.GHS_CONTROL_POINT]
 *
 * @return the BluetoothGattCharacteristic or null if the characteristic isn't found
 *
 *************************************************************************************************/
internal fun BluetoothGattService.findCharacteristicInService(type: BluetoothCharacteristicType) : BluetoothGattCharacteristic? {
    // A null characteristics list is treated the same as no match.
    return this.characteristics?.firstOrNull {
        it.uuid.uuidEquals(type.parsedUuid)
    }
}

/**
 * Find the characteristic of type [BluetoothCharacteristicType] within the [BluetoothGatt] object
 *
 * @param type the UUID type of the characteristic you are looking for like [BluetoothCharacteristicType.GHS_CONTROL_POINT]
 *
 * @return the BluetoothGattCharacteristic or null if the characteristic isn't found
 *
 *************************************************************************************************/
internal fun BluetoothGatt.findCharacteristic(type: BluetoothCharacteristicType) : BluetoothGattCharacteristic? {

    /* Account for security levels, it can be in Generic Access Profile or Generic Health Sensor */
    if (type == BluetoothCharacteristicType.SECURITY_LEVELS) {
        /* First check generic access profile */
        findService(type = BluetoothServiceType.GENERIC_ACCESS_PROFILE)?.let { genericAccessService ->
            genericAccessService.findCharacteristicInService(type)?.let { characteristic ->
                return characteristic
            }
        }

        /* Check the generic health sensor service */
        findService(type = BluetoothServiceType.GENERIC_HEALTH_SENSOR)?.let { genericHealthSensorService ->
            return genericHealthSensorService.findCharacteristicInService(type)
        }

        // Reached only when the access profile has no match and the health sensor service is
        // absent. If the health sensor service exists, its result is returned, even when that is
        // null.
        return null
    }

    // Every other type is looked up only in the service named by its own serviceType.
    val service = findService(type.serviceType)

    return service?.findCharacteristicInService(type)
}

/**
 * Find a bluetooth services within the [BluetoothGatt] object
 *
 * @param type the UUID type of the service you are looking for like [BluetoothServiceType.DEVICE_INFORMATION]
 *
 * @return the BluetoothGattService or null if the service isn't found
 *
 *************************************************************************************************/
internal fun BluetoothGatt.findService(type: BluetoothServiceType): BluetoothGattService? {
    return services?.firstOrNull {
        it.uuid.uuidEquals(type.parsedUuid)
    }
}

/**
 * Check that the GATT server offers all of the MINIMUM required services
 *
 *************************************************************************************************/
fun BluetoothGatt.hasRequiredServices() : Boolean {

    // All three services must be present. The first one missing returns false.
    val requiredServices = listOf(
        BluetoothServiceType.GENERIC_HEALTH_SENSOR,
        BluetoothServiceType.DEVICE_INFORMATION,
        BluetoothServiceType.ELAPSED_TIME)

    requiredServices.forEach { service ->
        findService(service) ?: return false
    }

    return true
}

/**
 * Check if the user data BluetoothGattService is found on the GATT server
 *
 *************************************************************************************************/
fun BluetoothGatt.hasUserDataService() : Boolean {

    val userDataServices = listOf(
        BluetoothServiceType.USER_DATA)

    // Returns on the first element, so with this one-item list the result is that single lookup.
    // The false below is reached only for an empty list.
    userDataServices.forEach { service ->
        return findService(service) != null
    }

    return false
}


/**
 * Enable characteristic notifications on Control Point and on Live Health Observations
 * characteristic and request live observations if the characteristics are found
 *
 *************************************************************************************************/
internal fun BluetoothGatt.startLiveObservations() {
    // Nothing is enabled or written unless BluetoothDeviceService.instance is true.
    if (BluetoothDeviceService.instance == null) return

    /* Find the Health Sensor service */
    val healthService = findService(BluetoothServiceType.GENERIC_HEALTH_SENSOR) ?: return

    /* Find the control point characteristic*/
    val controlPoint =
        healthService.findCharacteristicInService(BluetoothCharacteristicType.GHS_CONTROL_POINT)
            ?: return

    /* Find the live observations characteristic */
    val healthObs =
        healthService.findCharacteristicInService(BluetoothCharacteristicType.LIVE_HEALTH_OBSERVATIONS)
            ?: return

    /* Enable characteristic notifications */
    controlPoint.setNotification(this, true)
    // Both notifications are requested before the opcode is written, so the control point reply
    // and the observations that follow already have a subscriber. A missing service or either
    // characteristic ends the call before anything is enabled.
    healthObs.setNotification(this, true)

    Log.i("MyChart", "GHS Control Point - Start Sending Live Observations")

    /* Send the OP code */
    BluetoothDeviceManager.write(
        device = device,
        characteristic = controlPoint,
        value = byteArrayOf(GenericHealthSensorOpCode.START_SENDING_LIVE_OBSERVATIONS.value.toByte()))
}

/**
 * Stop sending live observations
 *
 *************************************************************************************************/
internal fun BluetoothGatt.stopLiveObservations() {
    /* Find the control point characteristic*/
    val controlPoint =
        findCharacteristic(BluetoothCharacteristicType.GHS_CONTROL_POINT) ?: return

    // Unlike the start path, this looks up the control point through findCharacteristic. It sends
    // only the stop opcode, and returns silently when the characteristic is absent.
    Log.i("MyChart", "GHS Control Point - Stop Sending Live Observations")

    /* Send the stop OP code */
    BluetoothDeviceManager.write(
        device = device,
        characteristic = controlPoint,
        value = byteArrayOf(GenericHealthSensorOpCode.STOP_SENDING_LIVE_OBSERVATIONS.value.toByte()))
}

/**
 * Write the success response of the control point characteristic
 *
 *************************************************************************************************/
internal fun BluetoothGatt.writeSuccessResponse() {
    /* Find the control point characteristic*/
    val controlPoint =
        findCharacteristic(BluetoothCharacteristicType.GHS_CONTROL_POINT) ?: return

    // Logged before the write is handed to BluetoothDeviceManager, so it does not confirm the
    // write succeeded.
    Log.i("MyChart", "GHS Control Point - Wrote Success Response")

    /* Send the success OP code */
    BluetoothDeviceManager.write(
        device = device,
        characteristic = controlPoint,
        value = byteArrayOf(GenericHealthSensorResponseCode.SUCCESS.value.toByte()))
}

/**
 * Format a single byte into a Hex String
 *
 *************************************************************************************************/
private fun formatHexByte(byte: Byte): CharSequence {
    // The width 2 with zero fill keeps 0x05 as "05" rather than "5".
    return String.format("%02X", byte)
}

/**
 * Determine if the [BluetoothGattDescriptor] is the client config description
 *
 * @return true or false depending if this description is a client config descriptor
 *
 *************************************************************************************************/
internal fun BluetoothGattDescriptor.isClientConfigDescriptor() : Boolean {
    // 0x2902 is the standard Client Characteristic Configuration descriptor. Case is ignored
    // because UUID.toString() is lower case.
    return this.uuid.toString().equals("00002902-0000-1000-8000-00805F9B34FB", ignoreCase = true)
}

/**
 * Find the client config descriptor from this characteristic
 *
 * @return the client config descriptor or null if none exist
 *
 *************************************************************************************************/
internal fun BluetoothGattCharacteristic.findClientConfigDescriptor() : BluetoothGattDescriptor? {
    // Only the first matching descriptor is used.
    return descriptors.firstOrNull { it.isClientConfigDescriptor() }
}

/**
 * Enable or disable notifications for this characteristic through [BluetoothDeviceManager]
 *
 * @param gatt the BluetoothGatt that this characteristic belongs to so we can notify on it
 *
 * @param notify the notification flag. If set to true, we listen to notifications on this characteristic.
 *      If set to false, we stop listening.
 *
 *************************************************************************************************/
internal fun BluetoothGattCharacteristic.setNotification(gatt: BluetoothGatt, notify: Boolean) {
    BluetoothDeviceManager.setNotifyValue(
        device = gatt.device, characteristic = this, enabled = notify)
}

/**
 * Write data to a characteristic with the given write type, using the API that fits the
 * Android version of the device.
 *
 * @param char the characteristic to write the data with
 * @param bytes the data to write to the characteristic
 * @param writeType the write type to use for the characteristic
 *
 *************************************************************************************************/
@Suppress("DEPRECATION")
internal fun BluetoothGatt.writeCharacteristicCompat(
    char: BluetoothGattCharacteristic,
    bytes: ByteArray,
    writeType: Int) {
    // From API 33 the bytes and write type go straight to the call. Older versions must store them
    // on the characteristic object itself first, so that object is modified. The Boolean or status
    // the platform returns is discarded.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        writeCharacteristic(char, bytes, writeType)
        return
    } else {
        char.value = bytes
        char.writeType = writeType
        writeCharacteristic(char)
    }
}

/**
 * Same version split as for characteristics. Before API 33 the bytes are stored on the descriptor
 * object before writing.
 */
@Suppress("DEPRECATION")
internal fun BluetoothGatt.writeDescriptorCompat(descriptor: BluetoothGattDescriptor, bytes: ByteArray) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        writeDescriptor(descriptor, bytes)
    } else {
        descriptor.value = bytes
        writeDescriptor(descriptor)
    }
}

/**
 * Gets the human friendly name of the [ScanResult] that is currently being scanned. Uses the device name
 * from the scan record if present, otherwise falls back to the name of the scanned device.
 *
 * @return the human friendly name of the [ScanResult]
 *
 *************************************************************************************************/
internal fun ScanResult.getScanResultName() : String {
    // The advertised name in the scan record wins over the cached device name.
    return this.scanRecord?.deviceName ?: this.device.name ?: ""
}

/**
 * Gives "" when there is no device info or no model number.
 */
internal val BluetoothDevice.modelNumber: String
    get() = BluetoothDeviceManager.getDeviceInfo(this)?.modelNumber.orEmpty()

/**
 * Gives "" when there is no device info or no manufacturer name.
 */
internal val BluetoothDevice.manufacturerName: String
    get() = BluetoothDeviceManager.getDeviceInfo(this)?.manufacturerName.orEmpty()

/**
 * Gives "" when there is no device info or no specialization.
 */
internal fun BluetoothDevice.getSpecializationName(context: Context): String {
    return BluetoothDeviceManager.getDeviceInfo(this)?.specialization?.displayString(context).orEmpty()
}

/**
 * Builds a multi-line description of the device from its specialization, manufacturer and model number
 *
 *************************************************************************************************/
internal fun BluetoothDevice.getDeviceInfoText(context: Context) = mutableListOf<String>().apply {
    // Lines come in the order specialization, manufacturer, model. A value is skipped when unwrap
    // gives null, and if all are skipped the result is "".
    StringUtils.unwrap(getSpecializationName(context))?.let {
        add(context.getString(R.string.wp_bluetooth_device_connection_device_info_specialization, it))
    }
    StringUtils.unwrap(manufacturerName)?.let {
        add(context.getString(R.string.wp_bluetooth_device_connection_device_info_manufacturer, it))
    }
    StringUtils.unwrap(modelNumber)?.let {
        add(context.getString(R.string.wp_bluetooth_device_connection_device_info_model_number, it))
    }
}.joinToString("\n")

/**
 * Gets the [BluetoothCharacteristicType] of a [BluetoothGattCharacteristic].
 *
 * @return The [BluetoothCharacteristicType] of the [BluetoothGattCharacteristic].
 *
 *************************************************************************************************/
internal fun BluetoothGattCharacteristic.getCharacteristicType(): BluetoothCharacteristicType {
    // The mapping rules live in fromCharacteristic.
    return BluetoothCharacteristicType.fromCharacteristic(this)
}

/**
 * Attempts to find an identifying characteristic from DIS. Try medical Unique Device Identifier (UDI), then serial number, then system Id.
 *
 *************************************************************************************************/
internal fun BluetoothGatt.findDeviceIdentifierCharacteristic(): BluetoothGattCharacteristic? {
    // The first match wins, in the order UDI, serial number, system ID. The result is null when
    // the Device Information service is absent or has none of the three.
    val disService = findService(BluetoothServiceType.DEVICE_INFORMATION)
    return disService?.findCharacteristicInService(BluetoothCharacteristicType.MEDICAL_UDI)
        ?: disService?.findCharacteristicInService(BluetoothCharacteristicType.SERIAL_NUMBER)
        ?: disService?.findCharacteristicInService(BluetoothCharacteristicType.SYSTEM_ID)
}
