package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.webkit.CookieManager
import com.brivitra.patientengagement.core.session.IPEOrganization

/**
 * Remembers the single sign-on (SAML) session a login went through: the identity provider the
 * user is signed in to, its token, the domain to log out from and the cookies that keep the
 * identity provider's session for the next login. Cookies saved for good live in the app's
 * preferences, per organization; cached ones last until the app ends.
 */
object SamlSessionManager {
    private const val PREFERENCES = "SamlSessionManager"
    private const val COOKIES = "Cookies#"
    private const val COOKIE_SEPARATOR = "\n"

    private var samlToken: String? = null
    private var idpName: String? = null
    private var jumpLogoutUrl: String? = null
    private var logoutDomain: String? = null
    private var skipCache = false
    private val domainsTriedLogin = mutableSetOf<String>()
    private val cachedCookies = mutableMapOf<String, List<String>>()

    @JvmStatic
    fun getSamlToken(): String? = samlToken

    @JvmStatic
    fun setSamlToken(token: String?) {
        samlToken = token
    }

    /** Where to sign out of the identity provider of a federated (OIDC) login. */
    @JvmStatic
    fun setJumpLogoutUrl(url: String?) {
        jumpLogoutUrl = url
    }

    @JvmStatic
    fun getIdpNameForSAMLSession(): String? = idpName

    @JvmStatic
    fun setIdpNameForSAMLSession(name: String?) {
        idpName = name
    }

    @JvmStatic
    fun addDomainTriedLogin(domain: String) {
        domainsTriedLogin.add(domain.lowercase())
    }

    @JvmStatic
    fun removeDomainTriedLogin(domain: String) {
        domainsTriedLogin.remove(domain.lowercase())
    }

    /** The portal domain to sign out of later; its identity provider cookies are kept for good. */
    @JvmStatic
    fun setLogoutDomainAndSkipCache(domain: String?) {
        logoutDomain = domain
        skipCache = true
    }

    private fun preferences(context: Context) = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /** The identity provider cookies to give the web view before a login to the organization. */
    @JvmStatic
    fun getStoredCookiesForSAML(context: Context, orgId: String?): List<String> {
        orgId ?: return emptyList()
        cachedCookies[orgId.lowercase()]?.let { return it }
        val stored = preferences(context).getString(COOKIES + orgId.lowercase(), null) ?: return emptyList()
        return stored.split(COOKIE_SEPARATOR).filter { it.isNotBlank() }
    }

    private fun cookiesOf(domains: List<String>): List<String> {
        val cookieManager = CookieManager.getInstance()
        return domains.flatMap { domain -> cookieManager.getCookie(domain)?.split(";")?.map { it.trim() } ?: emptyList() }
            .filter { it.isNotBlank() }
    }

    /** Keeps the cookies of the sign-on domains on the device, for the organization. */
    @JvmStatic
    fun storeCookiesForDomainsToPersistentStorage(context: Context, domains: List<String>, organization: IPEOrganization?) {
        val orgId = organization?.identifier ?: return
        val cookies = cookiesOf(domains)
        cachedCookies.remove(orgId.lowercase())
        preferences(context).edit().putString(COOKIES + orgId.lowercase(), cookies.joinToString(COOKIE_SEPARATOR)).apply()
    }

    /** Keeps the cookies of the sign-on domains until the app ends. */
    @JvmStatic
    fun cacheSamlCookies(context: Context, domains: List<String>, domain: String, logoutDomain: String?, organization: IPEOrganization?) {
        this.logoutDomain = logoutDomain ?: domain
        skipCache = false
        val orgId = organization?.identifier ?: return
        cachedCookies[orgId.lowercase()] = cookiesOf(domains)
    }

    /**
     * Ends the single sign-on session: forgets its token, provider and cached cookies (and, when
     * [clearSession] is set, the saved ones), clears the cookies of the domains the login went
     * through, then runs [onComplete].
     */
    @JvmStatic
    fun logoutOfSaml(context: Context?, clearSession: Boolean, onComplete: Runnable) {
        val cookieManager = CookieManager.getInstance()
        (domainsTriedLogin + listOfNotNull(logoutDomain, jumpLogoutUrl)).forEach { domain ->
            cookieManager.getCookie(domain)?.split(";")?.forEach { cookie ->
                val name = cookie.substringBefore('=').trim()
                if (name.isNotEmpty()) {
                    cookieManager.setCookie(domain, "$name=; Max-Age=0")
                }
            }
        }
        cookieManager.flush()
        if (clearSession && context != null) {
            preferences(context).edit().clear().apply()
        }
        samlToken = null
        idpName = null
        jumpLogoutUrl = null
        logoutDomain = null
        skipCache = false
        domainsTriedLogin.clear()
        cachedCookies.clear()
        onComplete.run()
    }
}
