package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.broadcast.EnablePositiveButtonReceiver
import com.brivitra.patientengagement.onboarding.broadcast.LoadingIndicatorReceiver

/** Helpers that onboarding screens share. */
object OnboardingUiHelper {

    /**
     * The onboarding screens' state: the positive button and the loading indicator of the step on
     * screen (set by local broadcasts to the step's receivers), and the flags the steps record on
     * the device.
     */
    object OnboardingFlagUtil {
        private const val PREFERENCES = "OnboardingFlags"
        private const val NOTIFICATION_PROMPT_SHOWN = "notificationPromptShown"
        private const val NOTIFICATIONS_SETUP_COMPLETE = "notificationsSetupComplete"
        private const val SECONDARY_LOGIN_IN_PROGRESS = "secondaryLoginInProgress"

        fun enablePositiveButton(context: Context) = setPositiveButtonEnabled(context, true)

        fun disablePositiveButton(context: Context) = setPositiveButtonEnabled(context, false)

        fun showOnboardingLoadingIndicator(context: Context) = setLoadingIndicatorShown(context, true)

        fun hideOnboardingLoadingIndicator(context: Context) = setLoadingIndicatorShown(context, false)

        private fun setPositiveButtonEnabled(context: Context, enabled: Boolean) {
            val intent = Intent(EnablePositiveButtonReceiver.getIntentFilter().getAction(0))
                .putExtra(EnablePositiveButtonReceiver.EXTRA_ENABLE_POSITIVE_BUTTON, enabled)
            BroadcastManager.sendLocalBroadcast(context, intent)
        }

        private fun setLoadingIndicatorShown(context: Context, shown: Boolean) {
            val intent = Intent(LoadingIndicatorReceiver.getIntentFilter().getAction(0))
                .putExtra(LoadingIndicatorReceiver.EXTRA_LOADING_INDICATOR_STATE, shown)
            BroadcastManager.sendLocalBroadcast(context, intent)
        }

        /** The notification permission prompt was shown to the user. */
        fun markNotificationPromptShown(context: Context) = setFlag(context, NOTIFICATION_PROMPT_SHOWN, true)

        /** The push notification step ended, whatever the user chose. */
        fun setNotificationsSetupComplete(context: Context) = setFlag(context, NOTIFICATIONS_SETUP_COMPLETE, true)

        /** A secondary login is being set up (the system's prompts are on screen). */
        fun setSecondaryLoginFlag(context: Context) = setFlag(context, SECONDARY_LOGIN_IN_PROGRESS, true)

        fun clearSecondaryLoginFlag(context: Context) = setFlag(context, SECONDARY_LOGIN_IN_PROGRESS, false)

        private fun setFlag(context: Context, key: String, value: Boolean) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
        }
    }
}
