/*
 * Runs an SSO web login for SAML and decides, for each launch, whether to reuse a saved SAML
 * session or start a fresh one. The companion helpers sort URIs by host ("saml", "samlexternal")
 * and by the path inside their samlurl query parameter, telling login links from logout links.
 * They also compare that link's idp parameter with the IdP name held by SamlSessionManager.
 * getLaunchUrl either appends a stored samlToken or wipes the cookies and injects stored ones. The
 * overridden hooks collect mid-path domains, then persist or cache their cookies on credentials or
 * error and clear them. SamlSessionManager's global IdP name, token and tried domains tie these
 * steps together.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Parcelable
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.annotation.ColorInt
import androidx.core.net.toUri
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.SamlSessionManager
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.getQueryParameterIgnoreCase
import com.brivitra.patientengagement.core.utilities.WebUtil
import java.util.Locale
import kotlin.jvm.JvmStatic

/**
 * SSO login activity with the cookie and session handling needed for SAML authentication
 */
class SamlLoginActivity : SSOLoginActivity() {

    /**
     * Filled by onHandleMidPath during this login and read when cookies are cached or persisted;
     * clearCookiesInDomainsToClearForSaml empties it after clearing those domains' cookies.
     */
    private val domainsToClearForSaml = mutableListOf<String>()

    companion object {
        private const val IdpKey = "idp"

        /**
         * Get the intent used to launch the SSO login with the given launch URL
         */
        @JvmStatic
        fun getSamlIntent(
            context: Context?,
            launchUrl: String?,
            org: IPEOrganization?,
            @ColorInt statusBarColor: Int
        ): Intent {
            return Intent(context, SamlLoginActivity::class.java).apply {
                putExtra("LAUNCH_URL_KEY", launchUrl)
                putExtra("STATUS_BAR_KEY", statusBarColor)
                // The organization extra is only added when the org implements Parcelable;
                // otherwise the intent carries no organization.
                if (org is Parcelable) {
                    putExtra("ORG_KEY", org as Parcelable)
                }
            }
        }

        // True only for a "saml"-host URI whose samlurl parameter, lowercased, contains the SAML
        // login path, so a samlurl of ".../Authentication/SAML/Login?idp=a" qualifies.
        private fun isUriForInternalSamlLogin(uriStr: String): Boolean {
            val uri = uriStr.toUri()
            if (!isUriForInternalSaml(uri)) {
                return false
            }
            // A missing samlurl parameter falls through the elvis to false.
            return getSamlUrlFromUri(uri)?.run {
                val samlUrlLowerCase = this.lowercase(Locale.ROOT)
                if (samlUrlLowerCase.isBlank()) {
                    return false
                }
                return samlUrlLowerCase.contains("/authentication/saml/login")
            }
                ?: return false
        }

        @JvmStatic
        fun isUriForInternalSaml(uri: Uri?): Boolean {
            // The host is compared ignoring case; a null uri or host yields null, which never
            // equals "saml", so the result is false.
            return uri?.host.equals("saml", true)
        }

        @JvmStatic
        fun isUriForExternalSaml(uriStr: String?): Boolean {
            // A null or blank string returns false before parsing.
            uriStr?.run {
                if (this.isBlank()) {
                    return false
                }
                val uri = this.toUri()
                return uri.host.equals("samlexternal", true)
            }
                ?: return false
        }

        @JvmStatic
        fun isUriForSamlLogout(uriStr: String?): Boolean {
            uriStr?.run {
                val uri = this.toUri()
                if (!isUriForInternalSaml(uri)) {
                    return false
                }
                return getSamlUrlFromUri(uri)?.run {
                    val samlUrlLowerCase = this.lowercase(Locale.ROOT)
                    if (samlUrlLowerCase.isBlank()) {
                        return false
                    }
                    // Any one of the three logout path fragments marks the link as a logout link.
                    return samlUrlLowerCase.contains("/authentication/saml/logout")
                            || samlUrlLowerCase.contains("/home/logout")
                            || samlUrlLowerCase.contains("/logout.ashx")
                } ?: false
            }
                ?: return false
        }

        @JvmStatic
        fun shouldHideSamlLoginMethod(loginMethod: LoginMethod): Boolean {
            // A login item is hidden once its IdP already matches the saved session, and a logout
            // item is hidden while it does not.
            if(isUriForInternalSamlLogin(loginMethod.uri)) {
                val uri = loginMethod.uri.toUri()
                val samlUrl = getSamlUrlFromUri(uri)
                if (isSamlLoginUrlAlreadyLoggedIn(samlUrl)) {
                    return true
                }
            }
            if (isUriForSamlLogout(loginMethod.uri)) {
                val uri = loginMethod.uri.toUri()
                val samlUrl = getSamlUrlFromUri(uri)
                if (!isSamlLoginUrlAlreadyLoggedIn(samlUrl)) {
                    return true
                }
            }
            return false
        }

        private fun getSamlUrlFromUri(uri: Uri): String? {
            return uri.getQueryParameterIgnoreCase("samlurl")
        }

        // Returns false when no non-blank IdP name is saved or samlUrl is null; otherwise its idp
        // parameter is compared ignoring case, so a saved "idpA" matches "?idp=IDPA".
        private fun isSamlLoginUrlAlreadyLoggedIn(samlUrl: String?): Boolean {
            val savedIdpName = SamlSessionManager.getIdpNameForSAMLSession()?.takeIf { it.isNotBlank() } ?: return false
            samlUrl?.run {
                val uri = this.toUri()
                if (uri == null) {
                    return false
                }
                val providedIdpName = uri.getQueryParameterIgnoreCase(IdpKey)
                return providedIdpName.equals(savedIdpName, true)
            }
            return false
        }
    }

