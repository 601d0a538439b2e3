/*
 * Runs the app's login process from start to finish. Each public perform*Login entry point builds
 * a LoginRequest from an OrganizationLogin and passes it to performLogin, which calls the login
 * web service. handleAuthResponse turns the server's status into an error or moves on to
 * completeFullLogin. That method is a re-entrant chain of steps: each returns true to continue, or
 * false when it has started an activity or async call, or has failed. Progress is kept in the
 * response's loginState flags, the alreadyLoggingIn guard and the receiver slots. Results go out
 * as local broadcast intents, which the static getters decode, and helpers fill in missing names
 * and icons on login buttons.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.graphics.drawable.DrawableCompat
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.enums.TermsStatus
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2022
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2024
import com.brivitra.patientengagement.authentication.login.models.GetOIDCFederatedLogoutResponse
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.MyChartPatient
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.PasskeyLoginRequest
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.TwoFactorAuthenticationStatus
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.models.TicketEncryptionMethod
import com.brivitra.patientengagement.authentication.models.TwoFactorInformation
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities.PasskeyCredentialResult
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.LoginRequest
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI.SecondaryLoginMethod
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.component.util.homePageApi
import com.brivitra.patientengagement.core.component.util.onboardingApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.images.PersonPhotoDataSource
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo.PasskeyState
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import java.io.Serializable

/**
 * A singleton, so every field here is shared by the whole process. Only one login can be in
 * progress at a time, and the receiver slots hold the receivers for that one login.
 */
object LoginHelper {
    private const val LAUNCH_DEEP_LINK_KEY = "DeepLinkMainActivity_launchDeepLink"
    /**
     * Extra keys shared by sendLoginEvent, which writes them, and by putResultCode, getResultCode,
     * getEventCode, isTokenAuthEvent, getOrgId and getDeepLink, which read them. A key changed on
     * one side only would stop the readers from finding the value.
     */
    private const val LOGIN_EVENT_CODE_KEY = "LoginHelper.LoginEventCode"
    private const val LOGIN_RESULT_CODE_KEY = "LoginHelper.LoginResultCode"
    private const val LOGIN_IS_TOKEN_KEY = "LoginHelper.IsTokenLogin"
    /**
     * This key is public, unlike its siblings. This object has no getter for the ReportableIssue
     * extra, so code outside it needs this key to read the issue back.
     */
    const val LOGIN_REPORTABLE_ISSUE_KEY = "LoginHelper.ReportableIssue"
    private const val LOGIN_ORG_ID_KEY = "LoginHelper.OrgId"
    private const val LOGIN_DEEP_LINK_KEY = "LoginHelper.DeepLink"
    /**
     * The preferences file name and key used by saveLastLoginOrg and getLastLoginOrg; both must
     * stay in step to find the stored org id.
     */
    private const val LOGIN_LAST_ORG_PREFS = "LoginHelper_Prefs"
    private const val LOGIN_LAST_ORG_KEY = "LastLoginOrgId"
    /**
     * There is one slot per mid-login workflow, and each slot holds at most one receiver. The
     * matching get...BroadcastReceiver method creates it on demand, and the matching reset...
     * method unregisters it and sets it back to null.
     */
    internal var brandingSettingsBroadcastReceiver: BroadcastReceiver? = null
    internal var mychartRefBroadcastReceiver: BroadcastReceiver? = null
    internal var passwordChangeBroadcastReceiver: BroadcastReceiver? = null
    internal var pushNotificationSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var secondaryLoginSetupBroadcastReceiver: BroadcastReceiver? = null
    internal var termsAndConditionsBroadcastReceiver: BroadcastReceiver? = null
    internal var twoFactorAuthenticationBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Read by completeFullLogin, which adds SwitchPersonContext to its options and attaches it to
     * the LOGIN_SUCCESS event.
     */
    internal var deepLinkForLaunch: IDeepLink? = null
    /**
     * performLogin sets this to true before the web call. handleError, the end of
     * completeFullLogin and clearLoginWithCentralState set it back to false. While it is true, a
     * new performLogin is answered with a GENERIC_ERROR LOGIN_ERROR event and dropped.
     */
    @JvmStatic
    var alreadyLoggingIn: Boolean = false
        private set

    /**
     * The getter is evaluated again on every read. Where it is used as an argument to an
     * applicationApi?. call, a null API skips the call before the getter runs. A direct read, as
     * in sendLoginEvent, throws IllegalStateException instead.
     */
    private val appContext: Context
        get() = applicationApi?.appContext
            ?: throw IllegalStateException("IApplicationComponentAPI::getAppContext is null!")

    /**
     * Returns true if the hosting application has disabled headless authentication.
     */
    private fun isLegacyAuthOverrideSet(): Boolean {
        // When no hosting API is present, headless authentication counts as not disabled.
        return authHostingApi?.isHeadlessAuthDisabled ?: false
    }

    /**
     * The server decides this through its 2017 feature list. It chooses whether an expired
     * password leads to the change-password workflow or ends the login with PASSWORD_EXPIRED.
     */
    private fun canHandleExpiredPassword(data: AuthenticateResponse): Boolean {
        return data.userData.available2017Features.contains(EpicServicesAvailable2017.PASSWORD_SERVICES)
    }

    /**
     * True only for an expired password that the server cannot take through the change workflow.
     * beginTwoFactorWorkflow uses it to stop offering trusted devices in that case.
     */
    private fun shouldHandleExpiredPassword(data: AuthenticateResponse): Boolean {
        return (data.loginStatus == LoginStatus.PasswordExpired) && (!canHandleExpiredPassword(data))
    }

    /**
     * The only check is expiry of the test library. A missing application API is treated as not
     * expired, so the login goes ahead.
     */
    private fun canPerformLogin(): LoginResultCode {
        if (applicationApi?.isTestLibraryExpired == true) {
            return LoginResultCode.EXPIRED_TEST_LIBRARY
        }

        return LoginResultCode.SUCCESS
    }

    /**
     * Both populateOnboardingWorkflow and performSecondaryLoginSetup use this, so the planned
     * onboarding step and the actual setup screen agree. The user is never offered setup twice,
     * because having viewed the setup screen already returns false. A login with no methods left
     * to set up also returns false, as does one that already used a Central passkey.
     */
    private fun canPerformSecondaryLogin(
        refApi: IMyChartRefComponentAPI,
        loginRequest: LoginRequest
    ): Boolean {
        if (refApi.hasUserViewedSecondaryLogin()) {
            return false
        }

        val availableSecondaryMethodsToSetUp =
            refApi.getAvailableSecondaryLoginMethodsToSetUp(appContext)
        if (availableSecondaryMethodsToSetUp.isEmpty()) {
            return false
        }

        // A passkey was already used for this Central login
        if (loginRequest.centralLoginRequestInfo?.passkeyState == PasskeyState.USED) {
            return false
        }

        // Central access token and passkey logins never offer secondary login setup
        if ((loginRequest.authType != LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN && loginRequest.authType != LoginRequest.AuthType.PASSKEY) &&
            (!availableSecondaryMethodsToSetUp.contains(SecondaryLoginMethod.PASSKEY) ||
                    loginRequest.authType == LoginRequest.AuthType.PASSWORD ||
                    loginRequest.authType == LoginRequest.AuthType.DEVICE_TOKEN)
        ) {
            // Example: a PASSWORD login with PASSKEY and BIOMETRIC available returns true through
            // the PASSWORD check. An OAUTH_TOKEN login with only PASSKEY available returns false.
            // An OAUTH_TOKEN login with only BIOMETRIC available returns true, because PASSKEY is
            // absent. CENTRAL_ACCESS_TOKEN and PASSKEY logins always return false.
            return true
        }

        return false
    }

    /**
     * Removes the secondary login credentials that the organization no longer allows from the
     * phonebook entry, and stops the login if the secondary login method used for it is disabled.
     * @return true if the secondary login workflow is not allowed to continue with the current loginRequest
     * configuration.
     */
    @Suppress("deprecation")
    private fun cleanupAndBlockSecondaryLoginIfNecessary(loginRequest: LoginRequest): Boolean {
        // Without a hosting API, the login ends with GENERIC_ERROR. Returning true makes
        // handleAuthResponse stop before completeFullLogin.
        val hostingApi = authHostingApi
        if (hostingApi == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return true
        }
        // When the whole secondary login feature is off, all secondary credentials are removed.
        // Otherwise, only the credentials for each method the org turned off are removed. This
        // pruning runs on every successful authentication, whatever method this login used.
        if (!hostingApi.isSecondaryLoginFeatureAvailable) {
            loginRequest.phonebookEntry.removeSecondaryLogin(appContext)
        } else {
            if (!hostingApi.isPasscodeLoginFeatureAvailable) {
                loginRequest.phonebookEntry.removePasscodeLogin(appContext)
            }
            if (!hostingApi.isBiometricLoginFeatureAvailable) {
                loginRequest.phonebookEntry.removeBiometricLogin(appContext)
            }
        }
        // A request without a secondary method has nothing left to block, so the login continues
        // after the pruning above.
        if (!loginRequest.secondaryLoginMethod.isPresent) {
            return false
        }
        val secondaryLoginMethod = loginRequest.secondaryLoginMethod.get()
        // Example: a BIOMETRIC device-token login after the org turned biometric off. The
        // biometric credentials were just removed above, and the login ends with
        // SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION. A PASSCODE login while only biometric
        // is off is not blocked.
        val onlySecondaryMethodIsDisabled =
            ((secondaryLoginMethod == SecondaryLoginMethod.PASSCODE && !hostingApi.isPasscodeLoginFeatureAvailable) ||
                    (secondaryLoginMethod == SecondaryLoginMethod.BIOMETRIC && !hostingApi.isBiometricLoginFeatureAvailable))
        if (onlySecondaryMethodIsDisabled) {
            handleError(LoginResultCode.SECONDARY_LOGIN_METHOD_DISABLED_BY_ORGANIZATION, loginRequest)
        }
        return onlySecondaryMethodIsDisabled
    }

