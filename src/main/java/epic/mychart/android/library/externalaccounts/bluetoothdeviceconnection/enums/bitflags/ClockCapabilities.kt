/*
 * Two clock capability constants, each holding a fixed integer that getValue hands back to meet
 * the FlagValue interface.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class ClockCapabilities(private val value: Int): FlagValue {
    CLOCK_APPLIES_DST_RULES(0),
    CLOCK_MANAGES_TIMEZONE_CHANGES(1);

    override fun getValue(): Int = value
}
