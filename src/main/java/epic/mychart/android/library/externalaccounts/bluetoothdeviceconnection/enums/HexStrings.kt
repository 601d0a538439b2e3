package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

/** A byte as the log shows op codes and response codes, e.g. "0x0A". */
internal fun UByte.byteToHexString(): String = String.format("0x%02X", toInt())
