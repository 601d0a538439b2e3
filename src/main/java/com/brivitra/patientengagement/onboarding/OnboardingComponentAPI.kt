/*
 * Exposes the onboarding feature to the rest of the app through IOnboardingComponentAPI. It builds
 * the intents that open onboarding screens, reports whether the EULA or privacy policy needs
 * re-consent, passes consent timestamps through to the two document stores, and renders the
 * onboarding step screens in Compose. The only state kept here is the list of mid-login onboarding
 * steps. That list is attached to three of the setup intents and fills the progress steps of
 * mid-login composables, so updateMidLoginOnboardingSteps should run before those intents are
 * built or those views are composed.
 */
package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.UserContext
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.onboarding.repository.EulaAcceptanceStore
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyDocumentRepository
import com.brivitra.patientengagement.onboarding.service.EulaPromptHelper
import com.brivitra.patientengagement.onboarding.service.EpicSubmittedAppPrompt
import com.brivitra.patientengagement.onboarding.util.OnboardingUiHelper
import com.brivitra.patientengagement.onboarding.views.OnboardingLinkButtonView
import com.brivitra.patientengagement.onboarding.views.OnboardingStepScreen
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.PushNotificationSetUpView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import java.time.ZonedDateTime
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class OnboardingComponentAPI : IOnboardingComponentAPI {
    /**
     * Starts empty and is replaced as a whole by updateMidLoginOnboardingSteps; until then every
     * intent and view that reads it gets an empty step list.
     */
    private var midLoginOnboardingSteps: ArrayList<IOnboardingComponentAPI.OnboardingStep> = ArrayList()

    /**
     * The positive and negative button and loading indicator calls here only forward the context
     * to OnboardingUiHelper.OnboardingFlagUtil.
     */
    override fun disablePositiveButton(context: Context) {
        OnboardingUiHelper.OnboardingFlagUtil.disablePositiveButton(context)
    }

    override fun enablePositiveButton(context: Context) {
        OnboardingUiHelper.OnboardingFlagUtil.enablePositiveButton(context)
    }

    override fun getDetailedPushNotificationsSetupActivity(
        context: Context,
        userContext: UserContext,
    ): Intent = DetailedPushNotificationsOnboardingActivity.createIntent(context, userContext)

    /**
     * Returns null when no document prompt is due; otherwise returns a DocumentUpdateActivity
     * intent whose mode depends on which of the two checks below returned true.
     */
    override suspend fun getDocumentUpdateIntentIfRequired(context: Context): Intent? = coroutineScope {
        val applicationApi = getApplicationApi()

        // A null application API counts as not self-submitted, so the checks continue.
        if (applicationApi?.isSelfSubmittedApp() == true) {
            return@coroutineScope null
        }

        // Do not prompt for updates until we've been through the first pass of onboarding
        getRefApi()?.let { refApi ->
            if (!refApi.hasUserViewedPreLoginOnboarding(context)) {
                // When getRefApi() returns null this gate is skipped and the document checks still
                // run.
                return@coroutineScope null
            }
        }
        
        // Both checks start before either is awaited, so their waits overlap; because they are
        // children of coroutineScope, a failure in one cancels the other and is rethrown to the
        // caller.
        val eulaRequiredDeferred = async { EulaPromptHelper.shouldRepromptEula() }
        val privacyPolicyRequiredDeferred = async { EpicSubmittedAppPrompt.isEulaRequired() }

        // Mapping, first check then second: true/true gives Both, true/false gives Eula,
        // false/true gives PrivacyPolicy, and false/false gives null.
        if (eulaRequiredDeferred.await()) {
            if (privacyPolicyRequiredDeferred.await()) {
                return@coroutineScope DocumentUpdateActivity.newIntent(
                    context,
                    DocumentUpdateActivity.DocumentUpdateMode.Both
                )
            } else {
                return@coroutineScope DocumentUpdateActivity.newIntent(
                    context,
                    DocumentUpdateActivity.DocumentUpdateMode.Eula
                )
            }
        } else {
            if (privacyPolicyRequiredDeferred.await()) {
                return@coroutineScope DocumentUpdateActivity.newIntent(
                    context,
                    DocumentUpdateActivity.DocumentUpdateMode.PrivacyPolicy
                )
            } else {
                return@coroutineScope null
            }
        }
    }

    /**
     * These four properties keep no value here; each get and set goes straight to the shared
     * EulaAcceptanceStore or PrivacyPolicyDocumentRepository.
     */
    override var lastEulaConsentInstant: ZonedDateTime?
        get() = EulaAcceptanceStore.lastConsentInstant
        set(value) {
            EulaAcceptanceStore.lastConsentInstant = value
        }

    override var lastEulaUpdateInstantOverride: ZonedDateTime?
        get() = EulaAcceptanceStore.lastUpdateInstantOverride
        set(value) {
            EulaAcceptanceStore.lastUpdateInstantOverride = value
        }

    override var lastPrivacyPolicyConsentInstant: ZonedDateTime?
        get() = PrivacyPolicyDocumentRepository.lastConsentInstant
        set(value) {
            PrivacyPolicyDocumentRepository.lastConsentInstant = value
        }

    override var lastPrivacyPolicyUpdateInstantOverride: ZonedDateTime?
        get() = PrivacyPolicyDocumentRepository.lastUpdateInstantOverride
        set(value) {
            PrivacyPolicyDocumentRepository.lastUpdateInstantOverride = value
        }

    /**
     * The same extra key is used by the three mid-login setup intents, and each carries
     * midLoginOnboardingSteps as it is when the intent is built.
     */
    override fun getOrgTermsConditionsActivityIntent(context: Context): Intent =
        Intent(context, OrgTermsConditionsView::class.java).apply {
            putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", midLoginOnboardingSteps)
        }

    /**
     * Unlike the mid-login intents, this one carries no progress steps extra.
     */
    override fun getPreloginOnboardingActivityIntent(context: Context): Intent {
        return Intent(context, PreLoginOnboardingActivity::class.java)
    }

    override fun getPushNotificationSetupActivityIntent(context: Context): Intent {
        val intent = Intent(context, PushNotificationSetUpView::class.java)
        intent.putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", midLoginOnboardingSteps)
        return intent
    }

    override fun getSecondaryLoginSetupActivityIntent(context: Context): Intent {
        val intent = Intent(context, SecondaryLoginSetupView::class.java)
        intent.putExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", midLoginOnboardingSteps)
        return intent
    }

    override fun hideOnboardingLoadingIndicator(context: Context) {
        OnboardingUiHelper.OnboardingFlagUtil.hideOnboardingLoadingIndicator(context)
    }

    override fun showOnboardingLoadingIndicator(context: Context) {
        OnboardingUiHelper.OnboardingFlagUtil.showOnboardingLoadingIndicator(context)
    }

    /**
     * Only intents built and views composed after this call see the new list.
     */
    override fun updateMidLoginOnboardingSteps(steps: ArrayList<IOnboardingComponentAPI.OnboardingStep>) {
        midLoginOnboardingSteps = steps
    }

    /**
     * This overload passes details through unchanged, so its steps are not replaced with
     * midLoginOnboardingSteps even for mid-login onboarding.
     */
    @Composable
    override fun OnboardingStepView(details: IOnboardingComponentAPI.OnboardingDetails) =
        OnboardingStepScreen(details)

    @Composable
    override fun OnboardingStepView(details: IOnboardingComponentAPI.OnboardingDetails, compat: WindowInsetsCompat) {
        // Writes into the caller's details object, so the change stays visible to the caller after
        // composition.
        if (details.isMidLoginOnboarding) {
            details.onboardingSteps = midLoginOnboardingSteps
        }
        OnboardingStepScreen(details, compat)
    }

    /**
     * Optional two-factor step: the negative button reads as skip and keeps the screen's default
     * priority.
     */
    @Composable
    override fun TwoFactorEnrollmentOptionalView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        debugLinkText: String?,
        debugLinkAction: (() -> Unit)?,
    ) {
        val context = LocalContext.current
        OnboardingStepScreen(
            IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.TWO_FACTOR_ENROLLMENT,
                onboardingSteps = midLoginOnboardingSteps,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                debugContent = getDebugContent(debugLinkText, debugLinkAction),
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                positiveButtonAction = positiveAction,
                negativeButtonAction = negativeAction,
                showProgressIndicator = true,
            )
        )
    }

    /**
     * Same screen as the optional view except for the negative button text and its SECONDARY
     * priority.
     */
    @Composable
    override fun TwoFactorEnrollmentRequiredView(
        linkAction: () -> Unit,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit,
        debugLinkText: String?,
        debugLinkAction: (() -> Unit)?,
    ) {
        val context = LocalContext.current
        OnboardingStepScreen(
            IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.TWO_FACTOR_ENROLLMENT,
                onboardingSteps = midLoginOnboardingSteps,
                headerTitle = context.getString(R.string.wp_onboarding_two_factor),
                headerImage = R.drawable.computer_and_phone_with_lock,
                bodyCaption = context.getString(R.string.wp_onboarding_two_factor_title),
                bodyContent = context.getString(R.string.wp_onboarding_two_factor_content),
                bodyLinkAction = linkAction,
                debugContent = getDebugContent(debugLinkText, debugLinkAction),
                positiveButtonText = context.getString(R.string.wp_onboarding_two_factor_positive_button),
                negativeButtonText = context.getString(R.string.wp_onboarding_two_factor_negative_button),
                positiveButtonAction = positiveAction,
                negativeButtonAction = negativeAction,
                negativeButtonPriority = ButtonPriority.SECONDARY,
                showProgressIndicator = true,
            )
        )
    }

    /**
     * Returns null unless both the text and the action are given; with one missing,
     * OnboardingStepScreen gets no debug content.
     */
    private fun getDebugContent(debugText: String?, debugLinkAction: (() -> Unit)?): (@Composable () -> Unit)? {
        if (debugText == null || debugLinkAction == null) {
            return null
        }

        return {
            OnboardingLinkButtonView(
                buttonText = debugText,
                action = debugLinkAction,
                customizer = { context, button ->
                    button.applyBrandedTone(context)
                }
            )
        }
    }
}

/**
 * When no theme exists for the current organization, the button keeps its existing tone and color.
 */
private fun CoreButton.applyBrandedTone(context: Context) {
    ContextProvider.getThemeForCurrentOrganization()?.let { theme ->
        tone = ButtonTone.CUSTOM
        // The CUSTOM tone is set alongside this override color, taken from the organization's
        // NEGATIVE_TEXT_COLOR.
        toneColorOverride =
            theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR)
    }
}
