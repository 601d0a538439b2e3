package com.brivitra.patientengagement.onboarding.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.runtime.MutableState
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf

/**
 * Receiver for showing and hiding the loading indicator.
 *
 * @constructor creates a `LoadingIndicatorReceiver` with the loading indicator
 * visibility that it controls
 */
internal class LoadingIndicatorReceiver(private val showLoadingIcon: MutableState<Boolean>) : BroadcastReceiver() {
    /**
     * Called when a broadcast is received
     *
     * @param context the context in which the receiver is running
     * @param intent the received intent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or a missing extra both give false, so any broadcast without the extra
        // hides the indicator.
        showLoadingIcon.value = intent?.getBooleanExtra(EXTRA_LOADING_INDICATOR_STATE, false) == true
    }

    /**
     * Senders match on the action string and must set EXTRA_LOADING_INDICATOR_STATE, which is why
     * only the extra key is public.
     */
    companion object {
        private const val ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR = "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"
        const val EXTRA_LOADING_INDICATOR_STATE = "OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE"

        /**
         * Gets the intent filter for showing and hiding the loading indicator
         *
         * @return a new `IntentFilter` based on the [ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR]
         */
        fun getIntentFilter(): IntentFilter {
            return intentFilterOf(ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
        }
    }
}
