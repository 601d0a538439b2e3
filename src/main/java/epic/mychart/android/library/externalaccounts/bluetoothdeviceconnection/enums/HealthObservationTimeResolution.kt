/*
 * Describes the resolution of an observation timestamp and converts between milliseconds and ticks
 * at that resolution. It also reads and writes the resolution as a two-bit field in bits 2 and 3
 * of a flags byte.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class HealthObservationTimeResolution(val value: UByte) {
    ONE_SECOND(0x00u),
    ONE_HUNDRED_MILLISECONDS(0x01u),
    ONE_MILLISECOND(0x02u),
    ONE_HUNDRED_MICROSECONDS(0x03u);

    /**
     * Integer division truncates, so 1999 ms at ONE_SECOND gives 1 tick; ONE_HUNDRED_MICROSECONDS
     * multiplies instead.
     */
    fun convertMillisecondsToTimeValue(milliseconds: Long): Long {
        return when (this) {
            ONE_SECOND -> return milliseconds / 1000
            ONE_HUNDRED_MILLISECONDS -> return milliseconds / 100
            ONE_MILLISECOND -> return milliseconds
            ONE_HUNDRED_MICROSECONDS -> return milliseconds * 10
        }
    }

    /**
     * Reverses the conversion above, but truncation still applies: 15 ticks at
     * ONE_HUNDRED_MICROSECONDS give 1 ms.
     */
    fun convertTimeValueToMilliseconds(timeValue: Long): Long {
        return when (this) {
            ONE_SECOND -> return timeValue * 1000
            ONE_HUNDRED_MILLISECONDS -> return timeValue * 100
            ONE_MILLISECOND -> return timeValue
            ONE_HUNDRED_MICROSECONDS -> return timeValue / 10
        }
    }

    companion object {
        const val ResolutionBitMask: UByte = 0x0Cu

        /**
         * Masks bits 2 and 3 and shifts them down, so 0x08 gives 2, which is ONE_MILLISECOND. All
         * four two-bit values have an entry, so the !! cannot fail.
         */
        fun fromBits(b1: UByte): HealthObservationTimeResolution {
            val fromBits = (b1 and ResolutionBitMask).toInt() shr 2
            return entries.find { it.value.toInt() == fromBits }!!
        }

        /**
         * Clears bits 2 and 3, then ORs in the new code; a null resolution leaves b unchanged. For
         * example, 0xFF with ONE_SECOND becomes 0xF3.
         */
        fun withResolution(b: UByte, resolution: HealthObservationTimeResolution?): UByte {
            resolution ?: return b

            val resolutionInt = resolution.value.toInt()
            return (b and ResolutionBitMask.inv()) or (resolutionInt shl 2).toUByte()
        }
    }

}
