/*
 * Measurement status constants where getValue reports each stored integer, not the ordinal. The
 * numbers skip 8 through 13, so THRESHOLD_ERROR reports 14 even though its ordinal is 8.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class MeasurementStatusFlag(private val value: Int): FlagValue {
    INVALID(0),
    QUESTIONABLE(1),
    NOT_AVAILABLE(2),
    CALIBRATING(3),
    TEST_DATA(4),
    EARLY_ESTIMATE(5),
    MANUALLY_ENTERED(6),
    SETTING(7),
    THRESHOLD_ERROR(14),
    THRESHOLDING_DISABLED(15);

    override fun getValue(): Int = value
}
