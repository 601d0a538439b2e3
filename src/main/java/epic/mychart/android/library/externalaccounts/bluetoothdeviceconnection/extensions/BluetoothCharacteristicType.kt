/*
 * Maps 16-bit GATT characteristic codes to enum entries, and ties each entry through serviceType
 * to the BluetoothServiceType that holds it. A BluetoothGattCharacteristic is looked up through
 * its UUID, which getShortUuid shortens, and then by a case-insensitive match on the code.
 * Anything that does not match becomes UNKNOWN. The companion also lists the types that are read
 * before pairing.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.extensions

import android.bluetooth.BluetoothGattCharacteristic
import java.util.UUID

/**
 * Enum representing the possible GATT characteristic types
 */
internal enum class BluetoothCharacteristicType(val uuid: String) {
    /**
     * Each uuid is a four-hex-digit code, and parsedUuid expands it through toFullUuid.
     */
    DEVICE_NAME("2A00"),
    APPEARANCE("2A01"),

    SERVICE_CHANGED("2A05"),
    CLIENT_SUPPORTED_FEATURES("2B29"),
    DATABASE_HASH("2B2A"),
    SERVER_SUPPORTED_FEATURES("2B3A"),

    SYSTEM_ID("2A23"),
    MODEL_NUMBER("2A24"),
    SERIAL_NUMBER("2A25"),
    MANUFACTURER_NAME("2A29"),
    MEDICAL_UDI("2BFF"),

    BATTERY_LEVEL("2A19"),
    BATTERY_CRITICAL_STATUS("2BE9"),
    BATTERY_HEALTH_STATUS("2BEA"),
    BATTERY_HEALTH_INFO("2BEB"),
    BATTERY_INFO("2BEC"),
    BATTERY_LEVEL_STATUS("2BED"),
    BATTERY_TIME_STATUS("2BEE"),
    ESTIMATED_SERVICE_DATE("2BEF"),
    BATTERY_ENERGY_STATUS("2BF0"),

    FIRST_NAME("2A8A"),
    LAST_NAME("2A90"),
    DATABASE_CHANGE_INCREMENT("2A99"),
    USER_INDEX("2A9A"),
    USER_CONTROL_POINT("2A9F"),

    RC_FEATURE("2B1D"),
    RC_SETTINGS("2B1E"),
    RC_CONTROL_POINT("2B1F"),

    CURRENT_ELAPSED_TIME("2BF2"),
    LIVE_HEALTH_OBSERVATIONS("2B8B"),
    HEALTH_SENSOR_FEATURES("2BF3"),
    GHS_CONTROL_POINT("2BF4"),
    SECURITY_LEVELS("2BF5"),

    UNKNOWN("");

    val serviceType: BluetoothServiceType
        get() = when(this) {
            SYSTEM_ID, SERIAL_NUMBER, MEDICAL_UDI, MODEL_NUMBER, MANUFACTURER_NAME -> BluetoothServiceType.DEVICE_INFORMATION
            DEVICE_NAME, APPEARANCE -> BluetoothServiceType.GENERIC_ACCESS_PROFILE
            SERVICE_CHANGED, CLIENT_SUPPORTED_FEATURES, DATABASE_HASH, SERVER_SUPPORTED_FEATURES -> BluetoothServiceType.GENERIC_ATTRIBUTE_PROFILE
            BATTERY_LEVEL, BATTERY_CRITICAL_STATUS, BATTERY_HEALTH_STATUS, BATTERY_HEALTH_INFO, BATTERY_INFO, BATTERY_LEVEL_STATUS,
            BATTERY_TIME_STATUS, ESTIMATED_SERVICE_DATE, BATTERY_ENERGY_STATUS -> BluetoothServiceType.BATTERY
            FIRST_NAME, LAST_NAME, DATABASE_CHANGE_INCREMENT, USER_INDEX, USER_CONTROL_POINT -> BluetoothServiceType.USER_DATA
            RC_FEATURE, RC_SETTINGS, RC_CONTROL_POINT -> BluetoothServiceType.RECONNECTION_CONFIGURATION
            CURRENT_ELAPSED_TIME -> BluetoothServiceType.ELAPSED_TIME
            LIVE_HEALTH_OBSERVATIONS, HEALTH_SENSOR_FEATURES, GHS_CONTROL_POINT, SECURITY_LEVELS -> BluetoothServiceType.GENERIC_HEALTH_SENSOR
            UNKNOWN -> BluetoothServiceType.UNKNOWN
        }

    /**
     * Java callers see this getter as getUUID, and the UUID is parsed again on each access.
     */
    @get:JvmName("getUUID")
    val parsedUuid: UUID
        get() = UUID.fromString(uuid.toFullUuid())

    /**
     * This is true only for these three types, all of which map to DEVICE_INFORMATION.
     */
    fun hasEncryptedValue(): Boolean = when (this) {
        SYSTEM_ID, SERIAL_NUMBER, MEDICAL_UDI -> true
        else -> false
    }

    /**
     * UNKNOWN prints its uuid field, and every other entry prints its enum name.
     */
    override fun toString(): String {
        return if (this == UNKNOWN) {
            uuid
        } else {
            name
        }
    }

    companion object {
        /**
         * The match ignores case and takes the first hit, so "2a19" and "2A19" both give
         * BATTERY_LEVEL, and an unmatched code gives UNKNOWN, not null.
         */
        fun fromUuidString(uuid: String) = entries.firstOrNull { it.uuid.equals(uuid, true) } ?: UNKNOWN
        fun fromUuid(uuid: UUID) = fromUuidString(uuid.getShortUuid())
        /**
         * A characteristic whose short code is not listed here resolves to UNKNOWN.
         */
        fun fromCharacteristic(characteristic: BluetoothGattCharacteristic) = fromUuid(characteristic.uuid)

        // Characteristic types that are read before pairing
        val typesToReadBeforePairing = arrayOf(
            DEVICE_NAME,
            MODEL_NUMBER,
            MANUFACTURER_NAME,
            HEALTH_SENSOR_FEATURES,
            SECURITY_LEVELS
        )
    }
}
