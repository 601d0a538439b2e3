package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.authentication.models.PushNotificationDetails
import com.google.gson.annotations.SerializedName

/**
 * What an authenticate service says about this login beyond its status.
 */
class LoginConfigData {
    @SerializedName("TwoFactorStatus")
    internal var twoFactorStatus: TwoFactorAuthenticationStatus = TwoFactorAuthenticationStatus.Unknown

    /** Comma-separated ways a two-factor code can be sent, such as "email,sms". */
    @SerializedName("TwoFactorAllowedDestinations")
    var twoFactorAllowedDestinations: String? = null

    @SerializedName("AllowTrustedDevices")
    var allowTrustedDevices: Boolean = false

    @SerializedName("MaskedEmail")
    var maskedEmail: String? = null

    @SerializedName("MaskedPhone")
    var maskedPhone: String? = null

    /** After too many wrong passwords, whether the user may be sent to reset the password. */
    @SerializedName("CanRedirectToPasswordReset")
    var canRedirectToPasswordReset: Boolean = false

    @SerializedName("MaxPasswordResetTriesReached")
    var maxPasswordResetTriesReached: Boolean = false

    @SerializedName("RemoteProxyFollowUpRequired")
    var remoteProxyFollowUpRequired: Boolean = false

    @SerializedName("SamlToken")
    var samlToken: String? = null

    @SerializedName("PushNotificationDetails")
    var pushNotificationDetails: PushNotificationDetails? = null
}
