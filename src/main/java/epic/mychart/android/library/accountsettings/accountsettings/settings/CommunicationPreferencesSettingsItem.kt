/*
 * Adds a settings row for communication preferences, offered only when the account settings API
 * reports the feature available. A tap builds an in-app feature URL for COMMUNICATION_PREFERENCES
 * and opens it through DeepLinkManager.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager

/**
 * Settings item for the communication preferences button.
 */
class CommunicationPreferencesSettingsItem(viewModel: AccountSettingsManager, context: Context):
    AccountSettingsAction(
        viewModel = viewModel,
        context = context,
        title = context.getString(R.string.wp_account_settings_communication_preferences_title),
        subtitle = context.getString(R.string.wp_account_settings_communication_preferences_description)
    ) {

    override fun isAvailable(context: Context): Boolean {
        return AccountSettingsApi.isCommunicationPreferencesAvailable()
    }

    /**
     * requireContext throws if the fragment is detached, so this must run from a live UI event.
     */
    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        val uri = DeepLinkManager.buildFeatureUrl("epichttp://", DeepLinkFeatureIdentifier.COMMUNICATION_PREFERENCES, null)
        DeepLinkManager.openUrl(context, uri)
    }
}
