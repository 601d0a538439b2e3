/*
 * A single clock status constant, NEEDS_TO_BE_SET, whose stored integer of zero is what getValue
 * returns for FlagValue.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class ClockStatus(private val value: Int): FlagValue {
    NEEDS_TO_BE_SET(0);

    override fun getValue(): Int = value
}
