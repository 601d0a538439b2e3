/*
 * Offers passcode as a secondary login by starting the passcode capture workflow, either as a new
 * setup or as an update. Both launches pass the inherited resultCallback to the fragment's
 * launchForResult, so results return to the shared SecondaryLoginSetting handling. An update is
 * started only when isCentralSyncAvailable accepts the stored credentials.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.passcode.PasscodeCapturedWorkflowFragment
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.utilities.AppDataCleaner
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.StringUtil

/**
 * A [SettingItem] for setting up or updating the passcode used as a secondary login.
 */
internal class PasscodeSettingItem(
    viewModel: AccountSettingsManager,
    context: Context
) : SecondaryLoginSetting(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_use_passcode_title),
    context.getString(R.string.wp_account_settings_use_passcode_description)
) {

    /**
     * Opens the workflow in Update mode, which assumes a passcode is already stored for the
     * current user.
     */
    private fun launchPasscodeUpdate(fragment: AccountSettingsFragment) {
        val intent = PasscodeCapturedWorkflowFragment.createIntent(
            fragment.requireContext(),
            PasscodeCapturedWorkflowFragment.PasscodeSettingType.Update
        )

        fragment.launchForResult(intent, resultCallback)
    }

    override fun openPasscodeSetup(fragment: AccountSettingsFragment) {
        // Does nothing when the stored credentials fail the check, so no update flow opens for a
        // mismatched or incomplete setup.
        if (!isCentralSyncAvailable()) return
        launchPasscodeUpdate(fragment)
    }

    override fun openBiometricSetup(fragment: AccountSettingsFragment) {
        // We will never enter into any biometric flow from this context. We just forward it along.
        onSecondaryLoginDisabled(fragment)
    }

    /**
     * Disabling secondary login leads straight into a fresh passcode setup, not an update.
     */
    override fun onSecondaryLoginDisabled(fragment: AccountSettingsFragment) {
        launchPasscodeSetup(fragment)
    }

    /**
     * Returns the result of AppDataCleaner.shouldClean() unchanged.
     */
    override fun buildAccountManagementGroup(context: Context) =
        AppDataCleaner.shouldClean()

    override fun createCentralLinkState() = SecondaryLoginMethod.PASSCODE

    /**
     * Launches the passcode setup activity for the given fragment.
     */
    private fun launchPasscodeSetup(fragment: AccountSettingsFragment?) {
        // A null fragment skips the launch without any error.
        fragment?.let {
            val intent = PasscodeCapturedWorkflowFragment.createIntent(
                it.requireContext(),
                PasscodeCapturedWorkflowFragment.PasscodeSettingType.New
            )
            it.launchForResult(intent, resultCallback)
        }
    }

    override val skipInitialLoad get() = true

    /**
     * True only when all three hold: the signed-in session's username matches the stored username,
     * the stored biometric token is not blank, and the stored passcode is not blank. For example,
     * a stored passcode with a blank token gives false.
     */
    override fun isCentralSyncAvailable(): Boolean {
        val username = DeviceAuthManager.getUsernameForCurrent()
        val centralLinkToken = DeviceAuthManager.getBiometricToken()
        val passcode = DeviceAuthManager.getPasscodeForCurrent()
        val currentMyChartUsername = MyChartSession.currentUser?.username
        return StringUtil.isSame(currentMyChartUsername, username) &&
                !StringUtil.isBlank(centralLinkToken) &&
                !StringUtil.isBlank(passcode)
    }

}
