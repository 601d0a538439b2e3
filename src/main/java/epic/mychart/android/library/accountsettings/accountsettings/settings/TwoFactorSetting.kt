package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.MyChartSession

/**
 * Base for the two-factor authentication settings.
 */
abstract class TwoFactorSetting(
    viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    subtitle: String
) : StatefulSettingItem(viewModel, context, title, subtitle) {
    init {
        // Starts off and not busy whatever buildNotificationsGroup returns.
        // buildDeviceManagementGroup refreshes it.
        centralSyncPending.value = false
        isBusy.value = false
    }

    /**
     * @return true if the 2FA option should be shown.
     */
    private fun shouldShowOption(twoFactorInfo: IAuthenticationComponentAPI.ITwoFactorInformation?): Boolean {
        // Hidden until two-factor info has loaded.
        if (twoFactorInfo == null) {
            return false
        }

        val authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
            .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)

        // Needs both the server opt-in support and the per-method showOption. A missing API gives
        // false.
        return authenticationComponentAPI?.supportsTwoFactorOptIn(MyChartSession.userContext ?: return false) == true &&
                getTwoFactorSettingInfo().showOption
    }

    override fun buildNotificationsGroup(context: Context): Boolean {
        return getTwoFactorSettingInfo().userEnabled
    }

    /**
     * Shows a dialog and returns true if the user may not change this setting.
     */
    fun showRequiredDialogIfLocked(context: Context?): Boolean {
        // A null context returns false, so the caller proceeds as if the setting were unlocked.
        val context = context ?: return false
        // Only a setting with allowToggle false shows the dialog and returns true.
        if (getTwoFactorSettingInfo().allowToggle) {
            return false
        }

        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(R.string.wp_account_settings_two_factor_required_title)
        dialogBuilder.setMessage(R.string.wp_account_settings_two_factor_required_description)
        dialogBuilder.setNeutralButton(R.string.wp_account_settings_two_factor_required_go_back, null)
        dialogBuilder.create().show()
        return true
    }

    /**
     * Returns true if this setting should be shown.
     */
    override fun buildAccessGroup(context: Context): Boolean {
        // The info is read from centralLinkStatus. Null hides the
        // setting.
        return shouldShowOption(
            centralLinkStatus.twoFactorInfo.value
        )
    }

    /**
     * 2FA setting information: showOption, userEnabled and allowToggle.
     */
    abstract fun getTwoFactorSettingInfo(): IAuthenticationComponentAPI.TwoFactorAccountSettingInfo
}
