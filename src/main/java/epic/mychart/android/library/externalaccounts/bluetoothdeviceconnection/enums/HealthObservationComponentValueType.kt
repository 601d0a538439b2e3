/*
 * Identifies the value type of an observation component from one byte; only the six codes 0x01 to
 * 0x06 have entries.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader

internal enum class HealthObservationComponentValueType (val value: UByte) {
    NUMERIC(0x01u),
    SIMPLE_DISCRETE(0x02u),
    STRING(0x03u),
    SAMPLE_ARRAY(0x04u),
    COMPOUND_DISCRETE_EVENT(0x05u),
    COMPOUND_STATE_OR_EVENT(0x06u);

    companion object {
        /**
         * Returns null for any other byte, such as 0x07, which HealthObservationClassType would
         * accept as COMPOUND.
         */
        fun fromArray(array: ByteReader): HealthObservationComponentValueType? {
            val b: UByte = array.readByte()
            return entries.find { it.value == b }
        }
    }
}
