package com.brivitra.patientengagement.authentication.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.google.gson.annotations.SerializedName

/** The server's answer to a request for a restricted-access token. */
class GetRestrictedAccessTokenResponse {
    @SerializedName("Token")
    var token: String? = null

    @SerializedName("UserId")
    var userId: String? = null
}

/** The server's answer to a request to forget restricted-access tokens. */
class RemoveRestrictedAccessTokensResponse {
    @SerializedName("Success")
    var success: Boolean = false
}

/**
 * A restricted-access token kept on the device: it signs in one user of one organization to the
 * few features that may be shown before login, such as the COVID status.
 */
class RestrictedAccessToken(
    @SerializedName("Token") val token: String?,
    @SerializedName("Username") override val username: String?,
    @SerializedName("OrgId") override val orgId: String?,
    @SerializedName("TokenType") override val tokenType: IAuthenticationComponentAPI.RestrictedAccessTokenType
) : IAuthenticationComponentAPI.IRestrictedAccessToken {

    override fun hasValues(): Boolean = !token.isNullOrBlank() && !username.isNullOrBlank() && !orgId.isNullOrBlank()
}
