package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager

/**
 * A settings row that performs an action (opens a page) when selected, rather than toggling.
 */
abstract class AccountSettingsAction(
    viewModel: AccountSettingsManager,
    context: Context,
    title: String,
    subtitle: String?
) : AccountSettingItem(viewModel, context, title, subtitle) {

    /** Whether the row is offered to the signed-in user. */
    abstract fun isAvailable(context: Context): Boolean

    abstract fun performAction(fragment: AccountSettingsFragment)

    override fun buildAccessGroup(context: Context): Boolean = isAvailable(context)

    override fun onSelected(fragment: AccountSettingsFragment) = performAction(fragment)
}
