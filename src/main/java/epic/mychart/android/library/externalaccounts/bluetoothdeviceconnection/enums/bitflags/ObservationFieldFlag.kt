/*
 * Observation field constants numbered 0 through 9 in declaration order, so each integer getValue
 * returns matches the ordinal. Reordering the entries would still leave the stored numbers
 * unchanged.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class ObservationFieldFlag(private val value: Int): FlagValue {
    OBSERVATION_TYPE(0),
    TIME_STAMP(1),
    MEASUREMENT_DURATION(2),
    MEASUREMENT_STATUS(3),
    OBSERVATION_ID(4),
    PATIENT_ID(5),
    SUPPLEMENTAL_INFO(6),
    DERIVED_FROM(7),
    IS_MEMBER_OF(8),
    TLV(9);

    override fun getValue(): Int = value
}
