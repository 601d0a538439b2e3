/*
 * Adds an account settings action that is offered only when passkey login is available. When
 * chosen, it hands off to the passkey management feature through a deep link.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession

/**
 * [SettingItem] that handles managing passkeys
 */
class PasskeySettingItem(
    viewModel: AccountSettingsManager,
    context: Context
) : AccountSettingsAction(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_passkey_management_heading),
    context.getString(R.string.wp_account_settings_passkey_management_description)
) {

    override fun isAvailable(context: Context): Boolean{
        // A null authenticationApi counts as unavailable, because only an exact true from
        // isPasskeyLoginAvailable passes.
        return authenticationApi?.isPasskeyLoginAvailable() == true
    }

    override fun performAction(fragment: AccountSettingsFragment) {
        val context = fragment.requireContext()
        // The deep link carries the current user's identifier as WprId, or orEmpty's result when
        // no user is signed in, and requires switching person context before it opens.
        DeepLinkManager.openDeepLink(
            context = context,
            deepLink = DeepLinkManager.createDeepLink("epichttp://", DeepLinkFeatureIdentifier.PASSKEY_MANAGEMENT, null),
            deepLinkParams = mutableMapOf(DeepLinkParam.WprId to (MyChartSession.currentUser?.identifier.orEmpty())),
            requiredOptions = mutableSetOf(DeepLinkOption.SwitchPersonContext)
        )
    }
}
