/*
 * Names the response codes a Generic Health Sensor control point can return and builds a log
 * message from a raw byte.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class GenericHealthSensorResponseCode(val value: UByte) {
    SUCCESS(0x80u),
    COMMAND_NOT_SUPPORTED(0x81u),
    CCCD_IMPROPERLY_CONFIGURED(0xFDu);

    companion object {
        fun describeResponse(byte: UByte): String {
            // Matching is on the byte values, so a byte such as 0x82 matches no entry and falls to
            // the unknown-code text.
            val message = when (byte) {
                SUCCESS.value -> "Command Successful"
                COMMAND_NOT_SUPPORTED.value -> "Command Not Supported"
                CCCD_IMPROPERLY_CONFIGURED.value -> "CCCD Improperly Configured"

                else -> "Unknown Response Code (${byte.byteToHexString()})"
            }

            return "GHS Control Point - $message"
        }
    }
}
