/*
 * Time stamp constants whose getValue reports the stored integer for FlagValue. The numbers 2 and
 * 3 are skipped, so OFFSET_USED reports 4 while its ordinal is 2.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class TimeStampFlag(private val value: Int): FlagValue {
    IS_TICK_COUNTER(0),
    IS_UTC(1),
    OFFSET_USED(4),
    FROM_CURRENT_TIMELINE(5);

    override fun getValue(): Int = value
}
