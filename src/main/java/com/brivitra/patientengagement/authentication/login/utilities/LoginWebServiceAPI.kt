package com.brivitra.patientengagement.authentication.login.utilities

import android.content.res.Resources

import com.brivitra.patientengagement.authentication.login.models.AuthenticateDeviceRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasskeyRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticatePasswordRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateRequest
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.AuthenticateTokenRequest
import com.brivitra.patientengagement.authentication.login.models.GetPatientAccessesResponse
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest.AuthType
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.brivitra.patientengagement.core.webservice.WebProcessorProvider
import com.brivitra.patientengagement.core.webservice.WebService
import com.brivitra.patientengagement.core.webservice.annotation.RequestFormat
import com.brivitra.patientengagement.core.webservice.annotation.ResponseFormat

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds login-related web services. The callback overload returns an unstarted WebService; the
 * suspend overloads run it on Dispatchers.IO and return null on error.
 */
object LoginWebServiceAPI {

    /**
     * @suppress
     *
     * Gets a list of patient accesses for the current user.
     * @param userContext UserContext containing details for the current user.
     * @param useRemoteSubjects Whether to also include remote patients
     * @return GetPatientAccessesResponse object with the result of the API request
     */
    @JvmStatic
    suspend fun getPatientAccesses(userContext: UserContext, useRemoteSubjects: Boolean): GetPatientAccessesResponse? {
        return withContext(Dispatchers.IO) {
            val patientAccesses = GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(userContext, true, useRemoteSubjects)

            // Either listener resumes the coroutine exactly once, and a failed request yields null
            // instead of throwing.
            suspendCoroutine { continuation ->
                patientAccesses.setCompleteListener {
                    continuation.resume(it)
                }.setErrorListener {
                    continuation.resume(null)
                }.run()
            }
        }
    }

    /**
     * @suppress
     *
     * Creates a web service for a login authentication request
     * @param url URL to log in to
     * @param loginRequest AuthenticateRequest object to hold username, authValue, etc
     * @param websiteName the preferred website name for the login request.
     * @param onComplete Listener to call when webservice completes
     * @param onError Listener to call when webservice errors
     * @param isRedirectedLogin flag indicating whether network request is for redirected login
     * @return Web Service for performing a login
     */
    private fun login(
        url: String,
        loginRequest: AuthenticateRequest,
        websiteName: String,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse?>,
        onError: OnWebServiceErrorListener?,
        isRedirectedLogin: Boolean
    ): WebService<AuthenticateResponse?> {
        val loginService = WebService<AuthenticateResponse?>(false)
        loginService.setUrl(url)
        // The same loginRequest parameters are added again when a redirect builds a second
        // service.
        loginRequest.addParameters(loginService)
        loginService.setUserAgent(UserAgentProvider.getInstance().getUserAgentString())

        val requestProcessor = WebProcessorProvider.getRequestProcessor(RequestFormat.JSON)
        loginService.setRequestProcessor(requestProcessor)

        val responseProcessor = WebProcessorProvider.getResponseProcessor(
            ResponseFormat.JSON,
            AuthenticateResponse::class.java
        )
        loginService.setResponseProcessor(responseProcessor)

        val applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
        // Header that specifies which currently supported UI language to use.
        loginService.addHeader(
            "X-Epic-Locale",
            applicationComponentAPI!!.getCommandLocale().commandCode
        )
        // Header that specifies preferred website name for the request
        loginService.addHeader("X-Epic-WebsiteName", websiteName)

        // Passkey logins carry a session affinity cookie that has to be sent along as a cookie header.
        if (loginRequest is AuthenticatePasskeyRequest) {
            // The Cookie header is added only when the passkey request holds a cookie.
            loginRequest.sessionAffinityCookie?.let {
                loginService.addHeader("Cookie", it)
            }
        }

        loginService.setCompleteListener(OnWebServiceCompleteListener<AuthenticateResponse?> { authenticateResult ->
            if (authenticateResult!!.loginStatus == LoginStatus.RedirectToHome && !isRedirectedLogin) {
                val redirectedUrl = authenticateResult.userData.homeUrl
                // Follows a RedirectToHome once. The repeat request goes to homeUrl exactly as
                // given, with no endpoint path appended. It passes true, so a second
                // RedirectToHome is handed to onComplete instead of redirecting again. Its errors
                // reach the same onError.
                login(redirectedUrl, loginRequest, websiteName, onComplete, onError, true).run()
            } else {
                onComplete.onWebServiceComplete(authenticateResult)
            }
        }).setErrorListener(onError)
        // The service is returned unstarted; the caller must call run().
        return loginService
    }

