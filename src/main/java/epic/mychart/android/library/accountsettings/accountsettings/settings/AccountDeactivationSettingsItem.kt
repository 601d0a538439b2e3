/*
 * Adds a settings row that opens account deactivation through a deep link. The title and subtitle
 * are resolved once, at construction, by the companion's two resource lookups. Both lookups pick
 * the wording by whether the current server reports the MYCHART_CENTRAL feature. The row is
 * offered only while the ACCOUNT_DEACTIVATION feature flag is on, and a tap builds an in-app
 * feature URL and hands it to DeepLinkManager.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.annotation.StringRes
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.session.SupportedFeature
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * Settings item for the account deactivation button.
 */
class AccountDeactivationSettingsItem(viewModel: AccountSettingsManager, context: Context):
    AccountSettingsAction(
        viewModel = viewModel,
        context = context,
        title = context.getString(getTitleResId()),
        subtitle = context.getString(getDescriptionResId())
    ) {

    override fun isAvailable(context: Context): Boolean {
        return BaseFeatureType.ACCOUNT_DEACTIVATION.isFeatureEnabled
    }

    /**
     * Uses the fragment's context, so this must run while the fragment is attached, because
     * requireContext throws otherwise.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        val uri = DeepLinkManager.buildFeatureUrl("epichttp://", DeepLinkFeatureIdentifier.ACCOUNT_DEACTIVATION, null)
        DeepLinkManager.openUrl(context, uri)
    }

    companion object {

        /** Gets the description for the account deactivation entry. */
        @StringRes
        fun getDescriptionResId(): Int {
            // A null current server makes the comparison false, so with no server selected the
            // deactivate wording is used instead of the delete wording.
            val isMCC = WebServer.currentServer?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
            return if (isMCC) {
                R.string.wp_account_settings_mcc_delete_account_description
            } else {
                R.string.wp_account_settings_deactivate_account_description
            }
        }

        /** Gets the title for the account deactivation entry. */
        @StringRes
        fun getTitleResId(): Int {
            // Uses the same server check as the description lookup, so the title and subtitle come
            // from the same wording set for a given server state.
            val isMCC = WebServer.currentServer?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) == true
            return if (isMCC) {
                R.string.wp_account_settings_mcc_delete_account_title
            } else {
                R.string.wp_account_settings_deactivate_account_title
            }
        }
    }
}
