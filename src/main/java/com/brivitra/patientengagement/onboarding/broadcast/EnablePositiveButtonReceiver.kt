package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

/**
 * Receiver for enabling the positive button.
 *
 * @constructor creates an `EnablePositiveButtonReceiver` with the button's enabled state
 * that it controls
 */
internal class EnablePositiveButtonReceiver(private val enablePositiveButton: MutableState<Boolean>) : BroadcastReceiver() {
    /**
     * Called when a broadcast is received
     *
     * @param context the context in which the receiver is running
     * @param intent the received intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra both give false, so a broadcast without the extra
        // disables the button.
        enablePositiveButton.value = intent?.getBooleanExtra(EXTRA_ENABLE_POSITIVE_BUTTON, false) == true
    }

    /**
     * Senders match on the action string and must set EXTRA_ENABLE_POSITIVE_BUTTON, which is why
     * only the extra key is public.
     */
    companion object {
        private const val ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON = "com.brivitra.patientengagement.onboarding.broadcast.OnboardingEnablePositiveButtonBroadcastReceiver#ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON"
        const val EXTRA_ENABLE_POSITIVE_BUTTON = "OnboardingEnablePositiveButtonBroadcastReceiver#EXTRA_ENABLE_POSITIVE_BUTTON"

        /**
         * Gets the intent filter for enabling the positive button
         *
         * @return a new `IntentFilter` based on the [ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON]
         */
        fun getIntentFilter(): IntentFilter {
            return intentFilterOf(ACTION_ENABLE_ONBOARDING_POSITIVE_BUTTON)
        }
    }
}
