package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.mdccodes

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.models.ByteReader
import epic.mychart.android.library.externalaccounts.shared.enums.FlowsheetReadingUnit

/**
 * Unit codes are 16-bit and matched as UShort, unlike the 32-bit event and type codes.
 */
enum class HealthObservationUnit(val code: UShort,
                                 val readingUnit: FlowsheetReadingUnit) {
    MDC_DIM_PERCENT(0x0220u, FlowsheetReadingUnit.Percentage),
    MDC_DIM_X_M(0x500u, FlowsheetReadingUnit.Meter),
    MDC_DIM_CENTI_M(0x511u, FlowsheetReadingUnit.Centimeter),
    MDC_DIM_FOOT(0x540u, FlowsheetReadingUnit.Foot),
    MDC_DIM_INCH(0x560u, FlowsheetReadingUnit.Inch),
    MDC_DIM_L(0x640u, FlowsheetReadingUnit.Liter),
    MDC_DIM_MILLI_L(0x652u, FlowsheetReadingUnit.Milliliter),
    MDC_DIM_G(0x6C0u, FlowsheetReadingUnit.Gram),
    MDC_DIM_KILO_G(0x6C3u, FlowsheetReadingUnit.Kilogram),
    MDC_DIM_MILLI_G(0x6D2u, FlowsheetReadingUnit.Milligram),
    MDC_DIM_LB(0x6E0u, FlowsheetReadingUnit.Pound),
    MDC_DIM_OZ(0x700u, FlowsheetReadingUnit.Ounce),
    MDC_DIM_MILLI_G_PER_DL(0x852u, FlowsheetReadingUnit.MilligramsPerDeciliter),
    MDC_DIM_BEAT_PER_MIN(0xAA0u, FlowsheetReadingUnit.BeatsPerMinute),
    MDC_DIM_RESP_PER_MIN(0xAE0u, FlowsheetReadingUnit.BreathsPerMinute),
    MDC_DIM_L_PER_MIN(0xC00u, FlowsheetReadingUnit.LitersPerMinute),
    MDC_DIM_MMHG(0xF20u, FlowsheetReadingUnit.MillimetersOfMercury),
    MDC_DIM_FAHR(0x1140u, FlowsheetReadingUnit.DegreesFahrenheit),
    MDC_DIM_MILLI_MOLE_PER_L(0x1272u, FlowsheetReadingUnit.MillimolesPerLiter),
    MDC_DIM_DEGC(0x17A0u, FlowsheetReadingUnit.DegreesCelsius),
    MDC_DIM_KILO_G_PER_M_SQ(0x1E43u, FlowsheetReadingUnit.KilogramsPerSquareMeter);

    /**
     * The text comes only from readingUnit's toString, not from this entry's name. Two entries
     * mapped to the same readingUnit would show the same text.
     */
    fun displayString(): String = readingUnit.toString()

    companion object {
        /**
         * Finds the HealthObservationUnit corresponding to the given short code.
         *
         * @param code The short code.
         * @return A HealthObservationUnit corresponding to the given short code, or null if no such unit exists.
         */
        fun findByCode(code: UShort): HealthObservationUnit? {
            // Exact match on the 16-bit code. A value between entries, such as 0x0501, returns
            // null.
            return entries.find { it.code == code }
        }

        /**
         * Finds the HealthObservationUnit corresponding to the unit code at the position of the given byte array.
         *
         * @param array The byte array.
         * @return A HealthObservationUnit corresponding to the given unit code, or null if no such unit exists.
         */
        fun findByArray(array: ByteReader): HealthObservationUnit? {
            // Reads 16 bits, half the width read for event and type codes. The read happens before
            // the lookup, so the value has been read even when null is returned.
            val code = array.readUInt16()
            return findByCode(code)
        }
    }
}
