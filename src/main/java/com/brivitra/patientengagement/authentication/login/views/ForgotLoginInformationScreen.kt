/*
 * Shows a full-screen dialog with a header row (title, overflow menu and close link) and then one
 * tappable row for each help option that is turned on. Which rows appear depends only on the five
 * show flags. The username and password rows use the passed labels, or default strings when those
 * labels are blank. Every row first calls onDismiss and then its option's callback, passing the
 * composition's Context to the callbacks that take one. The only state kept here is whether the
 * overflow menu is open.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * The full-screen list of help with login information: a forgotten username or password, the
 * password of a MyChart Central ID, more help from the organization or from MyChart Central. Only
 * the options the organization offers are listed; choosing one closes the list.
 */
@Composable
fun ForgotLoginInformationScreen(
    usernameLabel: String,
    passwordLabel: String,
    showForgotUsername: Boolean,
    showForgotPassword: Boolean,
    showExtraSupport: Boolean,
    showForgotPasswordUsingSAR: Boolean,
    showMultiIdentityLogin: Boolean,
    onForgotUsernameSelected: (context: Context) -> Unit,
    onForgotUsernameSelectedForReal: (context: Context) -> Unit,
    onForgotPasswordSelected: (context: Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    onLoginForMultiIdentitySelected: () -> Unit,
    theme: IPETheme,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    // ifBlank treats an empty or whitespace-only label as missing. For example, usernameLabel = "
    // " falls back to the wp_login_username string, and that text is then placed into the
    // wp_login_forgot_item row label.
    val usernameText = usernameLabel.ifBlank { stringResource(R.string.wp_login_username) }
    val passwordText = passwordLabel.ifBlank { stringResource(R.string.wp_login_password) }
    // Remembered across recompositions and closed at first. The ⋮ text opens it, and both the
    // menu's dismiss request and its content's callback close it again.
    var showMenu by remember { mutableStateOf(false) }
    // The theme gives a raw branded color value for this Context, and Color wraps it so the
    // full-screen column can paint it.
    val background = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))

    // Turning off the platform default width lets the dialog content, sized with fillMaxSize
    // below, cover the whole screen instead of a narrow centered box.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(modifier = Modifier.fillMaxSize().background(background)) {
            // The title has weight 1f, so it takes all the width left over, which pushes the ⋮ and
            // the close link to the end of the row.
            Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                MyChartText(
                    text = stringResource(R.string.wp_login_forgot_login_info),
                    fontRamp = FontRamp.H2,
                    modifier = Modifier.weight(1f)
                )
                MyChartText(
                    text = "⋮",
                    fontRamp = FontRamp.H2,
                    modifier = Modifier.padding(horizontal = 8.dp).clickable { showMenu = true }
                )
                DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                    // The menu content receives a callback that sets showMenu to false, so the
                    // content can close the menu itself.
                    `ComposableSingletons$ForgotLoginInformationScreenKt`.lambda_1(this) { showMenu = false }
                }
                // Tapping close calls onDismiss, the same callback the dialog uses for back and
                // outside dismiss requests.
                MyChartText(
                    text = stringResource(R.string.wp_generic_close),
                    fontRamp = FontRamp.Link,
                    modifier = Modifier.padding(start = 8.dp).clickable { onDismiss() }
                )
            }
            HorizontalDivider()
            // Rows appear in this fixed order, each only when its flag is true. If all flags are
            // false, only the header and divider are shown.
            if (showForgotUsername) {
                ForgotOption(stringResource(R.string.wp_login_forgot_item, usernameText)) {
                    // The dialog is asked to close before the chosen flow starts, so the list is
                    // not left open behind it.
                    onDismiss()
                    onForgotUsernameSelectedForReal(context)
                }
            }
            if (showForgotPassword) {
                ForgotOption(stringResource(R.string.wp_login_forgot_item, passwordText)) {
                    onDismiss()
                    onForgotPasswordSelected(context)
                }
            }
            if (showForgotPasswordUsingSAR) {
                ForgotOption(stringResource(R.string.wp_login_forgot_epic_id_password)) {
                    onDismiss()
                    onForgotUsernameSelected(context)
                }
            }
            if (showExtraSupport) {
                ForgotOption(stringResource(R.string.wp_login_need_help_button)) {
                    onDismiss()
                    onExtraSupportSelected()
                }
            }
            if (showMultiIdentityLogin) {
                ForgotOption(stringResource(R.string.wp_login_epic_id_support)) {
                    onDismiss()
                    onLoginForMultiIdentitySelected()
                }
            }
        }
    }
}

/**
 * One full-width option row with a divider under it. Because clickable comes before padding in the
 * modifier chain, the 16dp padding is part of the tap area.
 */
@Composable
private fun ForgotOption(text: String, onClick: () -> Unit) {
    MyChartText(
        text = text,
        fontRamp = FontRamp.Link,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp)
    )
    HorizontalDivider()
}
