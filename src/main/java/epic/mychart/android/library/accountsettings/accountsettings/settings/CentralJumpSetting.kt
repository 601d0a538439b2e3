package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager

/**
 * The row that opens the account's settings in MyChart Central, for an account linked to it.
 */
class CentralJumpSetting(viewModel: AccountSettingsManager, context: Context) : AccountSettingsAction(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_mychart_central_jump_title),
    context.getString(R.string.wp_account_settings_mychart_central_jump_description)
) {
    /**
     * The status is a nullable value; until it is loaded it reads null, and the row is not
     * offered.
     */
    override fun isAvailable(context: Context): Boolean = viewModel.centralLinkStatus.value?.isLinked() == true

    override fun performAction(fragment: AccountSettingsFragment) {
        DeepLinkManager.openDeepLink(fragment.requireContext(),
            DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL, null))
    }
}