    /**
     * Logs in with a username and password, either to the organization itself or to its Central authority.
     */
    @JvmStatic
    @JvmOverloads
    fun performUsernamePasswordLogin(
        org: OrganizationLogin?,
        username: String?,
        password: String?,
        saveUsername: Boolean,
        withCentral: Boolean = false,
        centralPasskeyState: PasskeyState = PasskeyState.NONE
    ) {
        // A null org returns without any event and leaves alreadyLoggingIn untouched.
        if (org == null) {
            return
        }

        // With Central, the request goes to the Central authority's entry instead of the org's. If
        // the org has no Central config, the method returns silently here too.
        val phonebookEntry = if (withCentral) {
            org.phonebookEntry.centralConfig?.centralAuthorityPBEntry
        } else {
            org.phonebookEntry
        } ?: return

        // Central info is attached to Central logins, and also to plain org logins whose prelogin
        // features include Central. In both cases it names the org's own entry as the member
        // entry, which completeFullLogin and getMyChartCentralAccessToken later read.
        val isPreloginConfig = org.preloginFeatures?.isPreloginFeatureAvailable(
            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL
        ) ?: false
        val centralLoginRequestInfo = if (withCentral || isPreloginConfig) {
            MyChartCentralLoginInfo(
                username,
                centralPasskeyState,
                org.phonebookEntry,
                isPreloginConfig
            )
        } else {
            null
        }

        // The attempt type is recorded on the org before the request is sent, so it is set even if
        // the login fails.
        org.lastAttemptType =
            if (withCentral) {
                OrganizationLogin.LoginAttemptType.WithCentralPassword
            } else {
                OrganizationLogin.LoginAttemptType.UsernamePassword
            }
        // Null username and password become empty strings. Central logins carry no pended deep
        // link and never the legacy override flag.
        val loginRequest = LoginRequest(
            phonebookEntry,
            username ?: "",
            password ?: "",
            LoginRequest.AuthType.PASSWORD,
            false,
            saveUsername,
            if (withCentral) null else deepLinkManager?.getDeepLinkPendedForLogin(),
            if (withCentral) false else isLegacyAuthOverrideSet(),
            withCentral,
            centralLoginRequestInfo
        )

        performLogin(loginRequest)
    }

    /**
     * Logs in to the organization with a MyChart Central access token.
     */
    @JvmStatic
    fun performCentralAccessTokenLogin(
        org: OrganizationLogin?,
        token: String?
    ) {
        if (org == null) {
            return
        }

        // The Central token goes in the password slot and the username stays empty. Because the
        // auth type is CENTRAL_ACCESS_TOKEN, sendLoginEvent marks events from this login as token
        // logins.
        org.lastAttemptType = OrganizationLogin.LoginAttemptType.CentralAccessToken
        val loginRequest = LoginRequest(
            org.phonebookEntry,
            "",
            token ?: "",
            LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN,
            false,
            false,
            deepLinkManager?.getDeepLinkPendedForLogin(),
            isLegacyAuthOverrideSet(),
            false
        )

        performLogin(loginRequest)
    }

    /**
     * Logs in with the device token of the biometric or passcode secondary login.
     */
    @JvmStatic
    fun performDeviceTokenLogin(
        org: OrganizationLogin?,
        username: String?,
        deviceToken: String?,
        isBiometric: Boolean
    ) {
        if (org == null) {
            return
        }

        // isBiometric sets both the attempt type and the secondary method. That lets
        // cleanupAndBlockSecondaryLoginIfNecessary compare the method against the matching org
        // setting.
        org.lastAttemptType =
            if (isBiometric) OrganizationLogin.LoginAttemptType.Biometric else OrganizationLogin.LoginAttemptType.Passcode
        val secondaryLoginMethod =
            if (isBiometric) SecondaryLoginMethod.BIOMETRIC else SecondaryLoginMethod.PASSCODE
        // The device token goes in the password slot. The DEVICE_TOKEN auth type is what
        // handleAuthResponse checks before removing secondary login on password-expiry and
        // password-changed statuses.
        val loginRequest = LoginRequest(
            org.phonebookEntry,
            username ?: "",
            deviceToken ?: "",
            LoginRequest.AuthType.DEVICE_TOKEN,
            false,
            false,
            secondaryLoginMethod,
            deepLinkManager?.getDeepLinkPendedForLogin(),
            isLegacyAuthOverrideSet()
        )

        performLogin(loginRequest)
    }

    /**
     * Logs in to the org with an OAuth token in the password slot and an empty username. Its
     * events are flagged as token logins, and it is one of the auth types that later asks for the
     * federated logout URL.
     */
    @JvmStatic
    fun performOAuthTokenLogin(
        org: OrganizationLogin?,
        token: String?
    ) {
        if (org == null) {
            return
        }

        org.lastAttemptType = OrganizationLogin.LoginAttemptType.OAuthToken
        val loginRequest = LoginRequest(
            org.phonebookEntry,
            "",
            token ?: "",
            LoginRequest.AuthType.OAUTH_TOKEN,
            false,
            false,
            deepLinkManager?.getDeepLinkPendedForLogin(),
            isLegacyAuthOverrideSet()
        )

        performLogin(loginRequest)
    }

    /**
     * A generic token login. usernameEncrypted goes in the position that the other entry points
     * fill with false.
     */
    @JvmStatic
    fun performTokenLogin(
        org: OrganizationLogin?,
        username: String?,
        token: String?,
        usernameEncrypted: Boolean
    ) {
        if (org == null) {
            return
        }

        org.lastAttemptType = OrganizationLogin.LoginAttemptType.Token
        val loginRequest = LoginRequest(
            org.phonebookEntry,
            username ?: "",
            token ?: "",
            LoginRequest.AuthType.TOKEN,
            usernameEncrypted,
            false,
            deepLinkManager?.getDeepLinkPendedForLogin(),
            isLegacyAuthOverrideSet()
        )

        performLogin(loginRequest)
    }

    /**
     * Shared by every entry point. It enforces the single-login guard, sends START_LOGIN and runs
     * the login web service, whose callbacks continue in handleAuthResponse or handleError.
     */
    private fun performLogin(loginRequest: LoginRequest) {
        // The second request is rejected without resetting alreadyLoggingIn, so the login already
        // in progress keeps its guard.
        if (alreadyLoggingIn) {
            val extras = hashMapOf<String, Int>(LOGIN_RESULT_CODE_KEY to LoginResultCode.GENERIC_ERROR.value)
            sendLoginEvent(LoginEventCode.LOGIN_ERROR, extras, loginRequest, null, null)
            return
        }

        // This check runs before the guard is set. A failure goes through handleError, which
        // leaves alreadyLoggingIn false.
        val resultCode = canPerformLogin()
        if (resultCode != LoginResultCode.SUCCESS) {
            handleError(resultCode, loginRequest)
            return
        }

        // From here on, the guard is cleared only by handleError, by the last step of
        // completeFullLogin or by clearLoginWithCentralState.
        alreadyLoggingIn = true
        sendLoginEvent(LoginEventCode.START_LOGIN, null, loginRequest, null, null)
        // The username is saved before the server answers, so it is kept even if the login fails.
        // Central logins skip this; completeFullLogin stores their info through
        // saveCentralLoginInfo instead.
        if (loginRequest.shouldRememberUsername() && !loginRequest.isWithCentral) {
            loginRequest.phonebookEntry.saveUsername(loginRequest.username)
        }
        // In the success callback, a null response counts as GENERIC_ERROR. The failure callback
        // sends no-network and too-many-requests errors to their own codes. Every other failure is
        // reported as a ReportableIssue.
        val loginWebServiceAPI = LoginWebServiceAPI.performLogin(loginRequest,
            { authResponse: AuthenticateResponse? ->
                if (authResponse != null) {
                    handleAuthResponse(authResponse, loginRequest)
                } else {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                }
            },
            { error: WebServiceFailedException ->
                when (error.type)
                {
                    WebServiceExceptionType.NoNetworkConnectionError -> {
                        handleError(LoginResultCode.NETWORK_NOT_AVAILABLE, loginRequest)
                    }
                    WebServiceExceptionType.TooManyRequestsError -> {
                        handleError(LoginResultCode.SERVER_OVERLOAD, loginRequest)
                    }
                    else -> {
                        // Only failures outside the two known types are prepared and sent as an
                        // issue. The same issue then goes with the LOGIN_ERROR event under
                        // LOGIN_REPORTABLE_ISSUE_KEY.
                        val reportableIssue = ReportableIssue(loginRequest.phonebookEntry, error, appContext)
                        reportableIssue.prepareAndSend()
                        val errorCode = if (loginRequest.isWithCentral) {
                            // If we're trying to authenticate with Central, require the user to use another login method if there's an error
                            LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID
                        } else {
                            LoginResultCode.WEBSERVICE_ERROR
                        }
                        handleError(errorCode, loginRequest, reportableIssue)
                    }
                }
            })
        // The service is only built above and starts here; its result arrives through one of the
        // two callbacks.
        loginWebServiceAPI.run()
    }

