/*
 * A settings group for two-factor authentication holding the account two-factor setting and the
 * TOTP setting. Its description is built from the view model's two-factor info, and tapping the
 * group opens the onboarding screen. The description is built once at construction and rebuilt on
 * every updateEnabledState, so it switches between the required and optional wording as the info
 * changes.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.MyChartSession

/**
 * The 2FA settings group; launches the 2FA onboarding and updates the description.
 */
internal class TwoFactorGroup(
    private val viewModel: AccountSettingsManager,
    context: Context
) : SettingsGroup(
    R.string.wp_account_settings_group_two_factor,
    listOf(
        TwoFactorAccountSettings(viewModel, context),
        TotpSetting(viewModel, context)
    ),
    buildDescriptionSegments(viewModel, context),
    { model, fragment ->
        launchOnboarding(model, fragment)
    }
) {

    /**
     * Refreshes the description after the base update.
     */
    override fun updateEnabledState(context: Context) {
        super.updateEnabledState(context)
        // The base update runs first, then the rebuilt segments replace the description held in
        // items.
        items = buildDescriptionSegments(viewModel, context)
    }

    companion object {
        /**
         * Opens the two-factor onboarding for the current user.
         */
        private fun launchOnboarding(viewModel: AccountSettingsManager, fragment: AccountSettingsFragment) {
            // No user context, no authentication API or no onboarding fragment each end the action
            // without opening anything.
            val userContext = MyChartSession.userContext ?: return
            val api = authenticationApi ?: return
            val newFragment = api.getFragmentForTwoFactorOnboarding(userContext, viewModel.twoFactorInfo.value) ?: return
            // The onboarding fragment is hosted in a new ComponentActivity started from this
            // fragment.
            fragment.startActivity(
                ComponentActivity.makeIntent(
                    fragment.requireContext(),
                    newFragment,
                    true,
                    false,
                    false
                )
            )
        }

        private fun buildDescriptionSegments(viewModel: AccountSettingsManager, context: Context): List<MyChartTextSegment> {
            val learnMoreText =
                context.getString(R.string.wp_account_settings_group_two_factor_description_learn_more)
            // Missing two-factor info counts as not required.
            val twoFactorRequired =
                viewModel.twoFactorInfo.value?.isTwoFactorRequired ?: false
            // The learn-more text is passed as the format argument of whichever description string
            // is chosen.
            val description = context.getString(
                if (twoFactorRequired) {
                    R.string.wp_account_settings_group_two_factor_description_required
                } else {
                    R.string.wp_account_settings_group_two_factor_description
                },
                learnMoreText
            )
            // The description is split so the learn-more substring gets Link styling and the rest
            // gets Subtle; the segments passed in carry only those font ramps.
            return MyChartTextSegment.styleSubstringInText(
                description,
                learnMoreText,
                MyChartTextSegment("", FontRamp.Subtle),
                MyChartTextSegment("", FontRamp.Link)
            )
        }
    }
}
