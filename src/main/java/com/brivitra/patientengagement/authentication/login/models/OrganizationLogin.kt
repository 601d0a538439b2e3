package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.URLConfigurationWebServiceAPI
import com.brivitra.patientengagement.authentication.login.utilities.applyConfig
import com.brivitra.patientengagement.authentication.login.utilities.clearConfig
import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry

/**
 * An organization as its login card shows it: its phonebook entry, the login information its
 * server gives (banner, buttons, login methods, support options, prelogin features, theme) and
 * what the last login attempt was.
 */
class OrganizationLogin @JvmOverloads constructor(
    val phonebookEntry: IPEPhonebookEntry,
    /** Whether the user keeps this organization among their favorites. */
    val isFavorite: Boolean = false
) {
    /** How the last login on this card was attempted; error messages depend on it. */
    enum class LoginAttemptType {
        None,
        UsernamePassword,
        WithCentralPassword,
        CentralAccessToken,
        Passkey,
        WithCentralPasskey,
        Biometric,
        Passcode,
        Token,
        OAuthToken
    }

    val orgId: String
        get() = phonebookEntry.orgId

    var lastAttemptType: LoginAttemptType = LoginAttemptType.None

    internal var preloginFeatures: AvailablePreloginFeatures? = null

    private val loginFeatureList = mutableListOf<LoginFeature>()
    private val loginMethodList = mutableListOf<LoginMethod>()
    private val supportFeatureList = mutableListOf<LoginFeature>()

    val loginFeatures: List<LoginFeature>
        get() = loginFeatureList.toList()

    val loginMethods: List<LoginMethod>
        get() = loginMethodList.toList()

    val supportFeatures: List<LoginFeature>
        get() = supportFeatureList.toList()

    var infoBannerShortText: String? = null
        private set
    var infoBannerLongText: String? = null
        private set
    var isInfoBannerLongTextHtml: Boolean = false
        private set
    var infoBannerFeature: LoginFeature? = null
        private set
    var bannerType: BannerType = BannerType.UNKNOWN
        private set
    var backgroundImageUrl: String? = null
        private set
    private var loginTheme: LoginTheme? = null

    /** The organization is a MyChart Central authority: its users sign in with a Central ID. */
    val isMyChartCentral: Boolean
        get() = preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) == true

    /** The organization takes MyChart Central IDs as well as its own usernames. */
    val isLiveOnMyChartCentral: Boolean
        get() = !isMyChartCentral &&
                preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON) == true

    val isPasskeyLoginEnabled: Boolean
        get() = preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_PASSKEY_LOGIN_ENABLED) == true

    /** USED once a passkey has signed in on this card, so the next visit offers it first. */
    val myChartCentralPasskeyState: MyChartCentralLoginInfo.PasskeyState
        get() = if (lastAttemptType == LoginAttemptType.Passkey || lastAttemptType == LoginAttemptType.WithCentralPasskey)
            MyChartCentralLoginInfo.PasskeyState.USED else MyChartCentralLoginInfo.PasskeyState.NONE

    fun setInfoBannerShortText(text: String) {
        infoBannerShortText = text
    }

    fun setInfoBannerLongText(text: String, isHtml: Boolean) {
        infoBannerLongText = text
        isInfoBannerLongTextHtml = isHtml
    }

    fun setInfoBannerFeature(feature: LoginFeature) {
        infoBannerFeature = feature
    }

    fun setBannerType(type: BannerType) {
        bannerType = type
    }

    fun addLoginFeature(feature: LoginFeature) {
        loginFeatureList.add(feature)
    }

    fun addLoginMethod(method: LoginMethod) {
        loginMethodList.add(method)
    }

    fun addSupportFeature(feature: LoginFeature) {
        supportFeatureList.add(feature)
    }

    internal fun setLoginTheme(theme: LoginTheme) {
        loginTheme = theme
    }

    fun setBackgroundImageUrl(url: String?) {
        backgroundImageUrl = url
    }

    /** Forgets the login information, so nothing of an earlier load is left. */
    fun clearOutAllInfo() {
        loginFeatureList.clear()
        loginMethodList.clear()
        supportFeatureList.clear()
        infoBannerShortText = null
        infoBannerLongText = null
        isInfoBannerLongTextHtml = false
        infoBannerFeature = null
        bannerType = BannerType.UNKNOWN
        preloginFeatures = null
        loginTheme = null
        backgroundImageUrl = null
    }

    /** The theme of the login card: the one the server sent, else one from the phonebook colors. */
    fun getLoginTheme(context: Context?): LoginTheme {
        loginTheme?.let { return it }
        val themeContext = context ?: applicationApi?.appContext
        return if (themeContext != null) LoginTheme(themeContext, phonebookEntry) else LoginTheme()
    }

    fun hasCustomUsernameLabel(): Boolean = !phonebookEntry.usernameText.isNullOrBlank()

    fun hasCustomPasswordLabel(): Boolean = !phonebookEntry.passwordText.isNullOrBlank()

    fun getUsernameText(context: Context): String =
        phonebookEntry.usernameText?.takeIf { it.isNotBlank() } ?: context.getString(R.string.wp_login_username)

    fun getPasswordText(context: Context): String =
        phonebookEntry.passwordText?.takeIf { it.isNotBlank() } ?: context.getString(R.string.wp_login_password)

    /** The login method whose link is the given one, ignoring case. */
    fun getLoginMethodMatch(uri: String?): LoginMethod? =
        uri?.let { target -> loginMethodList.firstOrNull { it.uri.equals(target, ignoreCase = true) } }

    /**
     * Loads the organization's login information from its server and tells the listener; a failed
     * load leaves the card with the phonebook's settings alone.
     */
    fun loadRemoteResources(context: Context?, languageCode: String, listener: IOrganizationUpdateListener?) {
        val appContext = context?.applicationContext ?: applicationApi?.appContext ?: return
        URLConfigurationWebServiceAPI.loadConfigFileFromIC(phonebookEntry.url, phonebookEntry.websiteName, { config ->
            applyConfig(appContext, config, languageCode)
            listener?.onOrgUpdated(this)
        }, {
            clearConfig()
            listener?.onOrgUpdated(this)
        })
    }
}
