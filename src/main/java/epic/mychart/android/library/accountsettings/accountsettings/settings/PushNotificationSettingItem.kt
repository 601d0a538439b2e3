/*
 * Keeps a push notification toggle in step with two sources: the system notification permission
 * for the app and the push status stored on the device record. Turning it on goes through
 * enableNotifications. That method may request the permission or send the user to system settings
 * before buildPreviewFeaturesGroup updates the server or registers for push. Turning it off goes
 * through buildAccountManagementGroup, which uses the server on a self-submitted app and system
 * settings otherwise. awaitingSettingsReturn links buildSettingGroups to buildSignInGroup, so that
 * a later check with notifications allowed finishes registration. Outcomes show up in the
 * manager's loading state, the stored status and a local status broadcast.
 */
package epic.mychart.android.library.accountsettings.accountsettings.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI
import com.brivitra.patientengagement.core.permissions.PermissionGroup
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.AccountSettingsApi
import epic.mychart.android.library.accountsettings.Device
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsFragment
import epic.mychart.android.library.accountsettings.accountsettings.AccountSettingsManager
import epic.mychart.android.library.customactivities.MyChartActivity
import epic.mychart.android.library.customobjects.ErrorInfo
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.dialogs.AlertDialogHelper
import epic.mychart.android.library.utilities.AccountColorUtils
import epic.mychart.android.library.utilities.DeviceAuthManager
import epic.mychart.android.library.utilities.PermissionUtil
import epic.mychart.android.library.utilities.PushNotificationUtil

/**
 * A [SettingItem] representing a toggle to enable or disable push notifications
 */