    private fun clearAndInjectSamlLoginCookies() {
        //Remove all cookies from the cookie manager
        CookieManager.getInstance().removeAllCookies(null)
        // Flushing here commits the removal before stored cookies are injected.
        CookieManager.getInstance().flush()

        //Inject the stored SAML cookies
        val samlCookies = SamlSessionManager.getStoredCookiesForSAML(this, organization?.identifier)
        if (samlCookies.isNotEmpty()) {
            // With no organization nothing is injected, though every cookie has already been
            // removed.
            organization?.let { organization ->
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptCookie(true)
                // Every stored cookie is set against the organization's single SAML cookie domain,
                // not the domains it came from.
                val samlCookieDomain = organization.getSamlLoginDomainToUseForCookiesToPersist()
                samlCookies.forEach {
                    cookieManager.setCookie(samlCookieDomain, it)
                }
                cookieManager.flush()
            }
        }
    }

    private fun clearCookiesInDomainsToClearForSaml() {
        this.domainsToClearForSaml.forEach {
            // If getRefApi() returns null, no cookies are cleared but the list is still emptied.
            getRefApi()?.clearCookiesInDomain(it, true)
        }
        this.domainsToClearForSaml.clear()
    }

    private fun exitSamlWorkflow(webView: WebView, samlLoggedInParam: String?) {
        clearCookiesInDomainsToClearForSaml()

        //Navigate to the first page in the web view's history.
        val backForwardList = webView.copyBackForwardList()
        // A negative offset equal to the current index steps back to entry 0; with currentIndex 3
        // this calls goBackOrForward(-3).
        webView.goBackOrForward(-backForwardList.currentIndex)

        // The IdP name is only recorded when the parameter is non-blank, so a blank value leaves
        // any earlier name in place.
        if (!StringUtils.isNullOrWhiteSpace(samlLoggedInParam)) {
            SamlSessionManager.setIdpNameForSAMLSession(samlLoggedInParam)
        }
    }

    override fun getLaunchUrl(): String? {
        // With no launch URL extra the method returns null.
        val launchUrl = intent.getStringExtra("LAUNCH_URL_KEY") ?: return null
        val samlToken =  SamlSessionManager.getSamlToken()

        // Reuse path: existing cookies are kept and the samlToken is appended only if one is
        // stored.
        return if(isSamlLoginUrlAlreadyLoggedIn(launchUrl)) {
            if (!samlToken.isNullOrBlank()) WebUtil.addQueryParamToUrl(launchUrl, "samlToken", samlToken) else launchUrl
        }
        else {
            val uri = launchUrl.toUri()
            clearAndInjectSamlLoginCookies()
            SamlSessionManager.addDomainTriedLogin("${uri.scheme}://${uri.host}")
            launchUrl
        }
    }

