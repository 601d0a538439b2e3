package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

/**
 * Op codes for the Generic Health Sensor control point
 */
internal enum class GenericHealthSensorOpCode (val value: UByte) {
    START_SENDING_LIVE_OBSERVATIONS(0x01u),

    STOP_SENDING_LIVE_OBSERVATIONS(0x02u);

    /**
     * Renders the single op code byte through the same byteToHexString helper the response
     * descriptions use.
     */
    fun getHexString() : String {
        return value.byteToHexString()
    }
}
