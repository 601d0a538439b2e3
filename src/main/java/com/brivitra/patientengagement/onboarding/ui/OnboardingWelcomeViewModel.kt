package com.brivitra.patientengagement.onboarding.ui

import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

/**
 * State of the welcome screen that asks for the legal documents: which of its screens shows
 * ([OnboardingWelcomeScreen], [EulaScreen] or [PrivacyPolicyScreen]) and the acceptance of the
 * documents it holds.
 */
class OnboardingWelcomeViewModel : ViewModel() {

    /** A document to accept: where it is read and what records its acceptance. */
    data class DocumentItem(val uri: Uri?, val onAcceptance: () -> Unit)

    /** The documents the screen asks for. */
    sealed interface Documents {
        /** The EULA, the privacy policy or both; a null one is not asked for. */
        data class DocumentsState(val eula: DocumentItem?, val privacyPolicy: DocumentItem?) : Documents
    }

    /** The screen on show. */
    var route: Any by mutableStateOf(OnboardingWelcomeScreen)
        private set

    fun showEula() {
        route = EulaScreen
    }

    fun showPrivacyPolicy() {
        route = PrivacyPolicyScreen
    }

    fun showWelcome() {
        route = OnboardingWelcomeScreen
    }

    /** Records the acceptance of every document asked for. */
    fun accept(documents: Documents.DocumentsState) {
        documents.eula?.onAcceptance?.invoke()
        documents.privacyPolicy?.onAcceptance?.invoke()
    }
}
