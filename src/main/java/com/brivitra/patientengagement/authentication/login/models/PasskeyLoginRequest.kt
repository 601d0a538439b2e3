/*
 * Builds a passkey sign-in request that carries the passkey credential and an optional Central
 * session affinity cookie alongside the base LoginRequest fields.
 */
package com.brivitra.patientengagement.authentication.login.models

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * A null username reaches the base request as an empty string, and the base's third argument is
 * always empty, while the credential travels in its own property.
 */
class PasskeyLoginRequest(
    phonebookEntry: IPEPhonebookEntry,
    val credential: PasskeyCredential,
    val sessionAffinityCookie: String?,
    username: String?,
    authType: IAuthenticationComponentAPI.LoginRequest.AuthType,
    isAuthValueEncrypted: Boolean,
    saveUsername: Boolean = false,
    deepLink: IDeepLink? = null,
    useLegacyAuthentication: Boolean = false,
    isWithCentral: Boolean = false,
    centralLoginRequestInfo: MyChartCentralLoginInfo? = null
) : IAuthenticationComponentAPI.LoginRequest(
    phonebookEntry,
    username ?: String(),
    String(),
    authType,
    isAuthValueEncrypted,
    saveUsername,
    deepLink,
    useLegacyAuthentication,
    isWithCentral,
    centralLoginRequestInfo
)
