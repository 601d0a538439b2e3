/*
 * UDI field constants stored as unsigned bytes. getValue widens each one to Int for FlagValue, so
 * AUTHORITY reports 3 and never a negative value.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums.bitflags

import epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.interfaces.FlagValue

enum class MedicalUdiBitFlags(val value: UByte) : FlagValue {
    LABEL(0u),
    IDENTIFIER(1u),
    ISSUER(2u),
    AUTHORITY(3u);

    override fun getValue(): Int = value.toInt()
}
