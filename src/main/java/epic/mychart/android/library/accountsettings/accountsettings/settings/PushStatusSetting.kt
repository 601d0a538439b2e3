/*
 * Drives the detailed push notification toggle. buildNotificationsGroup returns the stored
 * detailed-notification setting for the session's user, and the row is offered only when push is
 * available and push notifications are enabled. Turning it on writes the setting at once, while
 * turning it off goes through a confirmation screen; afterwards the row is refreshed.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.accountsettings.accountsettings.pushnotifications.DisableDetailedPushNotificationsFragment
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.pushnotifications.PushNotificationSettings

/**
 * The toggle for detailed push notifications (what a notification is about, rather than only that
 * something new is waiting). Offered while push notifications are on; turning it off asks first.
 */
class PushStatusSetting(viewModel: AccountSettingsManager, context: Context) : StatefulSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_detailed_push_notifications_title),
    context.getString(R.string.wp_account_settings_detailed_push_notifications_description)
) {
    override fun buildNotificationsGroup(context: Context): Boolean =
        PushNotificationSettings.isDetailedNotificationsEnabled(MyChartSession.userContext)

    override fun buildAccessGroup(context: Context): Boolean =
        AccountSettingsApi.isPushAvailable() && PushNotificationSettingItem.isPushEnabled(context, viewModel)

    override fun performAction(fragment: AccountSettingsFragment, enabled: Boolean) {
        if (enabled) {
            PushNotificationSettings.setDetailedNotificationsEnabled(fragment.context, MyChartSession.userContext, true, null)
            refresh(fragment.requireContext())
        } else {
            // The setting is not written here. The row refreshes only when the confirmation screen
            // returns RESULT_OK, so a cancelled screen leaves it unrefreshed.
            fragment.launchForResult(DisableDetailedPushNotificationsFragment.createIntent(fragment.requireContext())) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    refresh(fragment.requireContext())
                }
            }
        }
    }

    /** Push notifications were turned on or off: the row follows. */
    fun onStatusChanged(fragment: AccountSettingsFragment, intent: Intent) {
        // The intent's content is not read, and a fragment without a context is skipped.
        fragment.context?.let { refresh(it) }
    }
}
