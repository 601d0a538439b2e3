/*
 * Draws a full-width row holding a help button, a sign-up button, both, or neither, depending on
 * two flags. Both buttons share the same tertiary, neutral, vertical, standard style and the
 * optional theme. Each click handler checks enabled before calling its callback, so a disabled row
 * still shows and takes taps but does nothing. Labels and icons are loaded from LocalContext
 * resources every time the function composes.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.EqualWidthRow
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType

/**
 * The caller's modifier is required. The function appends full width and 8dp horizontal padding to
 * it. A null theme is passed straight through to each button.
 */
@Composable
fun ActionButtonsContainer(
    hasSupportOptions: Boolean,
    canLaunchSignUp: Boolean,
    onSignUpSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    enabled: Boolean,
    theme: IPETheme? = null,
    modifier: Modifier
) {
    EqualWidthRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp),
    ) {
        // When this flag is false no help button is added. If canLaunchSignUp is also false, the
        // row composes with no children.
        if (hasSupportOptions) {
            CoreButton(
                text = LocalContext.current.getString(R.string.wp_login_need_help_button),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                onClick = {
                    if (enabled) {
                        // This runs only if enabled was true when the handler was built, because
                        // the lambda captures the enabled value from the current composition.
                        onNeedHelpSelected.invoke()
                    }
                },
                modifier = Modifier,
                type = ButtonType.STANDARD,
                theme = theme,
                orientation = ButtonOrientation.VERTICAL,
                icon = AppCompatResources.getDrawable(LocalContext.current, R.drawable.wp_circle_with_question_mark)
            )
        }
        // This check is separate from the help check, so the sign-up button can show on its own.
        if (canLaunchSignUp) {
            // Unlike the help button, this button adds 4dp of horizontal padding of its own.
            CoreButton(
                text = LocalContext.current.getString(R.string.wp_login_sign_up),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                onClick = {
                    if (enabled) {
                        // A tap while enabled is false falls through silently, with no feedback.
                        onSignUpSelected.invoke()
                    }
                },
                modifier = Modifier.padding(horizontal = 4.dp),
                type = ButtonType.STANDARD,
                theme = theme,
                orientation = ButtonOrientation.VERTICAL,
                icon = AppCompatResources.getDrawable(LocalContext.current, R.drawable.wp_person_with_plus)
            )
        }
    }
}

/**
 * The preview sets both flags, so both buttons render, with no-op callbacks and a null theme.
 */
@Preview
@Composable
fun PreviewActionButtonsContainer() {
    ActionButtonsContainer(
        hasSupportOptions = true,
        canLaunchSignUp = true,
        onSignUpSelected = {},
        onNeedHelpSelected = {},
        enabled = true,
        theme = null,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
    )
}
