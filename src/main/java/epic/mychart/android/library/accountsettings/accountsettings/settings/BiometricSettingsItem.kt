/*
 * Provides the biometric-login toggle row in account settings, built on the shared secondary-login
 * setting. The two setup hooks each show a confirmation dialog. One dialog's positive button
 * clears app data and re-reads the toggle from device auth state, and the other's starts biometric
 * registration through onSecondaryLoginDisabled. Registration sets the view model to loading
 * before it starts, and each of its three callbacks stops loading again. The toggle's on value
 * comes from isCentralSyncAvailable.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.BiometricRegistration
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.utilities.AppDataCleaner
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.StringUtil

class BiometricSettingsItem(viewModel: AccountSettingsManager, context: Context):
    SecondaryLoginSetting(viewModel = viewModel, context = context, title = context.getString(R.string.wp_account_settings_use_biometrics_title)) {

    /**
     * Confirming this dialog runs onAddConfirmed, which wipes app data and resets the toggle. The
     * negative button gets no listener, so it only dismisses.
     */
    override fun openPasscodeSetup(fragment: AccountSettingsFragment) {
        val title = fragment.requireContext().getString(R.string.wp_biometric_remove_title)
        val message = fragment.requireContext().getString(R.string.wp_biometric_remove_message)
        val alert = AlertUtil.makeAlertFragment(fragment.requireContext(), ContextProvider.getThemeForCurrentOrganization(), title, message, true)
        val positiveText = fragment.requireContext().getString(R.string.wp_biometric_remove_messageposbutton)
        alert.addPositiveButton(positiveText) { dialog: DialogInterface?, which: Int ->
            onAddConfirmed(fragment, this, dialog, which)
        }
        val negativeText = fragment.requireContext().getString(R.string.wp_biometric_remove_messagenegbutton)
        alert.addNegativeButton(negativeText, null)
        // The dialog is shown only while the fragment has an activity, and nothing is displayed if
        // it is detached.
        fragment.activity?.apply { alert.show(supportFragmentManager, null) }
    }

    /**
     * Confirming here goes through onRemoveConfirmed to onSecondaryLoginDisabled, which this class
     * maps to enableBiometrics.
     */
    override fun openBiometricSetup(fragment: AccountSettingsFragment) {
        val title = fragment.requireContext().getString(R.string.wp_biometric_add_title)
        val message = fragment.requireContext().getString(R.string.wp_biometric_add_message)
        val alert = AlertUtil.makeAlertFragment(fragment.requireContext(), ContextProvider.getThemeForCurrentOrganization(), title, message, true)
        val positiveText = fragment.requireContext().getString(R.string.wp_biometric_new_title)
        alert.addPositiveButton(positiveText) { dialog: DialogInterface?, which: Int ->
            onRemoveConfirmed(this, fragment, dialog, which)
        }
        val negativeText = fragment.requireContext().getString(R.string.wp_biometric_add_messagenegbutton)
        alert.addNegativeButton(negativeText, null)
        fragment.activity?.apply { alert.show(supportFragmentManager, null) }
    }

    override fun onSecondaryLoginDisabled(fragment: AccountSettingsFragment) {
        enableBiometrics(fragment)
    }

    override fun buildAccountManagementGroup(context: Context): Boolean {
        // While the view model skips its initial load, the group is not built, whatever the device
        // supports.
        if (viewModel.skipInitialLoad) return false
        return AppDataCleaner.isSupported() && BiometricUtils.isBiometricAvailable(context)
    }

    override fun createCentralLinkState(): SecondaryLoginMethod {
        return SecondaryLoginMethod.BIOMETRIC
    }

    override fun isCentralSyncAvailable(): Boolean {
        val usernameForCurrent = DeviceAuthManager.getUsernameForCurrent()
        val hasBiometricToken = DeviceAuthManager.hasBiometricToken()
        val fingerprintEnabledForCurrentOrg = DeviceAuthManager.isFingerprintEnabledForCurrentOrg()
        val currentUser = MyChartSession.getCurrentUser()
        // All three checks must hold. With no current user, a null username is passed to
        // StringUtil.equals against the stored one.
        return StringUtil.equals(currentUser?.username, usernameForCurrent) && hasBiometricToken && fingerprintEnabledForCurrentOrg
    }

    private fun onAddConfirmed(fragment: AccountSettingsFragment, item: BiometricSettingsItem, dialog: DialogInterface?, which: Int) {
        val context = fragment.requireContext()
        // App data is cleared first, then the device auth state is read again, so the toggle value
        // is taken after the wipe.
        AppDataCleaner.clear(context)
        item.toggleState.value = item.isCentralSyncAvailable()
    }

    private fun onRemoveConfirmed(
        item: BiometricSettingsItem,
        fragment: AccountSettingsFragment,
        dialog: DialogInterface?,
        which: Int,
    ) {
        item.onSecondaryLoginDisabled(fragment)
    }

    private fun enableBiometrics(fragment: AccountSettingsFragment) {
        // Loading starts before registration, and each of the three callbacks below stops it, so
        // every registration outcome ends the loading state.
        viewModel.startLoading()
        val context = fragment.requireContext()

        // The callbacks are given in the order success, error with an optional ErrorInfo, and
        // cancellation.
        BiometricRegistration.register(context, {
            onEnableSuccess(this, fragment)
        }, { errorInfo ->
            onEnableResult(this, fragment, errorInfo)
        }, {
            onEnableCancelled(this, fragment)
        })
    }

    private fun onEnableSuccess(
        item: BiometricSettingsItem,
        fragment: AccountSettingsFragment,
    ) {
        // Passing a title makes showErrorMessage use the dialog form with the
        // bad-biometric-security strings.
        item.showErrorMessage(
            fragment,
            R.string.wp_generic_badbiometricsecurityerror_report,
            R.string.wp_generic_badsecurityerrortitle
        )
        item.viewModel.stopLoading()
    }


    private fun onEnableResult(
        item: BiometricSettingsItem,
        fragment: AccountSettingsFragment,
        error: ErrorInfo?,
    ) {
        // With no ErrorInfo, a generic add-failed message is shown. With one, the hosting
        // MyChartActivity shows it, and nothing is shown if the host is another activity type.
        if (error == null) {
            item.showErrorMessage(fragment, R.string.wp_add_biometric_failed)
        } else {
            (fragment.activity as? MyChartActivity)?.showError(error, true)
        }

        item.viewModel.stopLoading()
    }

    private fun onEnableCancelled(item: BiometricSettingsItem, fragment: AccountSettingsFragment) {
        // Cancelling asks the view model to clear biometrics for this context before stopping
        // loading.
        item.viewModel.clearBiometrics(fragment.requireContext())
        item.viewModel.stopLoading()
    }

    private fun showErrorMessage(
        fragment: AccountSettingsFragment,
        @StringRes messageId: Int,
        @StringRes titleId: Int? = null,
    ) {
        val activity = fragment.activity as? MyChartActivity
        // With no title, the plain message form is used, and a title switches to showErrorDialog.
        // Both show nothing when the host is not a MyChartActivity.
        if (titleId == null) {
            activity?.showErrorMessage(messageId)
        } else {
            activity?.showErrorDialog(messageId, titleId, false)
        }
    }

    /**
     * This is fixed to false for the item and is separate from the view model's flag read in
     * buildAccountManagementGroup.
     */
    override val skipInitialLoad: Boolean
        get() = false
}
