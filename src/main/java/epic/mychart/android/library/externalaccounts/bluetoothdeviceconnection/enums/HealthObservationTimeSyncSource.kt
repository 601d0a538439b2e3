/*
 * Names the source a device used to set its clock, read from a single byte.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

internal enum class HealthObservationTimeSyncSource(val value: UByte) {
    UNKNOWN(0x00u),
    NETWORK_TIME_PROTOCOL(0x01u),
    GLOBAL_POSITIONING_SYSTEM(0x02u),
    RADIO_SIGNAL(0x03u),
    MANUAL(0x04u),
    ATOMIC_CLOCK(0x05u),
    CELLULAR_NETWORK(0x06u),
    NONE(0x07u);

    companion object {
        /**
         * Never returns null, unlike the class-type readers: any byte above 0x07 maps to UNKNOWN,
         * the same as 0x00.
         */
        fun fromArray(array: ByteReader): HealthObservationTimeSyncSource {
            val b: UByte = array.readByte()
            return entries.find { it.value == b } ?: UNKNOWN
        }

    }
}
