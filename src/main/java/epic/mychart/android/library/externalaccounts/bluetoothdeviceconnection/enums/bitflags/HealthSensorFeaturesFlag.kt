/*
 * A single health sensor feature constant whose stored integer, zero, is what getValue returns
 * under the FlagValue contract.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class HealthSensorFeaturesFlag(private val value: Int): FlagValue {
    SUPPORTED_DEVICE_SPECIALIZATIONS(0);

    override fun getValue(): Int = value
}
