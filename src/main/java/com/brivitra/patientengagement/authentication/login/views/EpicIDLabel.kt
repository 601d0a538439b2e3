/*
 * Picks the caption over the login ID field from the login mode. Epic ID mode shows only the Epic
 * ID caption, and one-field mode combines that caption with the username label. Any other mode
 * gets its caption from usernameText.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * The label over an organization card's ID field: the MyChart Central ID, the organization's
 * username label or both, depending on what the field takes.
 */
@Composable
fun EpicIDLabel(usernameLabel: String, loginMode: LoginMode, modifier: Modifier = Modifier) {
    // A blank label falls back to the default username string, so "" shows the wp_login_username
    // text.
    val usernameText = usernameLabel.ifBlank { stringResource(R.string.wp_login_username) }
    val epicIdText = stringResource(R.string.wp_login_epic_id)
    Box(modifier = modifier) {
        // In one-field mode, a blank label selects the default format, which takes only the Epic
        // ID. A non-blank label fills the override format with both the label and the Epic ID.
        when (loginMode) {
            is LoginMode.EpicID -> MyChartText(text = epicIdText, fontRamp = FontRamp.Subtle)
            is LoginMode.OneField -> MyChartText(
                text = if (usernameLabel.isBlank()) stringResource(R.string.wp_login_username_or_epic_id_default, epicIdText)
                else stringResource(R.string.wp_login_username_or_epic_id_override, usernameLabel, epicIdText),
                fontRamp = FontRamp.Subtle
            )
            else -> `ComposableSingletons$EpicIDLabelKt`.lambda_1(usernameText)
        }
    }
}
