/*
 * Builds the web service requests that fetch a MyChart login token or MyChart URL for a user,
 * patient or encounter, and wraps them as suspending calls. Both builders copy the caller's
 * parameters and append the view version, theme and language, plus a SAML token for login tokens.
 * They then pick an API call by context: encounter first, then patient, then the user. The async
 * wrappers run the built service on the IO dispatcher with a timeout and suspend until its
 * complete or error listener fires, turning errors into null.
 */
package com.brivitra.patientengagement.core.mychartweb

import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.webservice.IWebService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object WebSessionWebServiceAPI {

    private const val GENERIC_MO_VIEW_VERSION = "GenericMOViewVersion"
    private const val LANG_KEY = "lang"
    private const val SAML_SESSION_TOKEN = "samltoken"
    private const val THEME_NAME = "theme"
    /**
     * Fetched once when the object initializes; every builder below shares this one API instance.
     */
    private val api = GeneratedWebSessionWebServiceAPI.getApi()

    /**
     * Get a login token and await completion to it.
     *
     * If there is no user or the service fails, the result will be null.
     * If the service succeeds, the result will contain the login token.
     */
    @JvmStatic
    suspend fun getLoginTokenAsync(
        args: MyChartWebArgs,
        peOrganization: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): GetLoginTokenResponse? = withContext(Dispatchers.IO) {
        // A null service (no user) short-circuits to null without any network call; otherwise the
        // timeout is set before the service runs.
        return@withContext getLoginToken(args, peOrganization, useH2GMYChartFullSiteAccessToken, usePinchToZoomTokenType)?.let { service ->
            service.setTimeout(3000)

            // Suspends until one listener fires: success resumes with the response and any error
            // resumes with null, so callers see the same null for a failure as for a missing user.
            suspendCoroutine { continuation ->
                service.setCompleteListener {
                    continuation.resume(it)
                }.setErrorListener {
                    continuation.resume(null)
                }.run()
            }
        }
    }

    /**
     * Get a login token for generating the MyChart sessions.
     *
     * @see IWebService
     */
    @JvmStatic
    fun getLoginToken(
        args: MyChartWebArgs,
        peOrganization: PEOrganizationInfo? = null,
        useH2GMYChartFullSiteAccessToken: Boolean = false,
        usePinchToZoomTokenType: Boolean = false
    ): IWebService<GetLoginTokenResponse>? {
        val org = args.userContext.organization
        // Without a user no request is built and null is returned, which the async wrapper passes
        // straight through.
        val user = args.userContext.user ?: return null
        // Copies the caller's list, or starts an empty one, so the entries added below never
        // change args.parameters.
        val parameters = args.parameters?.toMutableList() ?: mutableListOf()

        parameters.add(Parameter(GENERIC_MO_VIEW_VERSION, "11.5.3"))

        // A theme is sent only when its name is neither empty nor "default" in any letter case:
        // "Default" and "" are skipped, while "Ocean" is added.
        PEThemeProvider.getCurrentPETheme()?.currentThemeName?.let { themeName ->
            if (themeName.isNotEmpty() && !themeName.equals("default", ignoreCase = true)) {
                parameters.add(Parameter(THEME_NAME, themeName))
            }
        }

        // The SAML token is added only when an authentication API exists and holds a token; the
        // URL requests below never send it.
        authenticationApi?.samlToken?.let { samlToken ->
            parameters.add(Parameter(SAML_SESSION_TOKEN, samlToken))
        }

        // The user is known to be non-null here, but a missing locale string still sends lang with
        // an empty value.
        parameters.add(Parameter(LANG_KEY, args.userContext.user?.commandLocaleString ?: ""))

        // Earlier flags win: with both flags true the full-site type is used, and with both false
        // the mobile-jump type.
        val tokenAccessType = when {
            useH2GMYChartFullSiteAccessToken -> LoginTokenAccessType.FullSite
            usePinchToZoomTokenType -> LoginTokenAccessType.Standard
            else -> LoginTokenAccessType.MobileJump
        }

        // Encounter context takes priority over patient context, and with neither the request is
        // made for the user context. Missing organization data falls back to an empty website
        // name, an empty ID and false flags. Whichever call is made, the returned service is
        // marked threaded before it is handed back.
        return if (args.encounterContext != null) {
            api.getLoginTokenForEncounter(
                args.encounterContext,
                args.mode,
                parameters,
                tokenAccessType.rawValue,
                org?.websiteName ?: "",
                peOrganization?.isExternal ?: false,
                peOrganization?.organizationID ?: "",
                peOrganization?.isPayviderPayer ?: false
            )
        } else if (args.patientContext != null) {
            api.getLoginTokenForPatient(
                args.patientContext,
                args.mode,
                parameters,
                tokenAccessType.rawValue,
                org?.websiteName ?: "",
                peOrganization?.isExternal ?: false,
                peOrganization?.organizationID ?: "",
                peOrganization?.isPayviderPayer ?: false
            )
        } else {
            api.getLoginTokenForNPP(
                args.userContext,
                args.mode,
                parameters,
                tokenAccessType.rawValue,
                org?.websiteName ?: "",
                peOrganization?.isExternal ?: false,
                peOrganization?.organizationID ?: "",
                peOrganization?.isPayviderPayer ?: false
            )
        }.also { service ->
            service.setIsThreaded(true)
        }

    }

    /**
     * Request a MyChart url for the given args, using the proxy switch mode services when supported
     * and the legacy services otherwise.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun requestMyChartUrl(args: MyChartWebArgs): IWebService<GetMyChartUrlResponse>? {
        val org = args.userContext.organization
        val user = args.userContext.user ?: return null
        val parameters = args.parameters?.toMutableList() ?: mutableListOf()

        parameters.add(Parameter(GENERIC_MO_VIEW_VERSION, "11.5.3"))

        PEThemeProvider.getCurrentPETheme()?.currentThemeName?.let { themeName ->
            if (themeName.isNotEmpty() && !themeName.equals("default", ignoreCase = true)) {
                parameters.add(Parameter(THEME_NAME, themeName))
            }
        }

        parameters.add(Parameter(LANG_KEY, args.userContext.user?.commandLocaleString ?: ""))

        // Computed once because all six branches below send the same name; an absent organization
        // gives "".
        val websiteName = org?.websiteName ?: ""

        // The proxy-switch check chooses between the current and the legacy family of calls. Both
        // families take the same arguments, follow the same encounter-then-patient-then-user order
        // and always use the mobile-jump access type.
        return if (WebSessionManager.supportsProxySwitchMode()) {
            when {
                args.encounterContext != null -> api.requestMyChartUrlForEncounter(
                    args.encounterContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
                args.patientContext != null -> api.requestMyChartUrlForPatient(
                    args.patientContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
                else -> api.requestMyChartUrlForUser(
                    args.userContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
            }
        } else {
            when {
                args.encounterContext != null -> api.legacyRequestMyChartUrlForEncounter(
                    args.encounterContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
                args.patientContext != null -> api.legacyRequestMyChartUrlForPatient(
                    args.patientContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
                else -> api.legacyRequestMyChartUrlForUser(
                    args.userContext,
                    args.mode,
                    websiteName,
                    LoginTokenAccessType.MobileJump.rawValue,
                    parameters
                )
            }
        }
    }

    @JvmStatic
    suspend fun requestMyChartUrlAsync(args: MyChartWebArgs): GetMyChartUrlResponse? = withContext(Dispatchers.IO) {
        // Mirrors getLoginTokenAsync: no user yields null, otherwise the service runs with the
        // same timeout and errors resume with null.
        requestMyChartUrl(args)?.let { service ->
            service.setTimeout(3000)

            suspendCoroutine { continuation ->
                service.setCompleteListener {
                    continuation.resume(it)
                }.setErrorListener {
                    continuation.resume(null)
                }.run()
            }
        }
    }

    @JvmStatic
    fun getLoginToken(args: MyChartWebArgs): IWebService<GetLoginTokenResponse>? = getLoginToken(args, null, false, false)

    @JvmStatic
    fun getLoginToken(args: MyChartWebArgs, peOrganization: PEOrganizationInfo?): IWebService<GetLoginTokenResponse>? = getLoginToken(args, peOrganization, false, false)

    @JvmStatic
    fun getLoginToken(args: MyChartWebArgs, peOrganization: PEOrganizationInfo?, useH2GMYChartFullSiteAccessToken: Boolean): IWebService<GetLoginTokenResponse>? = getLoginToken(args, peOrganization, useH2GMYChartFullSiteAccessToken, false)

    /**
     * Each access type maps to the raw string passed as the access-type argument of the API calls;
     * getLoginToken picks one from its flags, while URL requests always use MobileJump.
     */
    private enum class LoginTokenAccessType(val rawValue: String) {
        Standard("7"),
        FullSite("4"),
        MobileJump("2")
    }
}
