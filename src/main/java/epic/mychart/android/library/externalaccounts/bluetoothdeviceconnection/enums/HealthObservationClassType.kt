/*
 * Identifies the class of a health observation from a single type byte taken from a ByteReader.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

internal enum class HealthObservationClassType(val value: UByte) {
    NUMERIC(0x01u),
    SIMPLE_DISCRETE(0x02u),
    STRING(0x03u),
    SAMPLE_ARRAY(0x04u),
    COMPOUND_DISCRETE_EVENT(0x05u),
    COMPOUND_STATE_OR_EVENT(0x06u),
    COMPOUND(0x07u),
    TLV_ENCODED(0x08u),
    BUNDLE(0xFFu);

    companion object {
        /**
         * Reads one byte and returns null when it matches no entry, for example 0x00 or 0x09.
         */
        fun fromArray(array: ByteReader): HealthObservationClassType? {
            val b: UByte = array.readByte()
            return entries.find { it.value == b }
        }
    }
}