    /**
     * Function that handles all the steps required after an authentication service returns a login
     * token, pieces of which may be launching activities for user interaction, via publicly
     * exposed interfaces, or calling additional required web services.
     */
    private fun handleAuthResponse(
        response: AuthenticateResponse,
        loginRequest: LoginRequest
    ) {
        // Read-only servers can't be logged in to
        val data = response.serverData
        val userData = response.userData
        // This check comes before any other status handling, so even a Success response from a
        // read-only server ends the login.
        if (data.readOnlyServer) {
            handleError(LoginResultCode.READ_ONLY_SERVER, loginRequest)
            return
        }

        // The host instance is needed later for onInitialLoginCompleted and the password-reset
        // check in the Failed branch. Without it, the login fails before any status handling.
        val hostApp =
            IAuthenticationComponentHostingApplication.getInstance()
        if (hostApp == null) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return
        }

        // Recorded on the user data before the status branch, so the Central flag is set whatever
        // the outcome.
        userData.setIsLoginWithCentral(loginRequest.isWithCentral)
        val status = response.loginStatus
        when (status) {
            LoginStatus.Success, LoginStatus.PasswordExpired -> {
                // useSecureEncoding is false only for OAUTH2_WITH_AES128. It decides whether
                // device-token logins get the special password-expiry handling below, and whether
                // patient data is built from the user record.
                val useSecureEncoding =
                    (userData.selectedEncryptionMethod != TicketEncryptionMethod.OAUTH2_WITH_AES128)
                // Example: a DEVICE_TOKEN login with secure encoding. With PASSWORD_SERVICES it
                // fails with MUST_USE_PASSWORD. Without it, secondary login is removed and the
                // login fails with SECONDARY_LOGIN_PASSWORD_CHANGED. Any other login without
                // PASSWORD_SERVICES fails with PASSWORD_EXPIRED. Otherwise it goes on, and
                // performPasswordExpired later starts the change workflow.
                if (status == LoginStatus.PasswordExpired) {
                    val canHandlePasswordExpiration = canHandleExpiredPassword(response)
                    if (useSecureEncoding) {
                        if (loginRequest.authType == LoginRequest.AuthType.DEVICE_TOKEN) {
                            if (canHandlePasswordExpiration) {
                                handleError(
                                    LoginResultCode.MUST_USE_PASSWORD,
                                    loginRequest
                                )
                            } else {
                                loginRequest.phonebookEntry.removeSecondaryLogin(
                                    appContext
                                )
                                handleError(
                                    LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED,
                                    loginRequest
                                )
                            }
                            return
                        }
                    }
                    if (!canHandlePasswordExpiration) {
                        handleError(LoginResultCode.PASSWORD_EXPIRED, loginRequest)
                        return
                    }
                }

                // When unwrap yields null, the username typed into the request is stored on the
                // user data instead.
                val usernameAgain = StringUtils.unwrap(userData.username)
                userData.username = usernameAgain ?: loginRequest.username
                // This replaces patientData with a one-item list built from the user's own fields.
                // getInitialPatientAccess may later append proxy patients to that list.
                if (userData.isPatient && useSecureEncoding) {
                    // Copy the user data into a MyChartPatient through a JSON round trip.
                    val gson = GsonUtil.getGson(
                        MyChartPatient::class.java
                    )
                    val patientData =
                        gson.fromJson(gson.toJson(userData), MyChartPatient::class.java)
                    userData.patientData = mutableListOf(patientData)
                }

                // The host is told about the initial login before the onboarding steps are
                // computed and before the secondary-login checks. It therefore also sees responses
                // that are blocked right after.
                hostApp.onInitialLoginCompleted(
                    appContext,
                    response,
                    loginRequest.phonebookEntry,
                    response.loginData.pushNotificationDetails
                )
                // Onboarding steps are set before the chain runs. Their order matches the order of
                // the chain's workflow steps.
                populateOnboardingWorkflow(response, loginRequest)

                // true means the login was already ended through handleError, so the chain must
                // not start.
                if (cleanupAndBlockSecondaryLoginIfNecessary(loginRequest)) {
                    return
                }
                // Finish up remaining login flows common to all login methods.
                completeFullLogin(response, loginRequest)
            }

            // Only device-token logins have a stored secondary login to drop. Every other auth
            // type gets the generic mapping for this status.
            LoginStatus.SecondaryLoginPasswordChanged -> {
                if (loginRequest.authType == LoginRequest.AuthType.DEVICE_TOKEN) {
                    loginRequest.phonebookEntry.removeSecondaryLogin(appContext)
                    handleError(LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED, loginRequest)
                } else {
                    handleError(LoginResultCode.getCodeForStatus(status), loginRequest)
                }
            }

            // Each of these statuses means the stored secondary login for this org is no longer
            // usable. It is removed, except in app review mode, and the status is then mapped to
            // its result code.
            LoginStatus.SecondaryLoginInvalidAuthToken, LoginStatus.SecondaryLoginDeviceInActive, LoginStatus.SecondaryLoginUnknownError, LoginStatus.SecondaryLoginDeviceNotFound, LoginStatus.SecondaryLoginDisabledByOrganization -> {
                if (applicationApi?.isAppReviewModeEnabled != true) {
                    myChartRefApi?.removeSecondaryLogin(appContext, loginRequest.phonebookEntry.orgId)
                }
                handleError(LoginResultCode.getCodeForStatus(status), loginRequest)
            }

            // Checks run in order and the first match wins. Central token logins always get
            // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID. Next, a redirect-to-reset flag chooses between
            // the two MAX_PASSWORD_EXCEEDED codes, depending on whether the host can launch reset.
            // Then come maximum reset tries, then Central password logins, then the generic
            // mapping. Example: a password login with canRedirectToPasswordReset and a host unable
            // to reset gives MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET.
            LoginStatus.Failed -> {
                val errorCode = if (loginRequest.authType == LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN) {
                    LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID
                } else if (response.loginData.canRedirectToPasswordReset) {
                    if (hostApp.canLaunchResetPasswordWorkflow(appContext, loginRequest.phonebookEntry)) {
                        LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET
                    } else {
                        LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_NOT_RESET
                    }
                } else if (response.loginData.maxPasswordResetTriesReached) {
                    LoginResultCode.MAX_PASSWORD_RESET_TRIES_REACHED
                } else if (loginRequest.isWithCentral) {
                    // If we're trying to authenticate with Central, require the user to use another login method on an auth failure
                    LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID
                } else {
                    LoginResultCode.getCodeForStatus(status)
                }
                handleError(errorCode, loginRequest)
            }

            else -> {
                // Any other status goes straight to LoginResultCode.getCodeForStatus.
                handleError(LoginResultCode.getCodeForStatus(status), loginRequest)
            }
        }
    }

    /**
     * There are two routes. Required enrollment, or a server offering TWO_FACTOR_INFO_FOR_LOGIN,
     * first loads the two-factor info from the server and launches from that callback. Otherwise
     * the info is built from loginData and the activity starts at once.
     */
    private fun beginTwoFactorWorkflow(data: AuthenticateResponse, isEnrollmentRequired: Boolean, loginRequest: LoginRequest) {
        val authApi = authenticationApi ?: return
        val appApi = applicationApi ?: return
        val currentUserContext = appApi.currentUserContext ?: return
        val context = appContext
        var twoFactorIntent: Intent?

        val isWithinEnrollmentPeriod =
            data.userData.available2022Features.contains(EpicServicesAvailable2022.TWO_FACTOR_INFO_FOR_LOGIN)

        if (isEnrollmentRequired || isWithinEnrollmentPeriod) {
            authApi.loadTwoFactorInformation(
                currentUserContext,
                { twoFactorInfo ->
                    twoFactorIntent = if (isEnrollmentRequired) {
                        authApi.getIntentForTwoFactorEnrollment(context, currentUserContext, twoFactorInfo)
                    } else {
                        authApi.getIntentForTwoFactorAuthentication(context, currentUserContext, twoFactorInfo)
                    }

                    if (twoFactorIntent != null) {
                        launchActivityForTwoFactorWorkflow(data, twoFactorIntent!!, loginRequest)
                    } else {
                        handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                    }
                },
                {
                    handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest)
                }
            )

            // Returns here because the intent is only set later, inside the callback. Falling
            // through would reach the null check below before the callback ran.
            return
        } else {
            // Example: "sms,email" becomes ["sms", "email"], and a null value gives an empty
            // array. Trusted devices are offered only when the server allows them and the password
            // has not expired without a change workflow.
            val allowedDestinations =
                data.loginData.twoFactorAllowedDestinations?.split(",") ?: listOf()
            val allowedDestinationsArray = allowedDestinations.toTypedArray()
            val allowTrustedDevices = data.loginData.allowTrustedDevices && !shouldHandleExpiredPassword(data)

            val twoFactorInfo = TwoFactorInformation(
                allowedDestinationsArray,
                allowTrustedDevices,
                data.loginData.maskedEmail,
                data.loginData.maskedPhone
            )
            twoFactorIntent = authApi.getIntentForTwoFactorAuthentication(context, currentUserContext, twoFactorInfo)
        }

        if (twoFactorIntent == null) {
            // We don't have a way to prompt for two factor, fail here.
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return
        }

        launchActivityForTwoFactorWorkflow(data, twoFactorIntent!!, loginRequest)
    }

    /**
     * Resetting first unregisters a receiver left from an earlier attempt. Otherwise the get call
     * would return that old receiver, still holding the old data and request. The receiver is
     * registered before the activity starts, so a quick result still reaches it.
     */
    private fun launchActivityForTwoFactorWorkflow(data: AuthenticateResponse, intent: Intent, loginRequest: LoginRequest) {
        resetTwoFactorAuthenticationBroadcastReceiver()

        // Register a broadcast receiver to get the results from the Two Factor Authentication workflow.
        BroadcastManager.registerLocalReceiver(
            appContext,
            getTwoFactorAuthenticationBroadcastReceiver(
                data,
                loginRequest
            ),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TWO_FACTOR_COMPLETE"
        )

        // Set new task flag or receiver will fail to get result and just return to main activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        appContext.startActivity(intent)
    }

    /**
     * Returns true to let completeFullLogin continue. Returns false when the two-factor activity
     * was started and the chain waits for it, or when the login failed, since handleError returns
     * false.
     */
    private fun performTwoFactor(data: AuthenticateResponse, loginRequest: LoginRequest): Boolean {
        //Two Factor Authentication prompt workflow (if needed)
        when (data.loginData.twoFactorStatus) {
            // Unknown status with destinations present fails the login. Unknown status without
            // destinations is handled like Disabled.
            TwoFactorAuthenticationStatus.Unknown -> {
                if (data.loginData.twoFactorAllowedDestinations != null) {
                    // Should have a valid status, fail here.
                    return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                }
                // otherwise, treat this the same as disabled
                return true
            }

            TwoFactorAuthenticationStatus.Disabled, TwoFactorAuthenticationStatus.NotRequired ->
                // Nothing needs to be done anymore
                return true

            else -> {}
        }

        if (data.loginState.twoFactorSuccessful) {
            // If we've completed two factor already in the past, we can skip this
            return true
        }

        // The enrollment flag chooses between the enrollment intent and the authentication intent
        // inside beginTwoFactorWorkflow.
        beginTwoFactorWorkflow(
            data,
            (data.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired),
            loginRequest
        )
        return false
    }

    /**
     * The workflow runs only for an expired password that the server can handle. Other expired
     * passwords were already turned away in handleAuthResponse, so this step passes for them and
     * for every unexpired login.
     */
    private fun performPasswordExpired(data: AuthenticateResponse, loginRequest: LoginRequest): Boolean {
        // Password Expired workflow (if needed)
        if (data.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(data)) {
            if (data.loginState.passwordExpiredSuccessful) {
                // If we've completed password expiration already in the past, we can skip this
                return true
            }

            // A null intent means the host offers no password-change screen. handleError then ends
            // the login, and its false stops the chain.
            val intent = authHostingApi?.getPasswordChangeExpireActivity(appContext)
            if (intent != null) {
                resetPasswordExpiredBroadcastReceiver()

                // Register a broadcast receiver to get the results from the password change workflow.
                BroadcastManager.registerLocalReceiver(
                    appContext,
                    getPasswordChangeBroadcastReceiver(
                        data,
                        loginRequest
                    ),
                    "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PASSWORD_CHANGE_COMPLETE"
                )

                // Set new task flag or receiver will fail to get result and just return to main activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                appContext.startActivity(intent)
                return false
            } else {
                // The host doesn't have password expired workflow implemented
                // short-circuit here.
                return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            }
        }
        return true
    }

    /**
     * Fetches proxy patients once per response. Returns false while the fetch runs, and its
     * completion listener calls completeFullLogin again to resume the chain.
     */
    private fun getInitialPatientAccess(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        // Early return if this function has already been called.
        if (data.loginState.isGetPatientAccessDone) {
            return true
        }

        // A missing ref API or user context fails the login; the return of false stops the chain.
        val ref = refApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)

        val currentContext = applicationApi?.currentUserContext ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        // The flag is set before the async call. The re-entry from the completion listener then
        // moves past this step instead of fetching again.
        data.loginState.isGetPatientAccessDone = true
        val userData = data.userData

        val isHeadlessAuth = authenticationApi?.isCurrentSessionHeadlessAuth() ?: false
        // Central logins never fetch proxy patients, whatever the user's security points are.
        val hasSecurityPoint = (!loginRequest.isWithCentral && data.userData.hasSecurityPoint("PROXYACCESS"))

        // Only get patient accesses if this user has this security point on the server
        // and the current session isn't a headless-auth session.
        if (!isHeadlessAuth && hasSecurityPoint) {
            // All three must hold: the server's REMOTE_PROXY_ACCESS feature, the server asking for
            // a follow-up, and a dynamic patient access list in the ref API. The result is passed
            // to getPatientAccesses as its third argument.
            val isRemoteProxyAccessWorkflowAvailable =
                userData.available2024Features.contains(EpicServicesAvailable2024.REMOTE_PROXY_ACCESS) && data.loginData.remoteProxyFollowUpRequired &&
                        ref.hasDynamicPatientAccessList(appContext)
            GeneratedLoginWebServiceAPI.getApi().getPatientAccesses(
                currentContext,
                true,
                isRemoteProxyAccessWorkflowAvailable
            )
                .setCompleteListener { patientAccessesResponse ->
                    // After getPatientAccesses has run
                    userData.patientData.addAll(
                        patientAccessesResponse ?: listOf()
                    )

                    // A null response adds nothing. The host gets the full list, with the user's
                    // own entry first if handleAuthResponse added one, before the chain resumes.
                    authHostingApi?.onPatientsLoaded(userData.patientData)
                    completeFullLogin(data, loginRequest)
                }
                .setErrorListener {
                    // Failed getting initial patient accesses.
                    // Short-circuit errors here.
                    handleError(LoginResultCode.WEBSERVICE_ERROR, loginRequest)
                }
                .run()
            return false
        } else {
            // Without a fetch, the host still gets onPatientsLoaded with the list as built in
            // handleAuthResponse, so the callback fires on every path through this step.
            authHostingApi?.onPatientsLoaded(userData.patientData)
        }

        return true
    }

    /**
     * Skipped for Central logins and once isMyChartRefAsyncLoginDone is set. This method never
     * sets that flag itself, so the step counts as done only after it is set elsewhere, before
     * completeFullLogin runs again.
     */
    private fun performMyChartRefAsyncLogin(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        if (!data.loginState.isMyChartRefAsyncLoginDone && !loginRequest.isWithCentral) {
            // Perform asynchronous login tasks required for myChartRef functionality.
            val hostApp = authHostingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            resetMyChartRefBroadcastReceiver()

            // Register a broadcast receiver to get the results from the login tasks.
            BroadcastManager.registerLocalReceiver(
                appContext,
                getMyChartRefBroadcastReceiver(data, loginRequest),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_MY_CHART_REF_TASKS_COMPLETE"
            )

            hostApp.performAsyncLoginTasks(appContext)
            return false
        }
        return true
    }

    /**
     * Runs the host's branding tasks and waits for the branding broadcast. It comes second in the
     * chain, so the later screens launched by the chain start after branding has loaded.
     */
    private fun performLoadBrandingSettings(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        // Early return if this function has already been called.
        if (data.loginState.isBrandingSettingsLoadedDone) {
            return true
        }

        // Perform Branding Settings tasks for the host application.
        val hostApp = authHostingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        this.resetBrandingSettingsBroadcastReceiver()

        // Register a broadcast receiver to get the results from the login tasks.
        BroadcastManager.registerLocalReceiver(
            this.appContext,
            this.getBrandingSettingsBroadcastReceiver(
                data,
                loginRequest
            ),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_BRANDING_SETTINGS_TASKS_COMPLETE"
        )

        hostApp.performLoadingBrandingTasks(this.appContext)
        return false
    }

    /**
     * Launches the org terms screen and waits for its broadcast. Any showTerms value other than
     * DoNotShow triggers it, until termsAndConditionsSuccessful is set.
     */
    private fun performTermsAndConditions(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        // Org Terms and Conditions workflow (if needed)
        val status = data.serverData.showTerms

        if (status != TermsStatus.DoNotShow) {
            if (data.loginState.termsAndConditionsSuccessful) {
                // If we've completed terms and conditions already in the past, we can skip this
                return true
            }

            val onboarding = onboardingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            val phonebookEntry = loginRequest.phonebookEntry
            val intent = onboarding.getOrgTermsConditionsActivityIntent(
                appContext
            )
            // The org's login logo URL is passed to the terms screen under the LogoURL extra.
            intent.putExtra("LogoURL", phonebookEntry.orgLoginLogoUrl)
            resetTermsAndConditionsBroadcastReceiver()

            // Register a broadcast receiver to get the results from the terms and conditions workflow.
            BroadcastManager.registerLocalReceiver(
                appContext,
                getTermsAndConditionsBroadcastReceiver(
                    data,
                    loginRequest
                ),
                "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE"
            )

            // Set new task flag or receiver will fail to get result and just return to main activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            appContext.startActivity(intent)
            return false
        }
        return true
    }

    /**
     * Handles once passkey authentication is done.
     */
    fun performPasskeyLogin(
        org: OrganizationLogin?,
        passkeyAuthResult: PasskeyCredentialResult.Success,
        loginIdentifier: String?,
        withCentral: Boolean = false
    ) {
        // A null org returns without any event, as in the other entry points.
        if (org == null) {
            return
        }

        // The org's own entry is kept apart from the target entry. Central info always names the
        // org as the member entry, while the request itself may go to Central.
        val orgPhonebookEntry = org.phonebookEntry
        val phonebookEntry = if (withCentral) {
            orgPhonebookEntry.centralConfig?.centralAuthorityPBEntry
        } else {
            orgPhonebookEntry
        } ?: return

        val isPreloginConfig = org.preloginFeatures?.isPreloginFeatureAvailable(
            SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL
        ) ?: false
        // passkeyState is USED here, which makes canPerformSecondaryLogin skip secondary setup for
        // this login.
        val centralLoginRequestInfo = if (withCentral || isPreloginConfig) {
            MyChartCentralLoginInfo(
                loginIdentifier,
                PasskeyState.USED,
                orgPhonebookEntry,
                isPreloginConfig
            )
        } else {
            null
        }

        org.lastAttemptType = if (withCentral) {
            OrganizationLogin.LoginAttemptType.WithCentralPasskey
        } else {
            OrganizationLogin.LoginAttemptType.Passkey
        }
        // The flag after the false is true only for a non-blank loginIdentifier; for example, null
        // or "  " gives false. As with password logins, Central requests drop the pended deep link
        // and the legacy override.
        val loginRequest = PasskeyLoginRequest(
            phonebookEntry,
            passkeyAuthResult.passkeyCredential,
            passkeyAuthResult.sessionAffinityCookie,
            loginIdentifier,
            LoginRequest.AuthType.PASSKEY,
            false,
            !loginIdentifier.isNullOrBlank(),
            if (withCentral) null else deepLinkManager?.getDeepLinkPendedForLogin(),
            if (withCentral) false else isLegacyAuthOverrideSet(),
            withCentral,
            centralLoginRequestInfo
        )
        performLogin(loginRequest)
    }

    /**
     * The re-entrant core of the login. Steps run in a fixed order, and each returns false to
     * pause or stop. The chain resumes only when something calls this method again with the same
     * data and request, as the loadCustomStrings and getInitialPatientAccess callbacks do.
     * loginState flags let finished steps pass quickly. Moving a step changes which screens run
     * before which, and which host callbacks see loaded data.
     */
    internal fun completeFullLogin(data: AuthenticateResponse, loginRequest: LoginRequest) {
        // These three calls run on every entry, including each resume. Only the web session reset
        // is limited to once per response, by its own flag.
        resetWebSessionState(data)
        applicationApi?.startIdleTimer()
        saveLastLoginOrg(appContext, loginRequest)
        if (!loadCustomStrings(data, loginRequest)) {
            return
        }
        if (!performLoadBrandingSettings(data, loginRequest)) {
            return
        }
        // Runs after branding settings have loaded. Because it has no flag, it runs again on every
        // resume for non-branded apps.
        if (applicationApi?.isBrandedApp != true) {
            applicationApi?.applyStoredPreferredLocale(
                appContext,
                loginRequest.phonebookEntry
            )
        }
        if (!performTwoFactor(data, loginRequest)) {
            return
        }
        if (!performPasswordExpired(data, loginRequest)) {
            return
        }
        if (!getInitialPatientAccess(data, loginRequest)) {
            return
        }
        // Placed before terms and after patient access, so photos for proxy patients can be
        // requested too. It runs once per response.
        preloadPatientAndUserImages(data)
        if (!performTermsAndConditions(data, loginRequest)) {
            return
        }
        if (!getFullPatientAccess(data, loginRequest)) {
            return
        }
        if (!performMyChartRefAsyncLogin(data, loginRequest)) {
            return
        }
        if (!performSecondaryLoginSetup(data, loginRequest)) {
            return
        }
        if (!performMMFCMPushNotificationSetup(data, loginRequest)) {
            return
        }
        // Never pauses the chain; any federated logout URL is stored whenever its call finishes.
        performOIDCFederatedLogoutUrlIfNeeded(data, loginRequest)

        // Run the implementor's final login completed actions
        val hostApp = IAuthenticationComponentHostingApplication.getInstance()
        // A missing host, or a host returning false, fails the login even though every step has
        // passed.
        if (hostApp == null || !hostApp.handleLoginCompleted(
                appContext,
                loginRequest.isWithCentral
            )
        ) {
            handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
            return
        }

        refApi?.incrementLoginCounter()

        // Store the SAML token
        val samlToken = StringUtils.unwrap(data.loginData.samlToken)
        if (samlToken != null) {
            SamlSessionManager.setSamlToken(samlToken)
        }

        // Adds SwitchPersonContext to the pending launch deep link before it goes with
        // LOGIN_SUCCESS.
        deepLinkForLaunch?.let { it.options = it.options + DeepLinkOption.SwitchPersonContext }

        // Central login info is saved for Central logins, and for org logins whose Central info
        // has isMyChartCentral set, but only when the request remembers the username.
        if (loginRequest.isWithCentral || (loginRequest.centralLoginRequestInfo?.isMyChartCentral == true)) {
            if (loginRequest.shouldRememberUsername()) {
                var myChartCentralDxoId: String? = null
                val centralLoginRequestInfo = loginRequest.centralLoginRequestInfo
                val memberPhonebookEntry = centralLoginRequestInfo?.memberPhonebookEntry
                if (loginRequest.isWithCentral) {
                    // The member account uses the Central authority's Dxo Id
                    myChartCentralDxoId = memberPhonebookEntry?.centralConfig?.myChartCentralDxoId
                } else {
                    // Otherwise the login organization's own Dxo Id is used
                    myChartCentralDxoId = loginRequest.phonebookEntry.dxoId
                }
                // A null member entry means nothing is saved.
                memberPhonebookEntry?.saveCentralLoginInfo(myChartCentralDxoId, centralLoginRequestInfo)
            }
        }

        // Org logins end with LOGIN_SUCCESS. Central logins send no success event and go on to
        // fetch the member org's access token.
        if (!loginRequest.isWithCentral) {
            // Notify listeners of successful login
            sendLoginEvent(LoginEventCode.LOGIN_SUCCESS, null, loginRequest, null, deepLinkForLaunch)
        } else {
            // Start Central flow
            getMyChartCentralAccessToken(loginRequest)
        }

        // For Central, the guard is cleared while the token request may still be running.
        // clearLoginWithCentralState clears it again when the request finishes.
        alreadyLoggingIn = false
    }

    /**
     * Shown only in self-submitted apps, and not when notifications onboarding is suppressed or
     * was already viewed. The API checks come first, so a missing API fails the login even in apps
     * that would skip this step.
     */
    private fun performMMFCMPushNotificationSetup(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        if (data.loginState.pushNotificationSetupSuccessful) {
            return true
        }
        val application = applicationApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        val ref = refApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        val onboarding = onboardingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)

        if (!application.isSelfSubmittedApp) {
            return true
        }
        // Check if notifications onboarding should be suppressed
        if (ref.shouldSuppressNotificationsOnboarding(appContext)) {
            return true
        }
        if (ref.hasUserViewedNotificationsOnboarding()) {
            return true
        }
        val intent =
            onboarding.getPushNotificationSetupActivityIntent(
                appContext
            )

        resetPushNotificationSetupBroadcastReceiver()

        // Register a broadcast receiver to get the results from the push notification setup workflow.
        BroadcastManager.registerLocalReceiver(
            appContext,
            getPushNotificationSetupBroadcastReceiver(
                data,
                loginRequest
            ),
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE"
        )

        // Set new task flag or receiver will fail to get result and just return to main activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        appContext.startActivity(intent)
        return false
    }

    /**
     * The flag is set before anything is read, so a missing user context still counts this step as
     * done. Caches are cleared before fetching, so the user's and patients' photos load again. One
     * PreloadImageListener serves every request.
     */
    private fun preloadPatientAndUserImages(data: AuthenticateResponse) {
        if (data.loginState.isPreloadPatientAndUserImagesDone) {
            return
        }

        data.loginState.isPreloadPatientAndUserImagesDone = true

        val context = applicationApi?.currentUserContext ?: return
        val appContext = appContext
        val user = context.user ?: return

        ImageLoader.invalidateCache(PersonPhotoDataSource(user))
        context.patients?.forEach { patient ->
            ImageLoader.invalidateCache(PersonPhotoDataSource(patient))
        }

        // Preload user & patients images
        val listener = PreloadImageListener()
        user.getPhoto(appContext, false, listener)
        context.patients?.forEach { patient ->
            patient.getPhoto(appContext, false, listener)
        }
    }

    /**
     * Asks for the federated logout URL only for TOKEN, OAUTH_TOKEN and CENTRAL_ACCESS_TOKEN
     * logins, and at most once per response. The flag is set before the auth-type check.
     */
    private fun performOIDCFederatedLogoutUrlIfNeeded(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ) {
        if (!data.loginState.oidcFederatedLogoutRequested) {
            data.loginState.oidcFederatedLogoutRequested = true
            if (loginRequest.authType == LoginRequest.AuthType.TOKEN ||
                loginRequest.authType == LoginRequest.AuthType.OAUTH_TOKEN ||
                loginRequest.authType == LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN
            ) {
                // Token-based logins get the federated OIDC log out url, if needed
                val currentOrgContext = ContextProvider.get().context
                val organization = currentOrgContext?.organization
                if (currentOrgContext != null && organization != null) {
                    // Build the full user context for the current organization
                    val contextProvider = ContextProvider.get()
                    val currentOrg = currentOrgContext.organization
                    // Only the first user of the current org context is used to build the full
                    // context; any others are ignored.
                    val currentUser = currentOrgContext.users?.firstOrNull()
                    val currentFullContext = contextProvider.getContext(currentOrg, currentUser)
                    if (currentFullContext != null && organization.isFeatureAvailable(
                            SupportedFeature.OIDC_FEDERATED_LOGOUT)) {
                        // Only a completion listener is attached, and the chain does not wait. A
                        // response without a URL leaves the stored logout URL as it was.
                        GeneratedLoginWebServiceAPI.getApi().getFederatedOIDCLogout(currentFullContext
                            )
                            .setCompleteListener { federatedLogoutResponse: GetOIDCFederatedLogoutResponse ->
                                val logoutUrl =
                                    StringUtils.unwrap(federatedLogoutResponse.mobileLogoutUrl)
                                if (logoutUrl != null) {
                                    SamlSessionManager.setJumpLogoutUrl(logoutUrl)
                                }
                            }
                            .run()
                    }
                }
            }
        }
    }

    /**
     * Runs once per response, with the flag set up front. Only a missing org context fails the
     * login; otherwise the step always continues.
     */
    private fun getFullPatientAccess(
        response: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        if (response.loginState.fullPatientAccessDone) {
            return true
        }
        response.loginState.fullPatientAccessDone = true

        if (guard(response.userData.hasSecurityPoint("PROXYACCESS")) != null) {
            return true
        }

        val organization = ContextProvider.get().context?.organization
        if (organization != null) {
            val isDynamicPatientAccessListAvailable = refApi?.hasDynamicPatientAccessList(appContext) ?: false

            // Load full feature access information when a remote proxy follow-up is required.
            if (organization.isFeatureAvailable(SupportedFeature.REMOTE_PROXY_ACCESS) &&
                response.loginData.remoteProxyFollowUpRequired && isDynamicPatientAccessListAvailable
            ) {
                // Full feature access is requested without waiting, so it does not hold up the
                // chain.
                authenticationApi?.getFullFeatureAccessInformation(
                    appContext,
                    null
                )
            }

            return true
        }

        return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
    }

    /**
     * Offered only when the server has the 2019 HomePage feature, setup has not already succeeded
     * for this response, and canPerformSecondaryLogin agrees. The ref and onboarding checks come
     * first, so a missing API fails the login even when setup would be skipped.
     */
    private fun performSecondaryLoginSetup(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): Boolean {
        val ref = refApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        val onboarding = onboardingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
        if (data.userData.available2019Features.contains(EpicServicesAvailable2019.HomePage)) {
            if (!data.loginState.secondaryLoginSetupSuccessful &&  canPerformSecondaryLogin(
                    ref,
                    loginRequest
                )
            ) {
                val intent =
                    onboarding.getSecondaryLoginSetupActivityIntent(
                        appContext
                    )

                resetSecondaryLoginSetupBroadcastReceiver()

                // Register a broadcast receiver to get the results from the secondary login setup workflow.
                BroadcastManager.registerLocalReceiver(
                    appContext, getSecondaryLoginSetupBroadcastReceiver(
                        data,
                        loginRequest
                    ), "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE"
                )

                // Set new task flag or receiver will fail to get result and just return to main activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                appContext.startActivity(intent)
                return false
            }
        }
        return true
    }

    /**
     * Ends the Central session once the token request finishes. It stops the idle timer, clears
     * the login session and releases the guard. It also drops the session affinity cookie and the
     * Central flag on the current user, before the member-org login workflow is launched.
     */
    private fun clearLoginWithCentralState() {
        applicationApi?.stopIdleTimer()
        applicationApi?.clearLoginSession(appContext)
        alreadyLoggingIn = false
        val currentUserContext = applicationApi?.currentUserContext
        currentUserContext?.user?.sessionAffinityCookie = null
        currentUserContext?.user?.setIsLoginWithCentral(false)
    }

    /**
     * Called from completeFullLogin after a Central login. A missing user context, member entry or
     * Central client id fails with COULD_NOT_AUTHENTICATE_WITH_EPIC_ID before any request is made.
     */
    private fun getMyChartCentralAccessToken(loginRequest: LoginRequest) {
        if (applicationApi?.currentUserContext == null) {
            handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            return
        }

        val memberPhonebookEntry = loginRequest.centralLoginRequestInfo?.memberPhonebookEntry ?: run {
            handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            return
        }
        val clientId = memberPhonebookEntry.centralConfig?.myChartCentralClientId ?: run {
            handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            return
        }

        val authority = loginRequest.phonebookEntry.url!!
        // The authority is the Central entry's URL, and the authorize URL is that authority with
        // /accesstoken/authenticate appended.
        val authorizeUrl = "$authority/accesstoken/authenticate"
        val getTokenService = MyChartCentralAccessTokenServiceAPI.getMyChartCentralAccessTokenService(
            authority,
            clientId,
            authorizeUrl,
            "token",
            "openid",
            { accessTokenResponse -> didFinishGetMyChartCentralAccessToken(accessTokenResponse, memberPhonebookEntry, loginRequest) },
            {
                // On failure, null response and entry are passed, which
                // didFinishGetMyChartCentralAccessToken turns into
                // COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.
                didFinishGetMyChartCentralAccessToken(null, null, loginRequest)
            }
        )
        getTokenService.run()
    }

    private fun didFinishGetMyChartCentralAccessToken(
        accessTokenResponse: MyChartCentralAccessTokenServiceAPI.MyChartCentralAccessTokenResponse?,
        phonebookEntry: IPEPhonebookEntry?,
        loginRequest: LoginRequest
    ) {
        // The Central state is cleared first, on every outcome, so the error paths below also run
        // with a cleared session.
        clearLoginWithCentralState()
        if (accessTokenResponse == null) {
            handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            return
        }

        val accessToken = accessTokenResponse.accessToken
        if (accessToken.isNullOrEmpty()) {
            // Example: an empty token with expiresIn 3600 gives EPIC_ID_NO_LINKED_ACCOUNTS, while
            // an empty token with expiresIn 0 gives COULD_NOT_AUTHENTICATE_WITH_EPIC_ID.
            if (accessTokenResponse.expiresIn > 0) {
                handleError(LoginResultCode.EPIC_ID_NO_LINKED_ACCOUNTS, loginRequest)
            } else {
                handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            }
            return
        }

        val phonebookEntryForCentralToken = phonebookEntry ?: run {
            handleError(LoginResultCode.COULD_NOT_AUTHENTICATE_WITH_EPIC_ID, loginRequest)
            return
        }

        val context = this.appContext
        val orgId = phonebookEntryForCentralToken.orgId
        // The token is wrapped as a CentralAccessTokenLogin workflow for the member org's id and
        // handed to LoginFragment.launchLoginWorkflow.
        val centralAccessTokenLogin =
            LoginWorkflowData.Workflow.CentralAccessTokenLogin(accessToken)

        // Manually start a new workflow that logs the user into their member org
        LoginFragment.launchLoginWorkflow(context, LoginWorkflowData(orgId, centralAccessTokenLogin))
    }

    /**
     * First step of the chain that can pause. It is skipped for Central logins and once the
     * strings are loaded. On success, the callback sets the flag and calls completeFullLogin
     * again.
     */
    private fun loadCustomStrings(data: AuthenticateResponse, loginRequest: LoginRequest): Boolean {
        if (!data.loginState.isCustomStringsLoadingDone && !loginRequest.isWithCentral) {
            val hostApp = authHostingApi ?: return handleError(LoginResultCode.GENERIC_ERROR, loginRequest)

            // Run the implementor's custom string loading tasks.
            hostApp.loadCustomStrings { success ->
                if (success) {
                    data.loginState.isCustomStringsLoadingDone = true
                    // Re-entrant call to let the chain of events continue
                    completeFullLogin(data, loginRequest)
                } else {
                    handleError(LoginResultCode.GENERIC_ERROR, loginRequest)
                }
            }
            return false
        }
        return true
    }

    /**
     * Builds the ordered list of onboarding steps this login should show and passes it to
     * updateMidLoginOnboardingSteps. If any of the four APIs is missing, the list is not sent at
     * all.
     */
    private fun populateOnboardingWorkflow(response: AuthenticateResponse, login: LoginRequest) {
        // Populate onboarding steps
        val _onboardingApi = onboardingApi ?: return
        val _applicationApi = applicationApi ?: return
        val _refApi = refApi ?: return
        val _homePageApi = homePageApi ?: return

        val data = response.serverData
        val context = this.appContext

        // Full login process
        val onboardingSteps = ArrayList<OnboardingStep>()

        // Two Factor Authentication Enrollment flow
        if (response.loginData.twoFactorStatus == TwoFactorAuthenticationStatus.EnrollmentRequired) {
            onboardingSteps.add(OnboardingStep.TWO_FACTOR_ENROLLMENT)
        }

        // Matches the condition performPasswordExpired uses to launch the change workflow.
        val willShowPasswordResetWorkflow = response.loginStatus == LoginStatus.PasswordExpired && canHandleExpiredPassword(
            response
        )
        // Password Expired workflow
        if (willShowPasswordResetWorkflow) {
            onboardingSteps.add(OnboardingStep.REQUIRED_PASSWORD_RESET)
        }

        // Org Terms and Conditions workflow (if needed)
        val status = data.showTerms
        if (status != TermsStatus.DoNotShow) {
            onboardingSteps.add(OnboardingStep.ORG_TERMS_CONDITIONS)
        }

        if (canPerformSecondaryLogin(_refApi, login)) {
            onboardingSteps.add(OnboardingStep.SECONDARY_LOGIN_SETUP)
        }

        when {
            // Only self-submitted apps add the push step, and only if the user has not viewed
            // notifications onboarding.
            _applicationApi.isSelfSubmittedApp -> {
                if (!_refApi.hasUserViewedNotificationsOnboarding()) {
                    onboardingSteps.add(OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP)
                }
            }
        }


        val userContext = _applicationApi.currentUserContext
        when {
            // The welcome step needs a user context, a patient user and unfinished home page
            // onboarding. For a self-submitted app, that customer must also be using the home
            // page.
            userContext != null && response.userData.isPatient && (!_homePageApi.getOnboardingCompleteStatus(
                context, userContext
            )) &&
                    (!_applicationApi.isSelfSubmittedApp || _refApi.isSelfSubmittedCustomerUsingHomepage) -> {
                onboardingSteps.add(OnboardingStep.HOME_PAGE_WELCOME)
            }
        }

        _onboardingApi.updateMidLoginOnboardingSteps(onboardingSteps)

    }

    /**
     * Always returns false, so steps can write return handleError(...) to end the login and stop
     * completeFullLogin's chain in one statement. It stops the idle timer, broadcasts LOGIN_ERROR
     * with the code and any issue, clears the login session and releases the guard. Registered
     * workflow receivers are left in place.
     */
    internal fun handleError(
        errorCode: LoginResultCode,
        loginRequest: LoginRequest,
        issue: ReportableIssue? = null
    ): Boolean {
        applicationApi?.stopIdleTimer()

        val extras = hashMapOf<String, Int>(LOGIN_RESULT_CODE_KEY to errorCode.value)
        sendLoginEvent(LoginEventCode.LOGIN_ERROR, extras, loginRequest, issue, null)
        applicationApi?.clearLoginSession(appContext)
        alreadyLoggingIn = false
        return false
    }

    // Each receiver marks its workflow as done and continues the login chain.
    @Synchronized
    private fun getTermsAndConditionsBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Returns the current receiver whenever one exists, even if it was built for other data.
        // Callers reset first, so a new receiver holds the current response and request.
        // @Synchronized locks on the LoginHelper object, which every getter and reset here shares.
        if (termsAndConditionsBroadcastReceiver == null) {
            termsAndConditionsBroadcastReceiver = TermsAndConditionsBroadcastReceiver(data, loginRequest)
        }
        return termsAndConditionsBroadcastReceiver!!
    }

    @Synchronized
    private fun resetTermsAndConditionsBroadcastReceiver() {
        // The receiver is unregistered before its slot is cleared, so an old terms receiver cannot
        // run alongside a new one.
        val receiver = termsAndConditionsBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            termsAndConditionsBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getBrandingSettingsBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand with the current response and request; see the terms getter for why
        // callers reset first.
        if (brandingSettingsBroadcastReceiver == null) {
            brandingSettingsBroadcastReceiver = BrandingSettingsBroadcastReceiver(data, loginRequest)
        }
        return brandingSettingsBroadcastReceiver!!
    }


    @Synchronized
    private fun resetBrandingSettingsBroadcastReceiver() {
        // Unregisters and clears the branding receiver; doing nothing when the slot is empty.
        val receiver = brandingSettingsBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            brandingSettingsBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getPasswordChangeBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand for the password-change workflow; performPasswordExpired resets before
        // calling this.
        if (passwordChangeBroadcastReceiver == null) {
            passwordChangeBroadcastReceiver = PasswordChangeBroadcastReceiver(data, loginRequest)
        }
        return passwordChangeBroadcastReceiver!!
    }

    @Synchronized
    private fun resetPasswordExpiredBroadcastReceiver() {
        // Clears passwordChangeBroadcastReceiver; the method name differs from the field but they
        // refer to the same slot.
        val receiver = passwordChangeBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            passwordChangeBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getMyChartRefBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand for the async login tasks broadcast; performMyChartRefAsyncLogin resets
        // before calling this.
        if (mychartRefBroadcastReceiver == null) {
            mychartRefBroadcastReceiver = MyChartRefBroadcastReceiver(data, loginRequest)
        }
        return mychartRefBroadcastReceiver!!
    }

    @Synchronized
    private fun resetMyChartRefBroadcastReceiver() {
        // Unregisters and clears the ref-tasks receiver; doing nothing when the slot is empty.
        val receiver = mychartRefBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            mychartRefBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getTwoFactorAuthenticationBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand for the two-factor result; launchActivityForTwoFactorWorkflow resets
        // before calling this.
        if (twoFactorAuthenticationBroadcastReceiver == null) {
            twoFactorAuthenticationBroadcastReceiver = TwoFactorAuthenticationBroadcastReceiver(data, loginRequest)
        }
        return twoFactorAuthenticationBroadcastReceiver!!
    }

    @Synchronized
    private fun resetTwoFactorAuthenticationBroadcastReceiver() {
        // Unregisters and clears the two-factor receiver; doing nothing when the slot is empty.
        val receiver = twoFactorAuthenticationBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            twoFactorAuthenticationBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getSecondaryLoginSetupBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand for the secondary login setup result; performSecondaryLoginSetup resets
        // before calling this.
        if (secondaryLoginSetupBroadcastReceiver == null) {
            secondaryLoginSetupBroadcastReceiver = SecondaryLoginSetupBroadcastReceiver(data, loginRequest)
        }
        return secondaryLoginSetupBroadcastReceiver!!
    }

    @Synchronized
    private fun resetSecondaryLoginSetupBroadcastReceiver() {
        // Unregisters and clears the secondary login setup receiver; doing nothing when the slot
        // is empty.
        val receiver = secondaryLoginSetupBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            secondaryLoginSetupBroadcastReceiver = null
        }
    }

    @Synchronized
    private fun getPushNotificationSetupBroadcastReceiver(
        data: AuthenticateResponse,
        loginRequest: LoginRequest
    ): BroadcastReceiver {
        // Built on demand for the push notification setup result;
        // performMMFCMPushNotificationSetup resets before calling this.
        if (pushNotificationSetupBroadcastReceiver == null) {
            pushNotificationSetupBroadcastReceiver = PushNotificationSetupBroadcastReceiver(data, loginRequest)
        }
        return pushNotificationSetupBroadcastReceiver!!
    }

    @Synchronized
    private fun resetPushNotificationSetupBroadcastReceiver() {
        // Unregisters and clears the push setup receiver; doing nothing when the slot is empty.
        val receiver = pushNotificationSetupBroadcastReceiver
        if (receiver != null) {
            BroadcastManager.unregisterReceiver(appContext, receiver)
            pushNotificationSetupBroadcastReceiver = null
        }
    }

    /**
     * Resets the web session state once per response, even though completeFullLogin calls this on
     * every entry.
     */
    private fun resetWebSessionState(data: AuthenticateResponse) {
        if (data.loginState.hasSessionBeenCleared) {
            return
        }
        data.loginState.hasSessionBeenCleared = true
        WebSessionManager.resetState()
    }

    /**
     * Central logins store the member org's id, not the current context's. Example: with member id
     * X, X is saved. With no member entry, orgId becomes null and nothing is saved, even when the
     * context has an id. commit writes synchronously.
     */
    private fun saveLastLoginOrg(context: Context?, loginRequest: LoginRequest) {
        val orgContext = ContextProvider.get().context
        var orgId = orgContext?.organization?.identifier
        val memberOrgId = loginRequest.centralLoginRequestInfo?.memberPhonebookEntry?.orgId
        if (loginRequest.isWithCentral) {
            orgId = memberOrgId
        }
        if (orgId == null || context == null) {
            return
        }
        val prefs = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)
        if (prefs != null) {
            val editor = prefs.edit()
            editor.putString(LOGIN_LAST_ORG_KEY, orgId)
            editor.commit()
        }
    }

    @JvmStatic
    fun getLastLoginOrg(context: Context?): String? {
        if (context == null) {
            return null
        }
        val prefs = context.getSharedPreferences(LOGIN_LAST_ORG_PREFS, Context.MODE_PRIVATE)
        if (prefs != null) {
            return prefs.getString(LOGIN_LAST_ORG_KEY, null)
        }
        return null
    }

    /**
     * Every login event is built here. Event code, org id and the token flag are always present,
     * and extras, issue and deep link are added when given.
     */
    private fun sendLoginEvent(
        eventCode: LoginEventCode,
        extras: Map<String, Int>?,
        request: LoginRequest,
        issue: ReportableIssue?,
        deepLink: IDeepLink?
    ) {
        val loginIntent =
            Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT")

        val extrasDictionary = mutableMapOf<String, Any?>()
        extrasDictionary[LOGIN_EVENT_CODE_KEY] = eventCode.value
        extrasDictionary[LOGIN_ORG_ID_KEY] = request.phonebookEntry.orgId
        // TOKEN, OAUTH_TOKEN and CENTRAL_ACCESS_TOKEN count as token logins; password,
        // device-token and passkey logins do not.
        extrasDictionary[LOGIN_IS_TOKEN_KEY] = request.authType == LoginRequest.AuthType.OAUTH_TOKEN ||
            request.authType == LoginRequest.AuthType.TOKEN ||
            request.authType == LoginRequest.AuthType.CENTRAL_ACCESS_TOKEN

        // Extras are copied after the base keys, so an extra with the same key would replace the
        // base value.
        extras?.map { extrasDictionary[it.key] = it.value }

        issue?.let { extrasDictionary[LOGIN_REPORTABLE_ISSUE_KEY] = it }
        deepLink?.let { extrasDictionary[LOGIN_DEEP_LINK_KEY] = it }

        // Every value is put as a Serializable. Int, String and Boolean are stored as their boxed
        // types, which getIntExtra, getStringExtra and getBooleanExtra read back.
        for (key in extrasDictionary.keys) {
            loginIntent.putExtra(key, extrasDictionary[key] as Serializable?)
        }

        // Keep the event pending on LoginFragment as well
        LoginFragment.setPendingLoginEvent(loginIntent)

        // The intent is stored on LoginFragment before it is broadcast.
        BroadcastManager.sendLocalBroadcast(appContext, loginIntent)
    }

    /**
     * A null intent or a missing extra gives UNKNOWN; any other number goes through
     * LoginResultCode.fromInt.
     */
    @JvmStatic
    fun getResultCode(intent: Intent?): LoginResultCode {
        val error = intent?.getIntExtra(LOGIN_RESULT_CODE_KEY, LoginResultCode.UNKNOWN.value)
            ?: return LoginResultCode.UNKNOWN

        return LoginResultCode.fromInt(error)
    }

    /** Marks [intent] as a login that ended with [code]. */
    @JvmStatic
    fun putResultCode(intent: Intent, code: LoginResultCode) {
        // Writes both extras, so getEventCode then reports LOGIN_ERROR and getResultCode reports
        // code for this intent.
        intent.putExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.LOGIN_ERROR.value)
        intent.putExtra(LOGIN_RESULT_CODE_KEY, code.value)
    }

    /**
     * A null intent or a missing extra gives UNKNOWN, as does any number LoginEventCode.fromInt
     * does not know.
     */
    @JvmStatic
    fun getEventCode(intent: Intent?): LoginEventCode {
        val eventCode = intent?.getIntExtra(LOGIN_EVENT_CODE_KEY, LoginEventCode.UNKNOWN.value)
            ?: return LoginEventCode.UNKNOWN

        return LoginEventCode.fromInt(eventCode)
    }

    /**
     * Reads the flag sendLoginEvent set from the auth type; a null intent or missing extra gives
     * false.
     */
    @JvmStatic
    fun isTokenAuthEvent(intent: Intent?): Boolean {
        return intent?.getBooleanExtra(LOGIN_IS_TOKEN_KEY, false) ?: false
    }

    /**
     * Returns the org id written by sendLoginEvent, or null for a null intent.
     */
    @JvmStatic
    fun getOrgId(intent: Intent?): String? {
        return intent?.getStringExtra(LOGIN_ORG_ID_KEY)
    }

    @JvmStatic
    fun getDeepLink(intent: Intent?): IDeepLink? {
        // An extra holding anything other than an IDeepLink comes back as null.
        return intent?.getSerializableExtraCompat(LOGIN_DEEP_LINK_KEY, Serializable::class.java) as? IDeepLink
    }

    /**
     * Starts passkey authentication against the organization's phonebook entry, or its Central
     * authority's entry when logging in with Central.
     */
    suspend fun tryPasskeyAuthentication(
        org: OrganizationLogin?,
        activity: Activity?,
        onFoundPasskeys: (foundPasskeys: Boolean) -> Unit,
        loginIdentifier: String?,
        withCentral: Boolean = false
    ): PasskeyCredentialResult {
        // A missing org, Central entry or activity gives UnknownError without starting the passkey
        // flow. Otherwise onFoundPasskeys and loginIdentifier are passed through to
        // launchPasskeyFlow unchanged.
        if (org == null) {
            return PasskeyCredentialResult.UnknownError
        }
        val phonebookEntry = org.phonebookEntry
        val targetPhoneBookEntry = if (withCentral) {
            phonebookEntry.centralConfig?.centralAuthorityPBEntry
        } else {
            phonebookEntry
        } ?: return PasskeyCredentialResult.UnknownError

        val hostActivity = activity ?: return PasskeyCredentialResult.UnknownError
        return PasskeyUtilities.launchPasskeyFlow(hostActivity, targetPhoneBookEntry, loginIdentifier, onFoundPasskeys)
    }

    // region: buttons
    @JvmStatic
    fun populateMissingInfo(context: Context, feature: LoginFeature): LoginFeature {
        // An icon counts as missing only when both getIcon and the icon field are null.
        val missingTitle = StringUtils.isNullOrEmpty(feature.name)
        val missingIcon = feature.getIcon(context) == null && feature.icon == null
        // Example: a feature with a name and an icon is returned as it is. A feature with an empty
        // uri is also returned as it is, even with nothing filled in, because the helpers below
        // depend on the uri.
        if ((!missingTitle && !missingIcon) || StringUtils.isNullOrEmpty(feature.uri)) {
            return feature
        }

        // Types without their own helper still get the default question-mark icon.
        return when (feature.appUriType) {
            LoginFeature.AppUriType.Phone, LoginFeature.AppUriType.SMS -> populateMissingInfoForPhone(context, feature)
            LoginFeature.AppUriType.Mail -> populateMissingInfoForMail(context, feature)
            LoginFeature.AppUriType.FAQ -> populateMissingInfoForFAQ(context, feature)
            else -> populateMissingIcon(context, feature)
        }
    }

    @JvmStatic
    fun populateMissingInfoForPhone(context: Context?, feature: LoginFeature): LoginFeature {
        context?.let {
            if (feature.getIcon(context) == null && feature.icon == null) {
                // Any uri containing "sms" gets the SMS icon; every other uri gets the call icon.
                feature.icon = if (feature.uri.contains("sms")) {
                    LocalImageDataSource(it, R.drawable.wp_sms_delivery_method_icon)
                } else {
                    LocalImageDataSource(it, R.drawable.wp_icon_call)
                }
            }
        }
        if (StringUtils.isNullOrEmpty(feature.name)) {
            // An empty name becomes nativeAppUriTarget; the final call then adds a default icon if
            // one is still missing.
            feature.name = feature.nativeAppUriTarget
        }
        return populateMissingIcon(context, feature)
    }

    @JvmStatic
    fun populateMissingInfoForMail(context: Context?, feature: LoginFeature): LoginFeature {
        context?.let {
            if (feature.getIcon(context) == null && feature.icon == null) {
                // A missing icon becomes the email icon, which leaves nothing for the default icon
                // step below to change.
                feature.icon = LocalImageDataSource(it, R.drawable.wp_icon_email)
            }
        }
        if (StringUtils.isNullOrEmpty(feature.name)) {
            feature.name = feature.nativeAppUriTarget
        }
        return populateMissingIcon(context, feature)
    }

    @JvmStatic
    fun populateMissingInfoForFAQ(context: Context, feature: LoginFeature): LoginFeature {
        // Unlike the phone and mail helpers, this one treats a whitespace-only name as missing and
        // replaces it with the localized FAQ label.
        if (StringUtils.isNullOrWhiteSpace(feature.name)) {
            feature.name = context.resources.getString(R.string.wp_login_faqs)
        }
        return populateMissingIcon(context, feature)
    }

    /**
     * The last fallback: a question-mark icon tinted white, added only when no icon is set.
     */
    private fun populateMissingIcon(context: Context?, feature: LoginFeature): LoginFeature {
        context?.let {
            if (feature.getIcon(context) == null && feature.icon == null) {
                val icon =
                    LocalImageDataSource(it, R.drawable.wp_circle_with_question_mark)
                // The tint is applied only when the local drawable loads; otherwise the icon is
                // set untinted.
                icon.localImage?.let { DrawableCompat.setTint(it, Color.WHITE) }
                feature.icon = icon
            }
        }
        return feature
    }
    // endregion

    enum class LoginEventCode(val value: Int) {
        /**
         * These integer values go in the event-code extra, and fromInt maps them back.
         */
        UNKNOWN(-1),
        START_LOGIN(1),
        LOGIN_ERROR(2),
        LOGIN_SUCCESS(3);

        companion object {
            /**
             * Example: 3 gives LOGIN_SUCCESS, and 7 gives UNKNOWN because no entry has that value.
             */
            fun fromInt(value: Int): LoginEventCode {
                return entries.find { it.value == value } ?: UNKNOWN
            }
        }
    }
}
