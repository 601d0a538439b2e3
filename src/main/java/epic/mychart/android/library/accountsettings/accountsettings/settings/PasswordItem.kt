/*
 * Offers the change-password row only when AccountSettingsApi reports password change as
 * available, and on selection starts PasswordChangeActivity in its PasswordReset mode.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.PasswordChangeActivity
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/**
 * The row that changes the password in the app's own screen (old password, then the new one).
 */
class PasswordItem(viewModel: AccountSettingsManager, context: Context) : AccountSettingsAction(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_change_password_title),
    null
) {
    override fun isAvailable(context: Context): Boolean = AccountSettingsApi.isPasswordChangeAvailable()

    override fun performAction(fragment: AccountSettingsFragment) {
        // The intent is built from requireContext, so this must run while the fragment is
        // attached; a detached fragment throws here.
        fragment.startActivity(PasswordChangeActivity.createIntent(fragment.requireContext(),
            PasswordChangeActivity.PasswordChangeType.PasswordReset))
    }
}
