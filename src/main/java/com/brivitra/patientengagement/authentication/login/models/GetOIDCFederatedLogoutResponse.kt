package com.brivitra.patientengagement.authentication.login.models

import com.google.gson.annotations.SerializedName

/** Where to send the user to also sign out of the identity provider of a federated login. */
class GetOIDCFederatedLogoutResponse {
    @SerializedName("MobileLogoutUrl")
    var mobileLogoutUrl: String? = null
}
