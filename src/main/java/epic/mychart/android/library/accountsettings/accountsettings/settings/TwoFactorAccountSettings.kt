/*
 * Shows the two-factor authentication row in account settings, with a title and subtitle picked
 * from which delivery channels (email, SMS) the view model's twoFactorInfo reports as configured.
 * Tapping the row, unless a lock dialog is shown instead, opens the opt-in fragment from the
 * authentication API inside a ComponentActivity. The result then exits, opens one of three
 * verification features, or reloads the view model. refresh re-reads the same info so the texts
 * follow each reload, and the text builders live in the companion so the constructor can call them
 * before the instance exists.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context

import androidx.activity.result.ActivityResult

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager

import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.ActivityUtils

/** An account setting representing Two Factor Authentication. */
class TwoFactorAccountSettings(viewModel: AccountSettingsManager, context: Context) :
    TwoFactorSetting(viewModel, context, title = TwoFactorTexts.buildTitle(context, viewModel.twoFactorInfo.value), subtitle = TwoFactorTexts.buildDescription(context, viewModel.twoFactorInfo.value)) {

    /**
     * Does nothing when the authentication API or the user context is null, or when the API
     * returns no fragment.
     */
    override fun performAction(fragment: AccountSettingsFragment, findGroupItemsReplacement: Boolean) {
        // A true result means the lock dialog was shown, so the opt-in flow is skipped.
        if (!showRequiredDialogIfLocked(fragment.context)) {
            MyChartSession.userContext?.let { context ->
                authenticationApi?.getFragmentForTwoFactorOptIn(context, viewModel.twoFactorInfo.value)?.let {
                    val intent = ComponentActivity.makeIntent(fragment.requireContext(), it, true, false, false)!!
                    // The callback passes this setting so that its viewModel can be reloaded once
                    // the flow returns.
                    fragment.launchForResult(intent) { result ->
                        handleVerificationResult(fragment, this, result)
                    }
                }
            }
        }
    }

    override fun refresh(context: Context) {
        // super runs first, and then both texts are rebuilt from the current twoFactorInfo, for
        // example after the reload triggered in handleVerificationResult.
        super.refresh(context)

        titleState.value = TwoFactorTexts.buildTitle(context, viewModel.twoFactorInfo.value)
        subtitleState.value = TwoFactorTexts.buildDescription(context, viewModel.twoFactorInfo.value)
    }

    /**
     * When the info or its smsEmailAccountSettingsInfo is null, this returns an info object with
     * all three flags set to false.
     */
    override fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo =
        viewModel.twoFactorInfo.value?.smsEmailAccountSettingsInfo ?:
            // Fallback when no two-factor information is available
        IAuthenticationComponentAPI.TwoFactorAccountSettingInfo(false, false, false)

    /** Handles the result of the Two Factor Verification flow. */
    private fun handleVerificationResult(fragment: AccountSettingsFragment, setting: TwoFactorAccountSettings, result: ActivityResult) {
        // The branches are checked in order and the first match wins. A 10001 result ignores any
        // launch extras, and only one verification feature opens even if several extras are true.
        if (result.resultCode == 10001) {
            ActivityUtils.handleExitResult(fragment.requireContext())
        } else if (result.data?.getBooleanExtra("launch_contact_verification", false) == true) {
            // Each verification feature gets its intent with the session patient context from
            // WebSessionManager.
            fragment.startActivity(BaseFeatureType.CONTACT_VERIFICATION.getComponentIntent(fragment.requireContext(), WebSessionManager.getSessionPatientContext()))
        } else if (result.data?.getBooleanExtra("launch_email_verification", false) == true) {
            fragment.startActivity(BaseFeatureType.EMAIL_VERIFICATION.getComponentIntent(fragment.requireContext(), WebSessionManager.getSessionPatientContext()))
        } else if (result.data?.getBooleanExtra("launch_mobile_verification", false) == true) {
            fragment.startActivity(BaseFeatureType.MOBILE_VERIFICATION.getComponentIntent(fragment.requireContext(), WebSessionManager.getSessionPatientContext()))
        } else {
            // Any other result, including one with no data Intent, reloads the view model.
            val context = fragment.requireContext()
            setting.viewModel.reload(context)
        }
    }

    /**
     * Because the companion is named, the TwoFactorTexts.buildTitle calls in the constructor
     * resolve to these private functions.
     */
    companion object TwoFactorTexts {

        /**
         * Gets the body text to show to the user based on their delivery options.
         */
        private fun buildDescription(context: Context, twoFactorInfo: IAuthenticationComponentAPI.ITwoFactorInformation?) = when {
            twoFactorInfo == null -> context.getString(R.string.wp_account_settings_two_factor_email_text_description)
            // Email is checked before SMS, so info with neither channel configured gets the
            // text-only string. Null info gets the same string as the case where both channels are
            // configured.
            !twoFactorInfo.isEmailDeliveryConfigured -> context.getString(R.string.wp_account_settings_two_factor_text_only_description)
            !twoFactorInfo.isSMSDeliveryConfigured -> context.getString(R.string.wp_account_settings_two_factor_email_only_description)
            else -> context.getString(R.string.wp_account_settings_two_factor_email_text_description)
        }

        /**
         * Gets the title text to show to the user based on their delivery options.
         */
        private fun buildTitle(context: Context, twoFactorInfo: IAuthenticationComponentAPI.ITwoFactorInformation?) = when {
            // These checks run in the same order as in buildDescription, so the title and subtitle
            // describe the same case.
            twoFactorInfo == null -> context.getString(R.string.wp_account_settings_two_factor_email_text_title)
            !twoFactorInfo.isEmailDeliveryConfigured -> context.getString(R.string.wp_account_settings_two_factor_text_only_title)
            !twoFactorInfo.isSMSDeliveryConfigured -> context.getString(R.string.wp_account_settings_two_factor_email_only_title)
            else -> context.getString(R.string.wp_account_settings_two_factor_email_text_title)
        }
    }
}
