package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink

/**
 * Device-token variant of AuthenticateRequest. isSparseSession is not passed, so whatever
 * AuthenticateRequest uses when it is omitted applies.
 */
internal class AuthenticateDeviceRequest
/**
 * Constructor for DeviceAuthentication
 *
 * @param username                Username of the user
 * @param password                Password of the user
 * @param deviceId                Device Id of device making the request
 * @param appId                   App Identifier
 * @param websiteName             Website domain
 * @param screenWidth             Pixel width of the user's screen
 * @param screenHeight            Pixel height of the user's screen
 * @param usernameEncrypted       Indicates whether username is hashed or not
 * @param useLegacyAuthentication Indicates whether legacy authentication is used
 * @param deepLink                Deep link to pass along with the request
 */
(username: String,
 password: String,
 deviceId: String,
 appId: String,
 websiteName: String?,
 screenWidth: Int,
 screenHeight: Int,
 usernameEncrypted: Boolean,
 useLegacyAuthentication: Boolean,
 deepLink: IDeepLink?) : AuthenticateRequest(username, password, deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink) {
    // Token tag that sets this request apart from the Password and Passkey variants.
    override val tokenTag: String
        get() = "AuthenticationToken"
}
