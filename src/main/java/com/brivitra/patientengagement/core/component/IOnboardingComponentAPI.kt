package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import java.time.ZonedDateTime

/**
 * APIs provided by onboarding component
 */
interface IOnboardingComponentAPI : IComponentAPI {

        //region Onboarding
        /**
         * Get the detailed push notification setup activity generator
         */
        fun getDetailedPushNotificationsSetupActivity(applicationContext: Context, userContext: UserContext): Intent

        /**
         * Get the activity generator for the pre-login EULA and Privacy Policy onboarding activity
         */
        fun getPreloginOnboardingActivityIntent(applicationContext: Context): Intent

        /**
         * Get the activity generator for the push notification creation activity.
         */
        fun getPushNotificationSetupActivityIntent(applicationContext: Context): Intent

        /**
         * Get the activity generator for the secondary login provider setup activity.
         */
        fun getSecondaryLoginSetupActivityIntent(applicationContext: Context): Intent

        /**
         * Get an intent which will start the document update activity, or null if no update is required
         */
        suspend fun getDocumentUpdateIntentIfRequired(applicationContext: Context): Intent?

        fun disablePositiveButton(context: Context)
        fun enablePositiveButton(context: Context)
        fun showOnboardingLoadingIndicator(context: Context)
        fun hideOnboardingLoadingIndicator(context: Context)
        /**
         * Gets the activity generator for the organization terms and conditions activity.
         *
         * Use *IOnAcceptOrgTermsConditionsListener* for callback.
         */
        fun getOrgTermsConditionsActivityIntent(applicationContext: Context): Intent

        /**
         * Used to dynamically update the mid-login on-boarding steps that show progress dots
         */
        fun updateMidLoginOnboardingSteps(onboardingSteps: ArrayList<OnboardingStep>)

        /**
         * @property lastPrivacyPolicyConsentInstant PrivacyPolicy for last user consent
         * Use it to show user last consent for Privacy Policy Link status
         * @property lastEulaConsentInstant Eula for last user consent
         * Use it to show user last consent for Eula Link status
         */
        var lastPrivacyPolicyConsentInstant: ZonedDateTime?
        var lastEulaConsentInstant: ZonedDateTime?

        /**
         * @property lastPrivacyPolicyUpdateInstantOverride PrivacyPolicy last update instant
         * @property lastEulaUpdateInstantOverride Eula last update instant
         */
        var lastPrivacyPolicyUpdateInstantOverride: ZonedDateTime?
        var lastEulaUpdateInstantOverride: ZonedDateTime?

        companion object {
            /**
             * Prefix for broadcast actions of the onboarding component.
             */
            const val BROADCAST_NAMESPACE = "com.brivitra.patientengagement.onboarding.broadcast."

            /**
             * Intent extra key for the mid-login progress dots.
             */
            const val EXTRA_MID_LOGIN_PROGRESS_DOTS =
                "IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"
        }
        //endregion

        //region OrgTermsConditions
        interface IOnGetOrgTermsConditionsListener {
            /**
             * Called when the request succeeded.
             *
             * @param message Returned data.
             */
            fun onSucceeded(message: String)

            /**
             * Called when the request failed.
             */
            fun onFailed()
        }

        /**
         * Listener for accepting the organization terms and conditions.
         */
        interface IOnAcceptOrgTermsConditionsListener {

            /**
             * Called when the request succeeded.
             */
            fun onSucceeded()

            /**
             * Called when the request failed.
             */
            fun onFailed()
        }
        //endregion

        //region Companion Account Deactivation
        /**
         * Listener for account deactivation results
         */
        interface IOnDeactivateAccountListener {
            fun onSucceeded()
            fun onFailed()
        }
        //endregion

        interface IOnEnableBiometricsListener {
            fun onSucceeded()
            fun onFailed()
        }

    @Composable
    fun OnboardingStepView(onboardingDetails: OnboardingDetails)
    /**
     * Overload that also receives window insets. The other overload takes only the details.
     */
    @Composable
    fun OnboardingStepView(onboardingDetails: OnboardingDetails, insetsCompat: WindowInsetsCompat)

    @Composable
    fun TwoFactorEnrollmentOptionalView(onEnrollClick: () -> Unit, onSkipClick: () -> Unit, onLearnMoreClick: () -> Unit, contact: String?, onResendClick: (() -> Unit)?)

    /**
     * Same parameters as TwoFactorEnrollmentOptionalView, so callers can switch between the
     * optional and required variants without changing arguments.
     */
    @Composable
    fun TwoFactorEnrollmentRequiredView(onEnrollClick: () -> Unit, onSkipClick: () -> Unit, onLearnMoreClick: () -> Unit, contact: String?, onResendClick: (() -> Unit)?)

