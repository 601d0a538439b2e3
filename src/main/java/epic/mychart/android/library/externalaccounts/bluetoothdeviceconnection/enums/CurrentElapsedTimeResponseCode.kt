/*
 * Maps the one-byte status returned after setting the current elapsed time to a log message that
 * starts with a fixed label.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class CurrentElapsedTimeResponseCode(val value: UByte) {
    SUCCESS(0x00u),
    TIME_SOURCE_QUALITY_TOO_LOW(0x80u),
    INCORRECT_TIME_FORMAT(0x81u),
    OUT_OF_RANGE(0xFFu);

    companion object {
        fun describeResponse(byte: Int): String {
            // toUByte keeps only the low eight bits, so 0x180 reads as 0x80 and yields "Time
            // Source Quality Too Low".
            val b = byte.toUByte()

            val message = when (b) {
                SUCCESS.value -> "Time Set Successfully"
                TIME_SOURCE_QUALITY_TOO_LOW.value -> "Time Source Quality Too Low"
                INCORRECT_TIME_FORMAT.value -> "Incorrect Time Format"
                OUT_OF_RANGE.value -> "Time Out Of Range"
                else -> "Unknown Response Code (${b.byteToHexString()})"
            }

            return "Current Elapsed Time - $message"
        }
    }
}
