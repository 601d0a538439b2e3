/*
 * Builds a username-and-password login request by passing every argument unchanged to
 * AuthenticateRequest; only tokenTag differs, and isSparseSession is false unless given.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

internal class AuthenticatePasswordRequest(
    username: String,
    password: String,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
    isSparseSession : Boolean = false,
) : AuthenticateRequest(username, password, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink, isSparseSession) {

    /**
     * Sibling requests return "AuthenticationToken" and "Passkey" here, so this value marks a
     * password login.
     */
    override val tokenTag: String
        get() = "Password"
}