    override fun onHandleMidPath(path: String) {
        super.onHandleMidPath(path)
        // Appended after base handling; repeated paths are not filtered out.
        domainsToClearForSaml.add(path)
    }

    override fun onHandleMyChartBye(domain: String) {
        super.onHandleMyChartBye(domain)

        //On logout, forget the tried domain and the SAML session
        SamlSessionManager.removeDomainTriedLogin(domain)
        // Clearing the IdP name and token makes the next getLaunchUrl take the fresh path.
        SamlSessionManager.setIdpNameForSAMLSession(null)
        SamlSessionManager.setSamlToken(null)
    }

    override fun onHandleReceivedCreds(url: String, domain: String, sanitizer: UrlQuerySanitizer) {
        super.onHandleReceivedCreds(url, domain, sanitizer)
        val skipCache = sanitizer.getValue("skipCache")
        // skipCache is compared with "1" ignoring case.
        if (skipCache.equals("1",true))
        {
            // The logout domain is the lowercased URL up to the showmobileloginpage path, so
            // ".../app/authentication/saml/showmobileloginpage?x" gives ".../app".
            SamlSessionManager.setLogoutDomainAndSkipCache(url.lowercase().substring(
                startIndex = 0,
                endIndex = url.lowercase().indexOf("/authentication/saml/showmobileloginpage")
            ))
            // With skipCache the collected domains' cookies go to persistent storage; otherwise
            // they are only cached along with the logout domain.
            SamlSessionManager.storeCookiesForDomainsToPersistentStorage(this, this.domainsToClearForSaml, organization)
        }
        else
        {
            SamlSessionManager.cacheSamlCookies(
                this,
                this.domainsToClearForSaml, domain,
                logoutDomain = url.lowercase().substring(startIndex = 0, endIndex = url.lowercase().indexOf("/authentication/saml/showmobileloginpage")),
                organization
            )
        }

        // Runs after either branch, so the collected domains are cleared and the list is emptied.
        clearCookiesInDomainsToClearForSaml()
    }

    override fun onHandleSsoError(url: String, domain: String) {
        super.onHandleSsoError(url, domain)
        // The lowercased copy is only used for path searching; query parameters are read from the
        // original url.
        val errorUrlLowerCase = url.lowercase()

        organization?.run {
            val errorUri = url.toUri()
            val samlLoggedIn = errorUri.getQueryParameter("samlLoggedIn")
            // Session data is stored only when samlLoggedIn is present and non-blank.
            if (!StringUtils.isNullOrWhiteSpace(samlLoggedIn)) {
                val samlToken = errorUri.getQueryParameter("samlToken")
                // Without the error page path in the URL, the reporting domain serves as the
                // logout domain.
                val logoutDomain = if (errorUrlLowerCase.contains("/authentication/saml/showmobileerrorpage")) {
                    errorUrlLowerCase.substring(
                        startIndex = 0,
                        endIndex = errorUrlLowerCase.indexOf("/authentication/saml/showmobileerrorpage")
                    )
                } else {
                    domain
                }
                // A returned token is handled like skipCache: the logout domain and token are
                // saved and cookies are persisted; otherwise cookies are cached.
                if (!StringUtils.isNullOrWhiteSpace(samlToken)) {
                    SamlSessionManager.setLogoutDomainAndSkipCache(logoutDomain)
                    SamlSessionManager.setSamlToken(samlToken)
                    SamlSessionManager.storeCookiesForDomainsToPersistentStorage(this@SamlLoginActivity, domainsToClearForSaml, this)
                }
                else
                {
                    SamlSessionManager.cacheSamlCookies(this@SamlLoginActivity, domainsToClearForSaml, domain, logoutDomain, this)
                }
            }

            // The workflow ends in every case where an organization exists; samlLoggedIn is passed
            // so the IdP name is recorded only when non-blank.
            exitSamlWorkflow(webView, samlLoggedInParam = samlLoggedIn)
        } ?: run {
            // Without an organization the default SAML error message is shown and the activity
            // exits.
            val errMsg = resources.getString(R.string.wp_login_saml_error_default)
            showMessageAndExit(errMsg)
        }
    }

}
