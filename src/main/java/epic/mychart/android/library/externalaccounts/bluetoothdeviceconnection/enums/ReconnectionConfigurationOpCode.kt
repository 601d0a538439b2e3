/*
 * Lists the reconnection configuration op codes: requests use 0x00 to 0x0C, and responses and
 * indications use 0x0E to 0x11. The value 0x0D has no entry. getHexString formats a code as text.
 */
package epic.mychart.android.library.externalaccounts.bluetoothdeviceconnection.enums

internal enum class ReconnectionConfigurationOpCode(val value: UByte) {
    ENABLE_DISCONNECT(0x00u),
    GET_ACTUAL_COMMUNICATION_PARAMETERS(0x01u),
    PROPOSE_SETTINGS(0x02u),
    ACTIVATE_STORED_SETTINGS(0x03u),
    GET_MAX_VALUES(0x04u),
    GET_MIN_VALUES(0x05u),
    GET_STORED_VALUES(0x06u),
    SET_FILTER_ACCEPT_LIST_TIMER(0x07u),
    GET_FILTER_ACCEPT_LIST_TIMER(0x08u),
    SET_ADVERTISEMENT_CONFIGURATION(0x09u),
    UPGRADE_TO_SECURE_CONNECTIONS_ONLY(0x0Au),
    SWITCH_OUT_OF_BAND_PAIRING(0x0Bu),
    LIMITED_ACCESS(0x0Cu),
    PROCEDURE_RESPONSE(0x0Eu),
    COMMUNICATION_PARAMETER_RESPONSE(0x0Fu),
    FILTER_ACCEPT_LIST_TIMER_RESPONSE(0x10u),
    CLIENT_PARAMETER_INDICATION(0x11u);

    fun getHexString() : String {
        return value.byteToHexString()
    }
}
