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
 * @param showBackButton show a back button, which calls [onBackButtonTapped]
 * @param onSystemBack what the system back does on this screen; null leaves it to the activity
 */
data class CapturedWorkflowDetails(
    val graphic: @Composable (landscape: Boolean) -> Unit = {},
    val title: @Composable () -> Unit = {},
    val primaryButtonView: @Composable () -> Unit = {},
    val notificationText: String = "",
    val stepInformation: ProgressDotDetails? = null,
    val showCloseButton: Boolean = true,
    val onCloseButtonTapped: () -> Unit = {},
    val showBackButton: Boolean = false,
    val onBackButtonTapped: () -> Unit = {},
    val onSystemBack: (() -> Unit)? = null,
) {
    /** The settings workflows' form: header image, body, footer buttons; back does what the caller gives, close leaves. */
    constructor(
        title: String,
        body: @Composable (Boolean) -> Unit,
        content: @Composable () -> Unit,
        footer: @Composable () -> Unit,
        stepInformation: ProgressDotDetails?,
        showCloseButton: Boolean,
        showBackButton: Boolean = false,
        onBackButtonClick: () -> Unit = {},
        onBack: () -> Unit,
        onClose: () -> Unit,
    ) : this(body, content, footer, "", stepInformation, showCloseButton, onClose, showBackButton, onBackButtonClick, onBack)

    /** The detailed-notifications form: image, body, buttons; the back button closes. */
    constructor(
        title: String,
        detailedImage: @Composable (Boolean) -> Unit,
        bodyText: @Composable () -> Unit,
        buttons: @Composable () -> Unit,
        closeContentDescription: String?,
        showBackButton: Boolean,
        onBackButtonPressed: () -> Unit,
        showCloseButton: Boolean,
        secondaryActionText: String?,
        onSecondaryActionPressed: () -> Unit,
    ) : this(detailedImage, bodyText, buttons, "", null, showCloseButton || showBackButton, onBackButtonPressed)

    /** The arrival form: header image, central text, actions, close. */
    constructor(
        title: String,
        headerImage: @Composable (Boolean) -> Unit,
        central: @Composable () -> Unit,
        actions: @Composable () -> Unit,
        useCustomTitle: Boolean,
        onClickClose: () -> Unit,
    ) : this(headerImage, central, actions, "", null, true, onClickClose)

    /**
     * The form some screens use: [title] names the screen for screen readers, the [headerImage] is
     * the graphic, [bodyDetails] the text and [buttonDetails] the buttons.
     */
    constructor(
        title: String,
        headerImage: @Composable () -> Unit,
        bodyDetails: @Composable () -> Unit,
        buttonDetails: @Composable () -> Unit,
        progressDotDetails: ProgressDotDetails? = null,
    ) : this(graphic = { headerImage() }, title = bodyDetails, primaryButtonView = buttonDetails, stepInformation = progressDotDetails) {
        screenTitle = title
    }

    /** The screen's name for screen readers ("" for none). */
    var screenTitle: String = ""
        private set
}
