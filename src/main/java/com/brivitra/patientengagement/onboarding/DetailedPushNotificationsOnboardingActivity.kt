/*
 * Runs a two-step onboarding screen in Compose on top of OnboardingStepScreen. The current step
 * lives in a Compose state field, and each change recomposes the content, which picks the caption,
 * body, button text and back action for that step. The positive button moves from the introduction
 * to the second step and, on that step, calls enable, which saves the setting through the
 * reference API and finishes only on success. Callers start the activity through createIntent,
 * which puts the user context into the intent.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.IntentCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.OnboardingStep
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.pushnotifications.IEnableDetailedPushCallback
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.onboarding.views.OnboardingStepScreen

/**
 * Sets up detailed push notifications in two steps: what they are, then what they show and the
 * choice to turn them on. Turning them on saves the setting for the user and ends with RESULT_OK;
 * "not now" ends the screen without a change.
 */
class DetailedPushNotificationsOnboardingActivity : CoreActivity() {

    /**
     * Kept only in this activity instance, so a recreated activity starts again at the
     * introduction.
     */
    private val step = mutableStateOf(OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION)
    /**
     * Two entries, so OnboardingStepScreen shows progress dots, which need more than one step.
     */
    private val steps = listOf(OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION, OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is missing; it is passed on to the save call as is.
        val userContext = IntentCompat.getParcelableExtra(intent, EXTRA_USER_CONTEXT, UserContext::class.java)
        setContent {
            // Read inside setContent, so every step change recomposes with the matching texts and
            // actions.
            val introduction = step.value == OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION
            OnboardingStepScreen(
                IOnboardingComponentAPI.OnboardingDetails(
                    currentStep = step.value,
                    onboardingSteps = steps,
                    headerTitle = getString(R.string.wp_onboarding_notifications),
                    headerImage = R.drawable.phone_with_bell,
                    bodyCaption = getString(if (introduction) R.string.wp_onboarding_detailed_push_intro_title else R.string.wp_onboarding_detailed_push_details_title),
                    bodyContent = getString(if (introduction) R.string.wp_onboarding_detailed_push_intro_content else R.string.wp_onboarding_detailed_push_details_content),
                    positiveButtonText = getString(if (introduction) R.string.wp_core_generic_continue else R.string.wp_onboarding_detailed_push_enable),
                    positiveButtonAction = {
                        if (introduction) step.value = OnboardingStep.DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE else enable(userContext)
                    },
                    negativeButtonText = getString(R.string.wp_onboarding_skip_button),
                    negativeButtonAction = { finish() },
                    backButtonAction = if (introduction) null else ({ step.value = OnboardingStep.DETAILED_PUSH_NOTIFICATION_INTRODUCTION }),
                    showProgressIndicator = true,
                )
            )
        }
    }

    private fun enable(userContext: UserContext?) {
        // Without a reference API the screen just closes and leaves the result unset.
        val api = refApi ?: return finish()
        api.saveDetailedPushNotifications(this, userContext, true, object : IEnableDetailedPushCallback {
            override fun onSuccess() {
                setResult(Activity.RESULT_OK)
                finish()
            }

            // The screen stays open on failure, so the user can tap the button again or choose not
            // now.
            override fun onFailure() {
                Toast.makeText(this@DetailedPushNotificationsOnboardingActivity, R.string.wp_onboarding_detailed_push_error, Toast.LENGTH_LONG).show()
            }
        })
    }

    companion object {
        private const val EXTRA_USER_CONTEXT = "DetailedPushNotificationsOnboardingActivity#userContext"

        /**
         * The only place the extra key is written; onCreate reads the same key.
         */
        fun createIntent(context: Context, userContext: UserContext): Intent =
            Intent(context, DetailedPushNotificationsOnboardingActivity::class.java).putExtra(EXTRA_USER_CONTEXT, userContext)
    }
}
