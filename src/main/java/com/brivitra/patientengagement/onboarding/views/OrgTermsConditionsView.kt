/*
 * Shows the organization's terms-and-conditions step of onboarding in Compose, with the screen
 * driven by mutable state. The logo, the terms text and a load-failure flag are filled in after
 * setContent, and each change recomposes the screen. Accept is enabled only once terms text is
 * present. Accepting or declining ends in complete, which sends a local broadcast with the outcome
 * and finishes the activity.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import kotlinx.coroutines.launch

/**
 * The organization's terms and conditions, asked for during login: the org's logo (extra
 * "LogoURL"), the terms the library loads, and accept and decline. The choice is broadcast to the
 * login as ACTION_TERMS_AND_CONDITIONS_COMPLETE, and the screen closes.
 */
class OrgTermsConditionsView : CoreActivity() {

    /**
     * Filled from the "LogoURL" extra in onCreate and null when that extra is absent; it is
     * internal rather than private, so code in the same module holding this activity can read it.
     */
    internal val orgLogoURL: MutableState<String?> = mutableStateOf(null)
    /**
     * While null, composeContent passes no header image; once it holds a bitmap, the next
     * recomposition shows it 64 dp high.
     */
    internal val orgLogo: MutableState<ImageBitmap?> = mutableStateOf(null)
    /**
     * Null until getOrgTermsConditions succeeds, and null again after a failed accept; while null,
     * the accept button is disabled.
     */
    private val terms = mutableStateOf<String?>(null)
    /**
     * Decides the placeholder body while terms is null: the error text when true, the loading text
     * otherwise; nothing here resets it to false.
     */
    private val loadFailed = mutableStateOf(false)
    /**
     * Steps for the progress indicator; when null, composeContent falls back to a list holding
     * only this step.
     */
    private var progressDots: List<IOnboardingComponentAPI.OnboardingStep>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orgLogoURL.value = intent.getStringExtra("LogoURL")
        // The extra is fetched as a plain Serializable and cast to the step list; an absent extra
        // yields null.
        @Suppress("UNCHECKED_CAST")
        progressDots = intent.getSerializableExtraCompat(
            IOnboardingComponentAPI.EXTRA_MID_LOGIN_PROGRESS_DOTS,
            java.io.Serializable::class.java,
        ) as List<IOnboardingComponentAPI.OnboardingStep>?
        setContent { ContentLambda(this).compose() }
        // lifecycleScope cancels this coroutine when the activity is destroyed; setContent runs
        // first, so state the loader changes is redrawn.
        lifecycleScope.launch { LogoLoader(this@OrgTermsConditionsView).load() }
        // Runs after setContent, so the loading text shows until the listener answers.
        loadTerms()
    }

    private fun loadTerms() {
        val api = refApi
        // Without the component API the terms can never arrive, so the error text shows at once
        // and accept stays disabled.
        if (api == null) {
            loadFailed.value = true
            return
        }
        api.getOrgTermsConditions(false, object : IOnboardingComponentAPI.IOnGetOrgTermsConditionsListener {
            override fun onSucceeded(message: String) {
                terms.value = message
            }

            override fun onFailed() {
                loadFailed.value = true
            }
        })
    }

    @Composable
    internal fun composeContent() {
        val logo = orgLogo.value
        val text = terms.value
        // A header lambda exists only when a logo bitmap is present; its Boolean argument is
        // ignored.
        val header: (@Composable (Boolean) -> Unit)? = logo?.let { bitmap ->
            @Composable { _: Boolean -> Image(bitmap = bitmap, contentDescription = null, modifier = Modifier.height(64.dp)) }
        }
        // Example: terms null and loadFailed false gives the loading string with accept disabled;
        // once terms holds text, that text becomes the body and accept is enabled.
        OnboardingStepScreen(
            IOnboardingComponentAPI.OnboardingDetails(
                currentStep = IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS,
                onboardingSteps = progressDots ?: listOf(IOnboardingComponentAPI.OnboardingStep.ORG_TERMS_CONDITIONS),
                headerTitle = getString(R.string.wp_onboarding_org_terms_title),
                headerImageView = header,
                bodyContent = text ?: getString(if (loadFailed.value) R.string.wp_onboarding_org_terms_load_error else R.string.wp_onboarding_org_terms_loading),
                positiveButtonText = getString(R.string.wp_onboarding_org_terms_accept),
                isPositiveButtonDisabled = text == null,
                positiveButtonAction = ::accept,
                negativeButtonText = getString(R.string.wp_onboarding_org_terms_decline),
                negativeButtonAction = ::decline,
                showProgressIndicator = true,
            )
        )
    }

    /**
     * With no component API nothing happens and the screen stays open. On failure the terms are
     * cleared and loadFailed is set, so the body shows the error and accept is disabled.
     */
    private fun accept() {
        refApi?.setUserAcceptedOrgTermsConditions(object : IOnboardingComponentAPI.IOnAcceptOrgTermsConditionsListener {
            override fun onSucceeded() = complete(true)

            override fun onFailed() {
                loadFailed.value = true
                terms.value = null
            }
        })
    }

    /**
     * Declining always ends the step with false: at once when there is no component API, otherwise
     * after denyTermsConditions answers, whether it succeeded or failed.
     */
    private fun decline() {
        val api = refApi ?: return complete(false)
        api.denyTermsConditions(object : IOnboardingComponentAPI.IOnDeactivateAccountListener {
            override fun onSucceeded() = complete(false)

            override fun onFailed() = complete(false)
        })
    }

    private fun complete(accepted: Boolean) {
        // The action and extra key are literal strings, so a receiver must register for exactly
        // this action to learn the outcome.
        val intent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_TERMS_AND_CONDITIONS_COMPLETE")
        intent.putExtra("IAuthenticationComponentAPI#EXTRA_TERMS_AND_CONDITIONS_WORKFLOW_COMPLETE", accepted)
        BroadcastManager.sendLocalBroadcast(this, intent)
        // Finishing after the broadcast closes the screen only once the result has been sent.
        finish()
    }
}
