/*
 * Adapts a restricted access user and its phonebook entry to IPEOrganization. Identity, name and
 * website come from the phonebook entry. Feature flags, licences and allowed hosts come from the
 * user. The theme comes from the shared RestrictedAccessSession state, so it reflects whatever
 * that session holds when the method is called. Several members have no working implementation
 * here and route to ErrorUtil.
 */
package com.brivitra.patientengagement.authentication.models

import android.content.Context
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2017
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2020
import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2021
import com.brivitra.patientengagement.authentication.login.models.MyChartUser
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessSession
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.ErrorUtil

/**
 * The organization to use in restricted access situations.
 */
internal class RestrictedAccessOrganization(
    var user: MyChartUser,
    var phonebookEntry: IPEPhonebookEntry
) : IPEOrganization {
    /**
     * The organization id is taken directly from the phonebook entry.
     */
    override fun getIdentifier(): String {
        return phonebookEntry.orgId
    }

    override fun getOrganizationName(): String {
        // A missing organization name becomes an empty string, so callers never get null.
        return phonebookEntry.organizationName ?: ""
    }

    override fun getMyChartBrandName(): String {
        return phonebookEntry.myChartBrandName
    }

    /**
     * Each supported feature is checked against one feature set on the user. Any feature not
     * listed here reports false, whatever the user holds.
     */
    override fun isFeatureAvailable(supportedFeature: SupportedFeature): Boolean {
        return when (supportedFeature) {
            SupportedFeature.HAPPY_TOGETHER -> user.available2017Features.contains(EpicServicesAvailable2017.HAPPY_TOGETHER)
            SupportedFeature.COVID_STATUS -> user.available2020Features.contains(EpicServicesAvailable2020.COVID_STATUS)
            // These four features are all gated by the single PRELOGIN_COVID_STATUS flag. For
            // example, COVID_TEST_RESULTS is true exactly when that flag is present.
            SupportedFeature.PRELOGIN_COVID_STATUS,
            SupportedFeature.COVID_VACCINE_RECONCILIATION,
            SupportedFeature.COVID_STATUS_ALWAYS_ON,
            SupportedFeature.COVID_TEST_RESULTS -> user.available2021Features.contains(
                EpicServicesAvailable2021.PRELOGIN_COVID_STATUS
            )
            else -> false
        }
    }

    override fun getBrandLogo(context: Context, listener: IImageLoaderListener, useDarkLogo: Boolean) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    override fun getBrandHeader(context: Context, listener: IImageLoaderListener) {
        ErrorUtil.throwInternalAppNotImplementedError()
    }

    /**
     * The theme is read from the shared session on each call, not stored on this object.
     */
    override fun getTheme(): IPETheme? {
        return RestrictedAccessSession.theme
    }

    override fun getBaseImageUrlPath(): String? {
        ErrorUtil.throwInternalAppNotImplementedError()
        return null
    }

    override fun getHasAcordexLicense(): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun getCustomString(context: Context, customString: IPEOrganization.OrganizationCustomString): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }

    override fun getWebsiteName(): String? {
        return phonebookEntry.getWebsiteName()
    }

    /**
     * Delegates licence checks to the user.
     */
    override fun isLicensedFeatureEnabled(licensedFeature: String): Boolean {
        return user.isLicensedFeatureEnabled(licensedFeature)
    }

    override fun getOrganizationAllowedHosts(): ArrayList<String> {
        // A new ArrayList is built from the user's hosts, so changing the returned list does not
        // change user.allowedHosts.
        return ArrayList(user.allowedHosts)
    }

    /**
     * Whether the homepage onboarding should be suppressed.
     *
     * @param context Android context to use while interrogating organization for this information.
     * @return true if the onboarding should be suppressed, otherwise false
     */
    override fun shouldSuppressHomepageOnboarding(context: Context): Boolean {
        ErrorUtil.throwInternalAppNotImplementedError()
        return false
    }

    override fun getCustomString(
        context: Context,
        customString: IPEOrganization.OrganizationCustomString,
        parameters: Map<String, String>
    ): String {
        ErrorUtil.throwInternalAppNotImplementedError()
        return ""
    }
}
