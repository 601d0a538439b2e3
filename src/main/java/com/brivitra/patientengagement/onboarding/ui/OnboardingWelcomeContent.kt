/*
 * Draws one of three views, chosen by the view model's route: a document page for the EULA, one
 * for the privacy policy, or the list with the accept button. The links and the document pages
 * only change the route, so going back redraws the list. Accepting runs the view model's recording
 * first and the caller's onAccept second.
 */
package com.brivitra.patientengagement.onboarding.ui

import android.net.Uri
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.onboarding.R

/**
 * Asks the user to accept the given documents: a list of links to read each one and one accept
 * button. A tapped link opens the document on its own screen; back returns to the list.
 */
@Composable
fun OnboardingWelcomeContent(
    documents: OnboardingWelcomeViewModel.Documents.DocumentsState,
    onAccept: () -> Unit,
    viewModel: OnboardingWelcomeViewModel = viewModel(),
) {
    // Any route other than the two document screens, including the starting one, shows the list.
    when (viewModel.route) {
        EulaScreen -> DocumentScreen(documents.eula?.uri, viewModel::showWelcome)
        PrivacyPolicyScreen -> DocumentScreen(documents.privacyPolicy?.uri, viewModel::showWelcome)
        else -> Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            OnboardingWelcomeContentContainer(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.wp_onboarding_document_update_title), fontSize = 22.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.wp_onboarding_document_update_content))
                // A document left null in the state gets no link, so only the documents asked for
                // can be opened.
                if (documents.eula != null) {
                    DocumentLink(stringResource(R.string.wp_onboarding_document_eula), viewModel::showEula)
                }
                if (documents.privacyPolicy != null) {
                    DocumentLink(stringResource(R.string.wp_onboarding_document_privacy_policy), viewModel::showPrivacyPolicy)
                }
            }
            // Acceptances are recorded before onAccept runs, so they are already stored when the
            // caller acts, for example when PreLoginOnboardingActivity finishes there.
            CoreButton(
                onClick = {
                    viewModel.accept(documents)
                    onAccept()
                },
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.wp_onboarding_document_accept),
            )
        }
    }
}

@Composable
private fun DocumentLink(title: String, onClick: () -> Unit) {
    Text(
        text = title,
        color = Color(0xFF0B5CAD),
        textDecoration = TextDecoration.Underline,
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/** One document, read in a web view. */
@Composable
private fun DocumentScreen(uri: Uri?, onBack: () -> Unit) {
    // Catches system back so that it returns to the list instead of leaving the screen.
    BackHandler(onBack = onBack)
    Column(modifier = Modifier.fillMaxSize()) {
        Text(
            text = stringResource(R.string.wp_onboarding_document_back),
            modifier = Modifier.clickable(onClick = onBack).padding(16.dp),
        )
        // The factory runs once per web view, so the page loads only when the view is created; a
        // null address leaves the view blank.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { context -> WebView(context).apply { uri?.let { loadUrl(it.toString()) } } },
        )
    }
}
