/*
 * Builds the form parameters of an authenticate web-service call. A subclass picks only the
 * credential's tag; addParameters then writes the shared fields into the service in a fixed order.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.webservice.WebService

/**
 * The body of an authenticate request. The credential goes under [tokenTag], which tells the
 * server what kind of secret it is (a password, a device token, a single sign-on token...).
 */
internal abstract class AuthenticateRequest(
    private val username: String,
    private val password: String,
    private val deviceId: String,
    private val appId: String,
    private val websiteName: String?,
    private val screenWidth: Int,
    private val screenHeight: Int,
    private val usernameEncrypted: Boolean,
    private val useLegacyAuthentication: Boolean,
    private val deepLink: IDeepLink?,
    private val isSparseSession: Boolean = false
) {
    /**
     * Used twice: as the value of TokenType and as the name of the credential's own parameter.
     * AuthenticateTokenRequest, for example, sends TokenType=Token and Token=<its token>.
     */
    abstract val tokenTag: String

    /**
     * Open so a subclass can add parameters; an override that skips super sends none of these.
     */
    open fun addParameters(service: WebService<AuthenticateResponse?>) {
        service.addParameter("Username", username)
        service.addParameter("TokenType", tokenTag)
        service.addParameter(tokenTag, password)
        service.addParameter("DeviceId", deviceId)
        service.addParameter("AppId", appId)
        // Left out entirely when null, rather than sent empty.
        websiteName?.let { service.addParameter("WebsiteName", it) }
        service.addParameter("ScreenWidth", screenWidth)
        service.addParameter("ScreenHeight", screenHeight)
        service.addParameter("UsernameEncrypted", usernameEncrypted)
        service.addParameter("UseLegacyAuthentication", useLegacyAuthentication)
        // False unless the subclass passes it; AuthenticateTokenRequest never does.
        service.addParameter("IsSparseSession", isSparseSession)
        // Sent only when a deep link came with the login.
        deepLink?.let { service.addParameter("DeepLinkUrl", it.url) }
    }
}
