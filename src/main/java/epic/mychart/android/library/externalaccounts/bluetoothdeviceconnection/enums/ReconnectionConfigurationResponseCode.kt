/*
 * Lists the reconnection configuration response codes as bytes 0x01 to 0x09, with no lookup or
 * describe method.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class ReconnectionConfigurationResponseCode (val value: UByte) {
    SUCCESS(0x01u),
    OP_CODE_NOT_SUPPORTED(0x02u),
    INVALID_OPERAND(0x03u),
    OPERATION_FAILED(0x04u),
    COMMUNICATION_PARAMETER_OUT_OF_RANGE(0x05u),
    INVALID_PARAMETER_COMBINATION(0x06u),
    DEVICE_BUSY(0x07u),
    COMMUNICATION_PARAMETERS_REJECTED(0x08u),
    PROPOSAL_ACCEPTED(0x09u);
}
