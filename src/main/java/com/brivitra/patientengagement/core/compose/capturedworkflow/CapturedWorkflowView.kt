/*
 * Lays out one step of a captured workflow as a column that fills the screen, with its content
 * kept clear of the system bars and display cutout plus a 16dp margin. A top row holds the
 * optional back button, progress dots and close button. Below it come the notice, the graphic in
 * the leftover height, the title and the primary button. The second overload wraps the first to
 * give the pane an accessibility title, and ProgressDots draws one dot per step.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.icon.CoreBackIconButton
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider

/**
 * A full-screen step of a captured workflow: back and close buttons, progress dots, notice, graphic,
 * text and buttons, kept clear of the system bars by [safeAreaInsets].
 *
 * @param shouldShowBackground fill the screen with the theme's background colour
 */
@Composable
fun CapturedWorkflowView(
    captureWorkflowDetails: CapturedWorkflowDetails,
    safeAreaInsets: WindowInsetsCompat,
    shouldShowBackground: Boolean = true,
) {
    val theme = PEThemeProvider.currentTheme
    // Combining the two types takes the larger inset on each side, e.g. a 24px status bar and a
    // 32px cutout at the top give 32px.
    val bars = safeAreaInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
    // Insets arrive in pixels, and toDp divides by the screen density, e.g. 63px at density 2.625
    // is 24dp.
    val padding = with(LocalDensity.current) {
        Modifier.padding(start = bars.left.toDp(), top = bars.top.toDp(), end = bars.right.toDp(), bottom = bars.bottom.toDp())
    }
    val background = if (shouldShowBackground) {
        Modifier.background(theme.getBrandedColor(IPETheme.BrandedColor.BACKGROUND_COLOR))
    } else {
        Modifier
    }
    val landscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // A back handler is registered only when onSystemBack is set; without one, system back is left
    // to other handlers.
    captureWorkflowDetails.onSystemBack?.let { BackHandler(onBack = it) }
    // The background comes before the inset padding in the chain, so it fills behind the system
    // bars while the content stays clear of them.
    Column(modifier = Modifier.fillMaxSize().then(background).then(padding).padding(16.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (captureWorkflowDetails.showBackButton) {
                CoreBackIconButton(onClick = captureWorkflowDetails.onBackButtonTapped)
            }
            captureWorkflowDetails.stepInformation?.let { ProgressDots(it, theme) }
            // The weighted empty box takes the row's spare width, which pushes the close button to
            // the end.
            Box(modifier = Modifier.weight(1f))
            if (captureWorkflowDetails.showCloseButton) {
                CoreCloseIconButton(onClick = captureWorkflowDetails.onCloseButtonTapped)
            }
        }
        // Blank text, including whitespace only, shows no notice.
        if (captureWorkflowDetails.notificationText.isNotBlank()) {
            MyChartText(captureWorkflowDetails.notificationText)
        }
        // fill = false lets the graphic take at most the leftover height, so the title and button
        // below it are not pushed off screen.
        Box(modifier = Modifier.fillMaxWidth().weight(1f, fill = false), contentAlignment = Alignment.Center) {
            captureWorkflowDetails.graphic(landscape)
        }
        captureWorkflowDetails.title()
        Box(modifier = Modifier.padding(top = 16.dp)) {
            captureWorkflowDetails.primaryButtonView()
        }
    }
}

/** One dot per step; the current step's dot takes the tint colour. */
@Composable
private fun ProgressDots(details: ProgressDotDetails, theme: IPETheme) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Dots are indexed from 0, e.g. stepNumber 1 of totalSteps 4 tints the second of four
        // dots; a step number outside that range tints none.
        for (step in 0 until details.totalSteps) {
            val color = if (step == details.stepNumber) theme.getBrandedColor(IPETheme.BrandedColor.TINT_COLOR) else Color.LightGray
            Box(modifier = Modifier.size(8.dp).background(color, CircleShape))
        }
    }
}

/**
 * The form some screens use: the workflow step named [capturedWorkflowDetails]' screen title, kept
 * clear of the system bars by [windowInsets].
 */
@Composable
fun CapturedWorkflowView(capturedWorkflowDetails: CapturedWorkflowDetails, windowInsets: WindowInsetsCompat) {
    Box(modifier = Modifier.semantics { paneTitle = capturedWorkflowDetails.screenTitle }) {
        CapturedWorkflowView(captureWorkflowDetails = capturedWorkflowDetails, safeAreaInsets = windowInsets)
    }
}
