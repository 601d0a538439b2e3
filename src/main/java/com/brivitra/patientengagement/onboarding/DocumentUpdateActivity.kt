/*
 * Shows a screen asking the user to accept one or two documents, chosen by a mode carried in the
 * launching intent. newIntent stores the mode under EXTRA_MODE, and onCreate reads it back with
 * readMode. If a mode is found, onCreate builds a DocumentsState with a DocumentItem for each
 * selected document, pairing its URI with an acceptance callback. It passes that state to
 * OnboardingWelcomeContent, and accepting sets RESULT_OK and finishes.
 */
package com.brivitra.patientengagement.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.general.CoreActivity
import com.brivitra.patientengagement.onboarding.repository.EulaAcceptanceStore
import com.brivitra.patientengagement.onboarding.repository.PrivacyPolicyDocumentRepository
import com.brivitra.patientengagement.onboarding.service.EulaPromptHelper
import com.brivitra.patientengagement.onboarding.service.EpicSubmittedAppPrompt
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeContent
import com.brivitra.patientengagement.onboarding.ui.OnboardingWelcomeViewModel

/**
 * Screen that asks the user to accept an updated EULA, privacy policy, or both,
 * depending on the [DocumentUpdateMode] passed in the launching intent.
 */
class DocumentUpdateActivity : CoreActivity() {

    enum class DocumentUpdateMode {
        Eula,
        PrivacyPolicy,
        Both;

        /**
         * Both counts as Eula and as PrivacyPolicy, so Both yields two document items.
         */
        val isEula: Boolean get() = this == Eula || this == Both
        val isPrivacyPolicy: Boolean get() = this == PrivacyPolicy || this == Both
    }

    /**
     * A null result makes onCreate finish without showing any content.
     */
    private fun readMode(): DocumentUpdateMode? =
        intent.getSerializableExtraCompat(EXTRA_MODE, DocumentUpdateMode::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = readMode()
        // With no mode there is nothing to show, so the activity closes before setContent runs.
        if (mode == null) {
            finish()
            return
        }
        setContent {
            val documents = OnboardingWelcomeViewModel.Documents.DocumentsState(
                eula = if (mode.isEula) {
                    OnboardingWelcomeViewModel.DocumentItem(
                        uri = EulaAcceptanceStore.getUri(),
                        onAcceptance = EulaPromptHelper::recordCurrentTime,
                    )
                } else {
                    // A null item leaves the EULA out of the documents shown.
                    null
                },
                privacyPolicy = if (mode.isPrivacyPolicy) {
                    OnboardingWelcomeViewModel.DocumentItem(
                        uri = PrivacyPolicyDocumentRepository.getUri(),
                        onAcceptance = EpicSubmittedAppPrompt::recordEulaAcceptance,
                    )
                } else {
                    null
                },
            )
            OnboardingWelcomeContent(
                documents = documents,
                onAccept = {
                    setResult(Activity.RESULT_OK)
                    finish()
                },
            )
        }
    }

    companion object {
        private const val EXTRA_MODE = "mode"

        /**
         * Enums are Serializable, so the mode goes in as a Serializable extra that readMode reads
         * back under the same key.
         */
        fun newIntent(context: Context, mode: DocumentUpdateMode): Intent =
            Intent(context, DocumentUpdateActivity::class.java).apply {
                putExtra(EXTRA_MODE, mode)
            }
    }
}
