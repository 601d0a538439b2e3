package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

/**
 * The parts of a captured workflow screen, drawn by [CapturedWorkflowView] from top to bottom.
 *
 * @param graphic the header image; told whether the screen is in landscape
 * @param title the title and body text (for example a [BasicBodyView])
 * @param primaryButtonView the buttons (for example a [BasicButtonView])
 * @param notificationText a notice above the graphic; blank shows none
 * @param stepInformation the progress dots; null shows none
 */
data class CapturedWorkflowDetails(
    val graphic: @Composable (landscape: Boolean) -> Unit = {},
    val title: @Composable () -> Unit = {},
    val primaryButtonView: @Composable () -> Unit = {},
    val notificationText: String = "",
    val stepInformation: ProgressDotDetails? = null,
    val showCloseButton: Boolean = true,
    val onCloseButtonTapped: () -> Unit = {},
)
