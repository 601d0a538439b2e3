package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.AvailablePreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.BannerType
import com.brivitra.patientengagement.authentication.login.models.GetLoginInformationResponse
import com.brivitra.patientengagement.authentication.login.models.LoginConfigurationFile
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.SupportedPreloginFeatures
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * The earlier login info is cleared first, so no old data remains. A null banner or a null
 * feature, method or support list leaves that part empty.
 */
internal fun OrganizationLogin.applyConfig(context: Context, config: GetLoginInformationResponse, language: String) {
    // Clear out all the login info before setting up with new data.
    clearOutAllInfo()
    config.banner?.let {
        it.shortText?.let { shortText ->
            setInfoBannerShortText(shortText)
        }
        it.longText?.let { longText ->
            setInfoBannerLongText(longText, true)
        }
        it.feature?.let{ feature ->
            setInfoBannerFeature(feature)
        }
        setBannerType(it.bannerType)
    }
    config.features?.forEach {
        addLoginFeature(it)
    }
    config.methods?.forEach {
        addLoginMethod(it)
    }
    config.supportFeatures?.forEach {
        addSupportFeature(it)
    }
    // This must be set before the two checks below, which read it back. The "?: false" makes a
    // missing prelogin set count as feature absent.
    preloginFeatures = AvailablePreloginFeatures(config.availablePreloginFeatures)
    //only apply the central prelogin config when MyChart Central is on but the OIDS feature is not available
    val isMyChartCentralOidsPreloginFeatureAvailable = preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL) ?: false
    val isMyChartCentralOnPreloginFeatureAvailable = preloginFeatures?.isPreloginFeatureAvailable(SupportedPreloginFeatures.MYCHART_EPIC_PRELOGIN_MYCHART_CENTRAL_ON) ?: false
    if (isMyChartCentralOnPreloginFeatureAvailable && !isMyChartCentralOidsPreloginFeatureAvailable) {
        config.myChartCentralPreloginConfig?.let {
            phonebookEntry.setCentralConfig(it)
        }
    }

    if (config.hasThemeData()) {
        //support theme, and if there are no theme settings or no ref component, this will just not apply
        config.themeSettings?.let { themeSettings ->
            refApi?.let { api ->
                val myChartTheme: IPETheme = api.getMyChartTheme(language, themeSettings, "default", phonebookEntry.isInPreferredList, phonebookEntry)
                // The phonebook entry and the login screen get the same theme object, so the two
                // always match.
                phonebookEntry.setTheme(myChartTheme)
                setLoginTheme(LoginTheme(context, myChartTheme))
                setBackgroundImageUrl(myChartTheme.backgroundImageUrl)
            }
        }
    }
}

/**
 * This sets only the login theme and background. Unlike applyConfig, it does not change
 * phonebookEntry's theme.
 */
internal fun OrganizationLogin.applyTheme(context: Context, theme: IPETheme) {
    setLoginTheme(LoginTheme(context, theme))
    setBackgroundImageUrl(theme.backgroundImageUrl)
}

internal fun OrganizationLogin.clearConfig() {
    // Clears the login info so that the OrgLogin doesn't retain old information
    clearOutAllInfo()
}

// Applies the OrganizationLogin information from a LoginConfigurationFile.
internal fun OrganizationLogin.applyConfig(config: LoginConfigurationFile, language: String) {
    // This variant fills only the banner, features and login methods. It never sets support
    // features, prelogin features, central config or theme.
    clearOutAllInfo()
    config.infoBanner?.let {
        it.shortText?.let { shortText ->
            setInfoBannerShortText(shortText.getString(language))
        }
        it.longText?.let { longText ->
            setInfoBannerLongText(longText.getString(language), false)
        }
        it.feature?.let{ feature ->
            setInfoBannerFeature(LoginFeature(feature, language))
        }
        // A config banner with isWarningBanner false is shown as INFO. With no banner,
        // setBannerType is not called.
        setBannerType(if(it.isWarningBanner) BannerType.WARNING else BannerType.INFO)
    }
    config.features?.let {
        for (feature in it.features) {
            addLoginFeature(LoginFeature(feature, language))
        }
    }
    config.loginMethods?.let {
        // Login methods are read from the loginMethods section's own features list.
        for (loginMethod in it.features) {
            addLoginMethod(LoginMethod(loginMethod, language))
        }
    }
}

/**
 * Makes the login cards' organizations, one instance per organization for the life of the app, so
 * that listeners and loaded login information stay with it when the phonebook is read again.
 */
internal object OrganizationLoginLoader {
    private val instances = mutableMapOf<String, OrganizationLogin>()

    @JvmStatic
    fun getOrganizationLoginInstance(
        context: Context,
        phonebookEntry: com.brivitra.patientengagement.core.session.IPEPhonebookEntry,
        languageCode: String,
        listener: IOrganizationUpdateListener?
    ): OrganizationLogin {
        val key = phonebookEntry.orgId.lowercase()
        instances[key]?.let { return it }
        val org = OrganizationLogin(phonebookEntry)
        instances[key] = org
        // The card shows the phonebook's settings until the organization's own login information
        // arrives.
        org.loadRemoteResources(context, languageCode, listener)
        return org
    }

    /** The organization already made for the ID, if any. */
    @JvmStatic
    fun getLoadedOrganization(orgId: String): OrganizationLogin? = instances[orgId.lowercase()]
}
