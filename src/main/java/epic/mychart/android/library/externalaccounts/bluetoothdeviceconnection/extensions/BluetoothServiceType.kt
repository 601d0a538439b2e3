/*
 * Lists the GATT services that BluetoothCharacteristicType maps to, each keyed by a four-hex-digit
 * code. parcelUuid and parsedUuid expand that code through toFullUuid into a ParcelUuid and a
 * plain UUID, rebuilt on each access.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.os.ParcelUuid
import java.util.UUID

internal enum class BluetoothServiceType(val uuid: String) {
    GENERIC_ACCESS_PROFILE("1800"),
    GENERIC_ATTRIBUTE_PROFILE("1801"),
    DEVICE_INFORMATION("180A"),
    BATTERY("180F"),
    USER_DATA("181C"),
    RECONNECTION_CONFIGURATION("1829"),
    ELAPSED_TIME("183F"),
    GENERIC_HEALTH_SENSOR("1840"),
    UNKNOWN("");

    val parcelUuid: ParcelUuid
        get() = ParcelUuid.fromString(uuid.toFullUuid())
    @get:JvmName("getUUID")
    val parsedUuid: UUID
        get() = UUID.fromString(uuid.toFullUuid())

    companion object
}
