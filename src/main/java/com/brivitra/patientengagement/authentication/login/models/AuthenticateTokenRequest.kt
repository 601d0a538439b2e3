package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

/**
 * Signs in with a token handed out by a single sign-on or OAuth login.
 */
internal class AuthenticateTokenRequest(
    username: String,
    token: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?
) : AuthenticateRequest(username, token, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink) {
    override val tokenTag: String
        get() = "Token"
}
