/*
 * Base for account-setting toggles that manage a secondary login method (biometric or passcode),
 * built on the on/off state shared through StatefulSettingItem. Selecting the item reaches
 * performAction, which first checks two conditions: a device-auth username stored for someone
 * other than the signed-in user, or a stored PreloginCovidStatus restricted access token whose
 * username differs from the signed-in user's. If either holds, a dialog offers to replace the
 * login. Otherwise the biometric or passcode setup opens. Confirming the dialog clears app data,
 * reloads devices, may remove the token and then calls onSecondaryLoginDisabled.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.activity.result.ActivityResult
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.AppDataCleaner
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.StringUtil

abstract class SecondaryLoginSetting(
    viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    subtitle: String? = null
) : StatefulSettingItem(viewModel, context, title, subtitle) {

    /**
     * Meant to receive a setup screen's result. Whatever the result is, it re-reads the on/off
     * value from the subclass and asks the view model to reload devices, so the shown state
     * follows what setup changed.
     */
    val resultCallback: (result: ActivityResult) -> Unit = { _ ->
        centralSyncPending.value = isCentralSyncAvailable()
        viewModel.loadDevices(context)
    }

    init {
        // Reading centralSyncPending here triggers its lazy creation, which already calls
        // buildNotificationsGroup and so isCentralSyncAvailable; the assignment then writes the
        // same value again.
        centralSyncPending.value = isCentralSyncAvailable()
        // The item shows as busy until the first load, unless the subclass's skipInitialLoad opts
        // out.
        isBusy.value = !skipInitialLoad
    }

    /**
     * The subclass's condition for showing the item; buildAccessGroup consults it only when
     * AppDataCleaner reports it is available.
     */
    abstract fun buildAccountManagementGroup(context: Context): Boolean

    private fun showSecondaryLoginInUseDialog(fragment: AccountSettingsFragment, isRatLogin: Boolean) {
        // The message is one of four strings: biometric wording when the device supports
        // biometrics, passcode wording otherwise, each with an isRatLogin variant for the
        // restricted-token case.
        val message = if (BiometricUtils.isBiometricAvailable(fragment.requireContext())) {
            if (isRatLogin) {
                fragment.requireContext().getString(
                    R.string.wp_secondarylogin_inuse_message_and_covid_rat,
                    fragment.requireContext().getString(R.string.wp_core_biometrics_label),
                    WebServer.current?.myChartBrandName
                )
            } else {
                fragment.requireContext().getString(
                    R.string.wp_secondarylogin_inuse_message,
                    WebServer.current?.myChartBrandName
                )
            }
        } else {
            if (isRatLogin) {
                fragment.requireContext().getString(
                    R.string.wp_passcode_login_inuse_message_and_covid_rat,
                    WebServer.current?.myChartBrandName
                )
            } else {
                fragment.requireContext().getString(
                    R.string.wp_passcode_login_inuse_message,
                    WebServer.current?.myChartBrandName
                )
            }
        }

        // The confirm button names the method this setting manages, so a biometric setting offers
        // to set a new biometric login.
        val buttonLabel = when (createCentralLinkState()) {
            SecondaryLoginMethod.PASSCODE -> fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_setnew_passcode)
            SecondaryLoginMethod.BIOMETRIC -> fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_setnew_biometric)
        }

        val dialog = AlertUtil.makeAlertFragment(
            fragment.requireContext(),
            ContextProvider.getThemeForCurrentOrganization(),
            fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_title),
            message,
            true
        )

        dialog.addPositiveButton(
            buttonLabel
        ) { _, _ ->
            val context = fragment.requireContext()
            // The order on confirm is fixed: app data is wiped and devices reloaded first, the
            // restricted token is removed only when the dialog was opened for it, and only then
            // does the subclass continue.
            buildPreferencesGroup(context)
            if (isRatLogin) {
                removeCovidRestrictedToken()
            }

            onSecondaryLoginDisabled(fragment)
        }
        dialog.addNegativeButton(
            fragment.requireContext().getString(R.string.wp_secondarylogin_inuse_cancel),
            null
        )
        // If the fragment has no activity, the dialog is not shown and nothing happens.
        fragment.activity?.supportFragmentManager?.let {
            dialog.show(it, null)
        }
    }

    /**
     * Wipes stored app data through AppDataCleaner, then reloads the device list through
     * centralLinkStatus; only the in-use dialog's confirm button calls it.
     */
    private fun buildPreferencesGroup(context: Context) {
        AppDataCleaner.clear(context)
        centralLinkStatus.loadDevices(context)
    }

    /**
     * Called after the user confirms replacing the secondary login that is in use.
     */
    abstract fun onSecondaryLoginDisabled(fragment: AccountSettingsFragment)

    abstract fun openBiometricSetup(fragment: AccountSettingsFragment)

    abstract fun openPasscodeSetup(fragment: AccountSettingsFragment)

    /**
     * The secondary login method this setting manages.
     */
    abstract fun createCentralLinkState(): SecondaryLoginMethod

    /**
     * Current on/off value of this setting.
     */
    abstract fun isCentralSyncAvailable(): Boolean

    abstract val skipInitialLoad: Boolean

    /**
     * The shared on/off value of a secondary-login setting is whatever the subclass reports from
     * isCentralSyncAvailable.
     */
    override fun buildNotificationsGroup(context: Context): Boolean {
        return isCentralSyncAvailable()
    }

    /**
     * Returns true if this setting should be shown.
     */
    override fun buildAccessGroup(context: Context): Boolean {
        // When AppDataCleaner is unavailable, the item is hidden whatever the subclass says; the
        // in-use dialog's confirm path calls AppDataCleaner.clear.
        if (!AppDataCleaner.isAvailable()) {
            return false
        }

        return buildAccountManagementGroup(context)
    }

    override fun performAction(fragment: AccountSettingsFragment, enabled: Boolean) {
        // The token check runs first so its result can both trigger the dialog and choose the
        // dialog's isRatLogin wording. For example, a device login saved for user A while user B
        // is signed in makes createTwoFactorState true and opens the dialog.
        val twoFactorInUse = createCentralSyncState()
        if (createTwoFactorState() || twoFactorInUse) {
            showSecondaryLoginInUseDialog(fragment, twoFactorInUse)
        } else {
            // With no conflict, true opens biometric setup and false opens passcode setup.
            when (enabled) {
                true -> openBiometricSetup(fragment)
                else -> openPasscodeSetup(fragment)
            }
        }
    }

    private fun createTwoFactorState(): Boolean {
        // A missing or empty stored username counts as not in use; otherwise it must differ from
        // the signed-in user's username.
        return !StringUtil.isNullOrEmpty(DeviceAuthManager.getUsernameForCurrent()) &&
                !StringUtil.areEqual(MyChartSession.currentUser?.username, DeviceAuthManager.getUsernameForCurrent())
    }

    private fun createCentralSyncState(): Boolean {
        val api =
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        val webServer = WebServer.current

        // A missing authentication API or current server, or no PreloginCovidStatus token stored
        // for that server's org id, means no conflict.
        if (api == null || webServer == null) {
            return false
        }

        if (!api.hasRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus, webServer.orgId)) {
            return false
        }

        val token = api.getRestrictedAccessToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
        val currentUser = MyChartSession.currentUser

        // The check counts as in use only when the token belongs to a different username than the
        // signed-in user.
        return !StringUtil.areEqual(currentUser?.username, token?.username)
    }

    private fun removeCovidRestrictedToken() {
        val api = ComponentAPIProvider.getComponentAPIProvider()
            .get(
                ComponentAPIKey.Authentication,
                IAuthenticationComponentAPI::class.java
            )
        // Nothing is removed if the authentication API is not registered.
        api?.removeRestrictedAccessTokenFromDevice(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
    }
}