class PushNotificationSettingItem(
    viewModel: AccountSettingsManager,
    context: Context
) : StatefulSettingItem(
    viewModel,
    context,
    context.getString(R.string.wp_account_settings_push_notification_title),
    context.getString(R.string.wp_account_settings_push_notification_description)
) {

    companion object {
        /**
         * Whether push notifications for this device are enabled.
         */
        fun isPushEnabled(context: Context, viewModel: AccountSettingsManager?): Boolean {
            // A manager that skips its initial load always reads as off, while a null manager does
            // not skip. Otherwise both the system permission and the device's stored push status
            // must be on, and a missing device counts as off.
            if (viewModel?.skipInitialLoad == true) return false
            val device = DeviceAuthManager.getDevice()
            return NotificationManagerCompat.from(context).areNotificationsEnabled() &&
                (device != null && PushNotificationUtil.isPushEnabled(device))
        }

    }

    // True if this is waiting on the user enabling the notifications setting to proceed.
    private var awaitingSettingsReturn = false

    init {
        toggleState.value = isPushEnabled(context, viewModel)
        // On a self-submitted app the item starts busy and not in use; otherwise it starts idle
        // and in use. inUseState reads isBusy, so this order is required.
        isBusy.value = MyChartManager.isSelfSubmittedApp()
        inUseState.value = !isBusy.value
    }

    override fun performAction(fragment: AccountSettingsFragment, isChecked: Boolean) {
        // Acts only when the requested state differs from the current one: checked while off
        // enables, and unchecked while on disables. If the states already match, for example
        // checked while isPushEnabled is true, nothing changes, but the home feed is still
        // invalidated.
        if (isChecked && !buildNotificationsGroup(fragment.requireContext())) {
            // We need to turn notifications back on.
            enableNotifications(fragment)
        } else if (!isChecked && buildNotificationsGroup(fragment.requireContext())) {
            // The user just disabled notifications for MyChart.
            buildAccountManagementGroup(fragment.requireContext())
        }

        // Tell the home page that its feed is out of date
        ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI::class.java)
            ?.notifyFeedInvalidated(fragment.requireContext())

    }

    /**
     * Availability comes only from AccountSettingsApi.isPushAvailable; the context is not used.
     */
    override fun buildAccessGroup(context: Context) =
        AccountSettingsApi.isPushAvailable()

    override fun buildNotificationsGroup(context: Context) =
        isPushEnabled(context, viewModel)

    /**
     * Checks for notifications access on the device
     */
    private fun enableNotifications(fragment: AccountSettingsFragment) {
        // When the system already allows notifications, this goes straight to the device and
        // server step.
        if (NotificationManagerCompat.from(fragment.requireContext()).areNotificationsEnabled()) {
            buildPreviewFeaturesGroup(fragment.requireContext())
        } else {
            // We need to turn notifications back on.
            if (PermissionGroup.NOTIFICATION.permissions.isEmpty()) {
                // With no runtime permission to ask for, the only route is the app's notification
                // settings page.
                buildSettingGroups(fragment.context)
            } else {
                // The cast yields null when the host activity is not a MyChartActivity.
                val activity = fragment.activity as? MyChartActivity
                PermissionUtil.requestPermission(
                    activity,
                    PermissionGroup.NOTIFICATION,
                    object : PermissionUtil.PermissionResultListener {
                        override fun onPermissionDenied() {
                            // Denied, blocked and dismissed all fall back to the settings page,
                            // which also arms awaitingSettingsReturn when push is off.
                            buildSettingGroups(fragment.context)
                        }

                        override fun onPermissionBlocked() {
                            buildSettingGroups(fragment.context)
                        }

                        override fun onPermissionDismissed() {
                            buildSettingGroups(fragment.context)
                        }

                        override fun onPermissionGranted() {
                            // Re-enters this method so the system check runs again and, if it now
                            // passes, proceeds to enabling.
                            enableNotifications(fragment)
                        }
                    })
            }
        }
    }


    /**
     * Turns push notifications off, through the server on a self-submitted app or else through the device's settings.
     */
    private fun buildAccountManagementGroup(context: Context) {
        if(MyChartManager.isSelfSubmittedApp()) {
            buildPreferencesGroup(context)
        } else {

            // From API level 30 (Build.VERSION_CODES.R) the user first confirms in a dialog; on
            // older versions the settings page opens at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                initializeSettings(context)
            } else {
                buildSettingGroups(context)
            }
        }
    }

    /**
     * Turns push notifications off for this device on a self-submitted app.
     */
    private fun buildPreferencesGroup(context: Context) {
        // Repeats the self-submitted check, so on any other app this does nothing.
        if(MyChartManager.isSelfSubmittedApp()){
            // Disable push notifications on the device.
            val device = DeviceAuthManager.getDevice()
            // If the stored status is already OFF, no request is sent.
            if (device.pnStatus != Device.PnStatus.OFF) {
                // OFF is stored before the request. onError restores ON, onDenied reloads the
                // device list and broadcasts false, and onSuccess stores OFF again.
                DeviceAuthManager.setPnStatus(Device.PnStatus.OFF)
                viewModel.startLoading()
                AccountSettingsApi.updatePushStatus(device, false, object : AccountSettingsApi.AccountSettingsCallback {
                    override fun onSuccess() {
                        viewModel.stopLoading()
                        DeviceAuthManager.setPnStatus(Device.PnStatus.OFF)
                        AccountColorUtils.notifyStatusChanged(context)
                    }

                    override fun onDenied() {
                        viewModel.loadDevices(context)
                        viewModel.stopLoading()
                        sendStatusBroadcast(context, false)
                    }

                    override fun onError(info: ErrorInfo) {
                        viewModel.stopLoading()
                        DeviceAuthManager.setPnStatus(Device.PnStatus.ON)
                        AccountColorUtils.notifyStatusChanged(context)
                    }
                })
            }
        }
    }

    /**
     * Turns push notifications on for this device.
     */
    private fun buildPreviewFeaturesGroup(context: Context) {
        // Enable push notifications on the device.
        val device = DeviceAuthManager.getDevice()
        // If the device already reports push as enabled, only a true status broadcast is sent.
        if (device != null && PushNotificationUtil.isPushEnabled(device)) {
            sendStatusBroadcast(context, true)
        } else {
            // ON is stored and loading starts before any request; the server callbacks below, or
            // clearDeviceState after registration, stop the loading.
            DeviceAuthManager.setPnStatus(Device.PnStatus.ON)
            viewModel.startLoading()
            val token = device.pushToken
            val key = device.pushKey
            // The push status is only updated directly when both a token and a key are present.
            if (!token.isNullOrEmpty() && !key.isNullOrEmpty()) {
                // On error the stored device is reset instead of having its status set back. On
                // denial the device list is reloaded from the server.
                AccountSettingsApi.updatePushStatus(device, true, object : AccountSettingsApi.AccountSettingsCallback {
                    override fun onSuccess() {
                        viewModel.stopLoading()
                        DeviceAuthManager.setPnStatus(Device.PnStatus.ON)
                        AccountColorUtils.notifyStatusChanged(context)
                    }

                    override fun onDenied() {
                        viewModel.loadDevices(context)
                        viewModel.stopLoading()
                        sendStatusBroadcast(context, true)
                    }

                    override fun onError(info: ErrorInfo) {
                        viewModel.stopLoading()
                        DeviceAuthManager.resetDevice()
                        AccountColorUtils.notifyStatusChanged(context)
                    }
                })
            } else {
                // Run the normal enable process.
                AccountSettingsApi.registerForPushNotifications(context, false) { clearDeviceState() }
            }
        }
    }

    private fun initializeSettings(context: Context) {
        // Only the positive button leads anywhere, by opening the settings page. Cancel and
        // dismiss leave the stored status untouched.
        AlertDialogHelper.showDialog(
            context,
            "",  // No title
            context.getString(R.string.wp_pn_turn_off_message, context.getString(R.string.app_name)),
            context.getString(R.string.wp_pn_go_to_settings_button),
            context.getString(R.string.wp_generic_cancel),
            object : AlertDialogHelper.AlertDialogListener {
                override fun onPositiveClick(dialog: DialogInterface, which: Int) {
                    buildSettingGroups(context)
                }

                override fun onNegativeClick(dialog: DialogInterface, which: Int) = Unit

                override fun onDismiss(dialog: DialogInterface) = Unit
            })
    }

    fun buildSignInGroup(context: Context) {
        // Refreshes the item first. Then, if a trip to the settings page is pending and the system
        // now allows notifications, it clears the flag and registers for push. If notifications
        // are still off the flag stays set, so a later call can finish the registration.
        refresh(context)

        if (awaitingSettingsReturn) {
            // Check that the settings for this app have changed to being enabled
            if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                awaitingSettingsReturn = false
                AccountSettingsApi.registerForPushNotifications(context, false) { DeviceAuthManager.resetDevice() }
            }
        }
    }

    /**
     * Stops loading and resets the stored device.
     */
    private fun clearDeviceState() {
        // Passed as the completion callback for registration started from
        // buildPreviewFeaturesGroup, ending the loading begun there.
        viewModel.stopLoading()
        DeviceAuthManager.resetDevice()
    }


    /**
     * Opens the application's notification setting page in the device's settings.
     */
    fun buildSettingGroups(context: Context?) {
        // A null context, which fragment.context can supply, makes this a no-op and leaves the
        // flag unchanged.
        if (context == null) {
            return
        }
        // Wait for the user to enable notifications if they are currently off
        if (!buildNotificationsGroup(context)) {
            // The flag is armed only when push currently reads as off, so opening settings to turn
            // notifications off does not trigger a registration later.
            awaitingSettingsReturn = true
        }
        // This action string is the value of Settings.ACTION_APP_NOTIFICATION_SETTINGS.
        // FLAG_ACTIVITY_NEW_TASK allows starting it from a non-Activity context, and
        // EXTRA_APP_PACKAGE selects this app's page.
        val intent = Intent("android.settings.APP_NOTIFICATION_SETTINGS")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        context.startActivity(intent)
    }

    fun onRegistrationResult(context: Context, intent: Intent) {
        // A missing extra reads as false, so it is handled as a failed registration.
        val result = intent.getBooleanExtra(
            "RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT",
            false
        )
        // A failed registration on a self submitted app toggles the device pn status off
        if (!result && MyChartManager.isSelfSubmittedApp()) {
            DeviceAuthManager.setPnStatus(Device.PnStatus.OFF)
        }
        // The device list is reloaded and loading stops on both outcomes; then the result is
        // broadcast as received.
        viewModel.loadDevices(context)
        viewModel.stopLoading()

        sendStatusBroadcast(context, result)
    }

    /**
     * Sends a local broadcast notifying any receivers that push notification status has changed with the specified [status]
     */
    private fun sendStatusBroadcast(context: Context, status: Boolean) {
        // Receivers read the new status as a boolean under the result extra key on this action.
        val statusIntent =
            Intent("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED")
        statusIntent.putExtra("epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED_RESULT", status)
        BroadcastManager.sendLocalBroadcast(context, statusIntent)
    }

}
