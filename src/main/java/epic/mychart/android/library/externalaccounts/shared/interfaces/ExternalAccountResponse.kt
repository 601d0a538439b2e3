package epic.mychart.android.library.externalaccounts.shared.interfaces

import com.google.gson.annotations.SerializedName
import epic.mychart.android.library.externalaccounts.shared.models.ExternalAccountInfo

/** The server's answer to unlinking a device or adding readings: SUCCESS or an error status. */
open class ExternalAccountResponse {
    @SerializedName("Status")
    var status: String = ""
}

/** The answer to ExternalAccount/Info. */
class ExternalAccountInfoResponse : ExternalAccountResponse() {
    @SerializedName("AccountInfo")
    var accountInfo: ExternalAccountInfo? = null
}

/** The answer to ExternalAccount/Link: the link's id, and the device's encrypted id. */
class LinkExternalAccountResponse : ExternalAccountResponse() {
    @SerializedName("DeviceID")
    var deviceId: String? = null

    @SerializedName("EncryptedID")
    var encryptedId: String? = null
}
