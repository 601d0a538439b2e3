/*
 * Shows the welcome content with the EULA and the privacy policy as its two documents. Each
 * document item pairs its address with the callback that records its acceptance. The content runs
 * both callbacks before it calls onAccept, which then marks the EULA accepted and closes the
 * screen with RESULT_OK.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity
import android.os.Bundle
import androidx.activity.compose.setContent
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.onboarding.repository.EulaAcceptanceStore
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyDocumentRepository
import com.brivitra.patientengagement.onboarding.service.EpicSubmittedAppPrompt
import com.brivitra.patientengagement.onboarding.service.EulaPromptHelper
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeContent
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel

/**
 * Onboarding before the first login: the user reads and accepts the EULA and the privacy policy.
 * Accepting records both consents, marks the EULA accepted and ends with RESULT_OK.
 */
class PreLoginOnboardingActivity : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OnboardingWelcomeContent(
                documents = OnboardingWelcomeViewModel.Documents.DocumentsState(
                    eula = OnboardingWelcomeViewModel.DocumentItem(EulaAcceptanceStore.getUri(), EulaPromptHelper::recordCurrentTime),
                    privacyPolicy = OnboardingWelcomeViewModel.DocumentItem(
                        PrivacyPolicyDocumentRepository.getUri(),
                        EpicSubmittedAppPrompt::recordEulaAcceptance,
                    ),
                ),
                onAccept = {
                    refApi?.setEulaAccepted()
                    setResult(Activity.RESULT_OK)
                    finish()
                },
            )
        }
    }
}
