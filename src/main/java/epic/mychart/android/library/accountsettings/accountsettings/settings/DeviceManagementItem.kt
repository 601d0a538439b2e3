/*
 * Offers a settings row to every user, which opens the linked-devices deep link when selected. The
 * companion's onDevicesLoaded runs once the manager has its device list and writes a count text
 * into the detail state of each DeviceManagementItem in the manager's groups.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.general.DeepLinkManager

/**
 * The row for the devices signed in to the account: how many there are, and the portal page that
 * manages them.
 */
class DeviceManagementItem(viewModel: AccountSettingsManager, context: Context) : AccountSettingsAction(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_device_management_title),
    context.getString(R.string.wp_account_settings_device_management_description)
) {
    override fun isAvailable(context: Context): Boolean = true

    override fun performAction(fragment: AccountSettingsFragment) {
        DeepLinkManager.openDeepLink(fragment.requireContext(),
            DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.MANAGE_LINKED_DEVICES, null))
    }

    companion object {
        /** Shows the number of devices the manager loaded on its device rows. */
        fun onDevicesLoaded(context: Context, viewModel: AccountSettingsManager) {
            val count = viewModel.devices.size
            // Zero devices gets its own string rather than the plural form; for 3 devices the
            // plural resource picks its form for the quantity 3 and fills 3 into it.
            val text = if (count == 0) {
                context.getString(R.string.wp_account_settings_no_devices)
            } else {
                context.resources.getQuantityString(R.plurals.wp_account_settings_device_count, count, count)
            }
            // Every group is searched, so the text lands on each such row, whichever group holds
            // it.
            viewModel.settingGroups.forEach { group ->
                group.settings.filterIsInstance<DeviceManagementItem>().forEach { it.detailTextState.value = text }
            }
        }
    }
}
