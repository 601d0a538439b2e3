package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

/**
 * Helper request type that extends [AuthenticateRequest] to handle new/origin token requests using passkeys.
 * Pass correct [deviceId], [appId], [websiteName], and session affinity information for appropriate web service behavior.
 */
internal class AuthenticatePasskeyRequest(
    private val credential: PasskeyCredential,
    val sessionAffinityCookie: String?,
    deviceId: String,
    appId: String,
    websiteName: String?,
    screenWidth: Int,
    screenHeight: Int,
    usernameEncrypted: Boolean,
    useLegacyAuthentication: Boolean,
    deepLink: IDeepLink?,
    isSparseSession: Boolean)
    : AuthenticateRequest("", "", deviceId, appId, websiteName, screenWidth, screenHeight, usernameEncrypted, useLegacyAuthentication, deepLink, isSparseSession) {

        /**
         * Token tag for passkey requests.
         */
        override val tokenTag: String
        get() = "Passkey"

    override fun addParameters(service: WebService<AuthenticateResponse?>) {
        // Base parameters come first. Username and password were passed empty because the
        // credential fields below authenticate instead.
        super.addParameters(service)

        service.addParameter("Type", credential.type)
        service.addParameter("Id", credential.id)
        service.addParameter("RawId", credential.rawId)
        service.addParameter("AuthenticatorAssertion", credential.authenticatorAssertion)
    }
}