    /**
     * @suppress
     *
     * Creates a web service for a login authentication request using the information stored in the given login information object
     * @param loginRequest LoginRequest object to hold information about the login request
     * @param onComplete Listener to call when webservice completes
     * @param onError Listener to call when webservice errors
     * @return Web Service for performing a login
     */
    @JvmStatic
    fun performLogin(
        loginRequest: IAuthenticationComponentAPI.LoginRequest,
        onComplete: OnWebServiceCompleteListener<AuthenticateResponse?>,
        onError: OnWebServiceErrorListener
    ): WebService<AuthenticateResponse?> {
        val url = loginRequest.phonebookEntry.url
        val websiteName = loginRequest.phonebookEntry.websiteName

        // Sizes come from the system display metrics in pixels, so no Context is needed. They
        // describe the whole display, not an app window.
        val displayMetrics = Resources.getSystem().displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        val applicationComponentAPI =
            ComponentAPIProvider.getComponentAPIProvider().get<IApplicationComponentAPI>(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java
            )!!

        val appId = applicationComponentAPI.getApplicationId()
        val deviceId = applicationComponentAPI.getDeviceUId()

        val authType = loginRequest.authType
        val authRequest: AuthenticateRequest
        // The path is appended to url with no separator, and only PASSWORD's path starts with a
        // slash. With a base "X", TOKEN gives "X_2016/token/authenticate" and PASSWORD gives
        // "X/authenticate".
        var urlAdditionalPath = ""
        // The when covers every AuthType, which lets authRequest stay a val assigned exactly once.
        // A new AuthType needs its own branch here before this compiles.
        when (authType) {
            AuthType.PASSWORD -> {
                urlAdditionalPath = "/authenticate"
                authRequest = AuthenticatePasswordRequest(loginRequest.username,
                    loginRequest.authValue,
                    deviceId!!,
                    appId!!,
                    websiteName,
                    screenWidth,
                    screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.isWithCentral
                )
            }

            AuthType.PASSKEY -> {
                urlAdditionalPath = "_2025/Passkey/Authenticate"
                // PASSKEY requires the request object to also be a PasskeyLoginRequest. Otherwise
                // this throws from performLogin itself, before any web service exists, so onError
                // is never called.
                val pklogReq: PasskeyLoginRequest = loginRequest as? PasskeyLoginRequest
                    ?: throw AssertionError("LoginRequest is not a PasskeyLoginRequest")
                authRequest = AuthenticatePasskeyRequest(
                    pklogReq.credential,
                    pklogReq.sessionAffinityCookie,
                    deviceId!!,
                    appId!!,
                    websiteName,
                    screenWidth,
                    screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink,
                    loginRequest.isWithCentral
                )
            }

            // Unlike PASSWORD and PASSKEY, this request is built without isWithCentral.
            AuthType.DEVICE_TOKEN -> {
                urlAdditionalPath = "_2015/auth/device/authenticate"
                authRequest = AuthenticateDeviceRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceId!!,
                    appId!!,
                    websiteName,
                    screenWidth,
                    screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }

            AuthType.TOKEN -> {
                // When the username is empty, use the 2021 token authenticate endpoint
                urlAdditionalPath = if (StringUtils.isNullOrWhiteSpace(loginRequest.username)) "_2021/token/authenticate" else "_2016/token/authenticate"
                authRequest = AuthenticateTokenRequest(loginRequest.username,
                    loginRequest.authValue,
                    deviceId!!, appId!!, websiteName, screenWidth, screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }

            AuthType.OAUTH_TOKEN -> {
                urlAdditionalPath = "_2021/oauthtoken/authenticate"
                authRequest = AuthenticateTokenRequest(loginRequest.username,
                    loginRequest.authValue,
                    deviceId!!, appId!!, websiteName, screenWidth, screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink
                )
            }

            AuthType.CENTRAL_ACCESS_TOKEN -> {
                // Uses the same endpoint and request type as OAUTH_TOKEN.
                urlAdditionalPath = "_2021/oauthtoken/authenticate"
                authRequest = AuthenticateTokenRequest(
                    loginRequest.username,
                    loginRequest.authValue,
                    deviceId!!,
                    appId!!,
                    websiteName,
                    screenWidth,
                    screenHeight,
                    loginRequest.isAuthValueEncrypted,
                    loginRequest.useLegacyAuthentication,
                    loginRequest.deepLink

                )
            }
        }

        // build the login web service for the authenticate request
        return login("$url$urlAdditionalPath", authRequest, loginRequest.phonebookEntry.websiteName, onComplete, onError, false)
    }

    /**
     * @suppress
     *
     * Performs a login authentication request using the information stored in the given login information object
     * @param loginRequest LoginRequest object to hold information about the login request
     * @return AuthenticateResponse object with the result of the API request
     */
    @JvmStatic
    suspend fun performLogin(loginRequest: IAuthenticationComponentAPI.LoginRequest): AuthenticateResponse? {
        // A failed request resumes with null. An AssertionError thrown while building a passkey
        // request propagates out of this call instead.
        return withContext(Dispatchers.IO) {
            suspendCoroutine { continuation ->
                performLogin(loginRequest, {
                    continuation.resume(it)
                }, {
                    continuation.resume(null)
                }).run()
            }
        }
    }
}
