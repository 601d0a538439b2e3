package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/**
 * A place in the preferences group for a preference toggle. The portal names no such preference,
 * so the row is never offered.
 */
class PreferenceToggleItem(viewModel: AccountSettingsManager, context: Context) :
    AccountSettingItem(viewModel, context, "", null) {

    override fun buildAccessGroup(context: Context): Boolean = false

    override fun onSelected(fragment: AccountSettingsFragment) = Unit
}