    /**
     * onboardingSteps is the only var constructor property. Because it is declared in the primary
     * constructor, it takes part in equals, hashCode and copy, so changing it after the object is
     * stored in a hashed collection breaks lookups. Both isMidLoginOnboarding and
     * currentStepNumber follow the new list after a reassignment.
     */
    data class OnboardingDetails(
        val currentStep: OnboardingStep,
        var onboardingSteps: List<OnboardingStep>,
        val headerTitle: String,
        val headerTitleAccessibilityLabel: String? = null,
        val headerImageView: (@Composable (showGradient: Boolean) -> Unit)? = null,
        @DrawableRes val headerImage: Int? = null,
        val clipHeaderToBottom: Boolean = false,
        val minimalHeader: Boolean = false,
        val bodyCaption: String? = null,
        val bodyCaptionAccessibilityLabel: String? = null,
        val bodyContent: String? = null,
        val bodyContentAccessibilityLabel: String? = null,
        val bodyContentView: (@Composable () -> Unit)? = null,
        val bodyLinkAction: (() -> Unit)? = null,
        val debugContent: (@Composable () -> Unit)? = null,
        val positiveButtonText: String,
        val negativeButtonText: String? = null,
        val isPositiveButtonDisabled: Boolean = false,
        val positiveButtonAction: () -> Unit,
        val negativeButtonAction: (() -> Unit)? = null,
        val backButtonAction: (() -> Unit)? = null,
        val cancelButtonAction: (() -> Unit)? = null,
        val systemBackButtonAction: (() -> Unit)? = null,
        @DrawableRes val positiveButtonIcon: Int? = null,
        val isPositiveButtonIconAfterText: Boolean = false,
        val positiveButtonControlTypeOverride: ControlType? = null,
        val negativeButtonPriority: ButtonPriority = ButtonPriority.TERTIARY,
        val negativeButtonTone: ButtonTone = ButtonTone.NEUTRAL,
        val showProgressIndicator: Boolean
    ) {
        // Recomputed on every read from the current onboardingSteps, so reassigning that list can
        // flip this value. An empty list gives false. A new post-login step must be added to the
        // set below, or flows that contain only that step are not treated as mid-login.
        val isMidLoginOnboarding : Boolean
        get() {
            // Mid-login when the onboarding step list contains any of a set of post-login or special use cases
            return setOf(OnboardingStep.TWO_FACTOR_ENROLLMENT, OnboardingStep.REQUIRED_PASSWORD_RESET, OnboardingStep.ORG_TERMS_CONDITIONS, OnboardingStep.SECONDARY_LOGIN_SETUP, OnboardingStep.HOME_PAGE_WELCOME, OnboardingStep.SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP).intersect(onboardingSteps.toSet()).isNotEmpty()
        }

        // Zero-based position of currentStep in onboardingSteps. For example, with steps [WELCOME,
        // NOTIFICATIONS, LOCATION] and current step NOTIFICATIONS this is 1. It is -1 when
        // currentStep is absent from the list, including when the list is empty. If a step appears
        // twice, the first match wins.
        val currentStepNumber: Int
            get() {
                return onboardingSteps.indexOf(currentStep)
            }

        // Visibility is tied to whether a handler exists. Passing a backButtonAction is the only
        // way to show the back button, and there is no separate flag to hide it while keeping the
        // action.
        val showBackButton: Boolean
            get() {
                return backButtonAction != null
            }

        // Same rule as showBackButton: the cancel button appears exactly when cancelButtonAction
        // is non-null.
        val showCancelButton: Boolean
            get() {
                return cancelButtonAction != null
            }
    }

    /**
     * Entries are referenced by name in isMidLoginOnboarding. Renaming or removing
     * TWO_FACTOR_ENROLLMENT, REQUIRED_PASSWORD_RESET, ORG_TERMS_CONDITIONS, SECONDARY_LOGIN_SETUP,
     * HOME_PAGE_WELCOME or SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP changes which flows count as
     * mid-login.
     */
    enum class OnboardingStep {
        WELCOME,
        NOTIFICATIONS,
        LOCATION,
        APP_HIBERNATION,
        ORG_SELECTION,
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME,
        SELF_SUBMITTED_PUSH_NOTIFICATIONS_SETUP,
        HEALTH_CONNECT,
        BLE_PERMISSIONS,
        BLE_SCANNING,
        BLE_DEVICE_CONNECTED,
        DETAILED_PUSH_NOTIFICATION_INTRODUCTION,
        DETAILED_PUSH_NOTIFICATION_DETAILS_AND_ENABLE
    }
}
