/*
 * A two-factor setting for an authenticator app. Its on/off value and visibility come from the
 * totp entry of the view model's two-factor info. Selecting it opens the TOTP opt-in flow by deep
 * link for the current user, unless the setting is locked.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession

internal class TotpSetting(
    viewModel: AccountSettingsManager,
    context: Context
) : TwoFactorSetting(viewModel, context, context.getString(R.string.wp_account_settings_two_factor_authenticator_title),
    context.getString(R.string.wp_account_settings_two_factor_authenticator_description)) {
    override fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo {
        // When no two-factor info is loaded or it has no totp entry, the setting falls back to
        // all-false info, which keeps it off. Selecting it then shows the required dialog, because
        // allowToggle is false.
        return this.centralLinkStatus.twoFactorInfo.value?.totpAccountSettingsInfo
            ?: IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(false, false, false)
    }

    override fun performAction(
        fragment: AccountSettingsFragment,
        enabled: Boolean
    ) {
        // A null fragment context makes showRequiredDialogIfLocked return false, so the deep link
        // still opens.
        if (showRequiredDialogIfLocked(fragment.context)) return
        val uri =
            DeepLinkManager.buildDeepLinkUrl(
                "epichttp://",
                DeepLinkFeatureIdentifier.TWO_FACTOR_OPT_IN_TOTP, null
            )
        // The person identifier goes as the WprId parameter, empty when no user is signed in, and
        // SwitchPersonContext is requested; the enabled value is not used.
        DeepLinkManager.openDeepLink(fragment.requireContext(), uri,
            mutableMapOf<DeepLinkParam?, String?>(
                DeepLinkParam.WprId to (MyChartSession.currentUser?.identifier ?: "")
            ),
            mutableSetOf<DeepLinkOption>(
                DeepLinkOption.SwitchPersonContext
            ))
    }
}
