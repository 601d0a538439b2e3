/*
 * User data response codes, each with a fixed debug message.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class UserDataResponseCode(val value: UByte) {
    SUCCESS(0x01u),
    OP_CODE_NOT_SUPPORTED(0x02u),
    INVALID_PARAMETER(0x03u),
    OPERATION_FAILED(0x04u),
    USER_NOT_AUTHORIZED(0x05u);

    /**
     * The when covers every entry and has no else branch, so adding a code without a message fails
     * to compile.
     */
    fun getDebugMessage(): String {
        return when (this) {
            SUCCESS -> "Operation Successful"
            OP_CODE_NOT_SUPPORTED -> "Op Code Not Supported"
            INVALID_PARAMETER -> "Invalid Parameter"
            OPERATION_FAILED -> "Operation Failed"
            USER_NOT_AUTHORIZED -> "User Not Authorized"
        }
    }

    companion object
}
