/*
 * User data op codes: requests use 0x01 to 0x05 and RESPONSE_CODE is 0x20. hexString formats a
 * code as text.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class UserDataOpCode(val value: UByte) {
    REGISTER_NEW_USER(0x01u),
    CONSENT(0x02u),
    DELETE_USER_DATA(0x03u),
    LIST_ALL_USERS(0x04u),
    DELETE_USERS(0x05u),
    RESPONSE_CODE(0x20u);

    val hexString: String
        get() {
            return value.byteToHexString()
        }

    companion object
}
