package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.text.InputType
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType as CoreButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A username and password login view.
 *
 * @param usernameLabel the label for the text field where the user's username can be entered
 * @param password the currently-entered password (will be masked)
 * @param passwordLabel the label for the text field where the user's password can be entered
 * @param onLoginSelected invoked when the user taps on the login button
 * @param setPassword sets the password when the user enters a new password
 * @param username the currently-entered username
 * @param setUsername sets the username when the user enters a new username
 * @param mode the current login mode; the username field takes focus when it is UsernamePassword and TalkBack is on
 * @param showForgotUsername true if help with a forgotten username should be offered.
 * @param showForgotPassword true if help with a forgotten password should be offered.
 * @param showExtraSupport true if the extra-support option should be offered.
 * @param onForgotUsernameSelected invoked when the user asks for help with a forgotten username.
 * @param onForgotPasswordSelected invoked when the user asks for help with a forgotten password.
 * @param onExtraSupportSelected invoked when the user asks for extra support.
 * @param theme the theme to use for controlling fonts, colors, etc.
 * @param modifier the modifier to apply to this composable
 */
@Composable
fun UsernameAndPasswordContainer(
    usernameLabel: String,
    username: String,
    setUsername: (username: String, mode: LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (password: String) -> Unit,
    onLoginSelected: () -> Unit,
    mode: LoginMode?,
    showForgotUsername: Boolean,
    showForgotPassword: Boolean,
    showExtraSupport: Boolean,
    onForgotUsernameSelected: (context: Context) -> Unit,
    onForgotPasswordSelected: (context: Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    theme: IPETheme,
    modifier: Modifier = Modifier
) {
    val usernameFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // A blank label, including whitespace only, falls back to the built-in string. The same rule
    // applies to the password hint.
    val usernameHint = if (usernameLabel.isBlank()) stringResource(id = R.string.wp_login_username) else usernameLabel
    val passwordHint = if (passwordLabel.isBlank()) stringResource(id = R.string.wp_login_password) else passwordLabel
    // Held with remember only, so the forgot-info screen and the lockout reset when the activity
    // is recreated.
    val isForgotInfoShown = remember { mutableStateOf(false) }
    val buttonTempDisabled = remember { mutableStateOf(false) }

    // Keyed on mode, so this runs again only when mode changes. Focus is requested only in
    // UsernamePassword mode with TalkBack on. A null mode never requests focus.
    LaunchedEffect(mode) {
        if (mode == LoginMode.UsernamePassword && AccessibilityUtil.isTalkBackEnabled(context)) {
            usernameFocusRequester.requestFocus()
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val usernameHintModifier = Modifier

        // The visible label is kept out of focus and the accessibility tree. The field below
        // carries the same text as its contentDescription, so TalkBack reads it once.
        MyChartText(
            text = usernameHint,
            fontRamp = FontRamp.Subtle,
            modifier = usernameHintModifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp)
                .focusable(false)
                .clearAndSetSemantics { }
        )

        val usernameModifier = Modifier
            .fillMaxWidth()
            .focusRequester(usernameFocusRequester)
            .semantics(mergeDescendants = false) { contentDescription = usernameHint }

        MyChartTextField(
            modifier = usernameModifier,
            hint = usernameHint,
            shouldProtectPrivacy = true,
            startingValue = username,
            onTextChangedCallback = { setUsername(it, LoginMode.UsernamePassword) },
            transformationMethod = EndCursorTransformationMethod(),
            inputType = InputType.TYPE_CLASS_TEXT,
            autofillHints = listOf("username"),
            imeAction = ImeAction.Next,
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) }
        )
        Spacer(modifier = Modifier.height(12.dp))
        val passwordHintModifier = Modifier

        // The label is hidden from accessibility for the same reason as the username label.
        MyChartText(
            text = passwordHint,
            fontRamp = FontRamp.Subtle,
            modifier = passwordHintModifier
                .fillMaxWidth()
                .padding(top = 4.dp, bottom = 4.dp)
                .focusable(false)
                .clearAndSetSemantics { }
        )

        MyChartSecureTextField(
            hint = passwordHint,
            value = password,
            onValueChange = setPassword,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            autofillHints = listOf("password"),
            imeAction = ImeAction.Go,
            onImeAction = {
                if (password.isNotEmpty() && username.isNotEmpty() && !buttonTempDisabled.value) {
                    onLoginSelected()
                    coroutineScope.launch {
                        buttonTempDisabled.value = true
                        delay(500)
                        buttonTempDisabled.value = false
                    }
                }
            }
        )

        // The link appears only when forgotten username or password help is offered. With only
        // showExtraSupport true, extra support is not reachable from this view.
        if (showForgotUsername || showForgotPassword) {
            Spacer(modifier = Modifier.height(8.dp))
            CoreButton(
                onClick = { isForgotInfoShown.value = true },
                text = stringResource(id = R.string.wp_login_forgot_login_info),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
                type = CoreButtonType.LINK
            )
        }

        Spacer(modifier = Modifier.height(32.dp))
        // Both fields must be non-empty, so whitespace alone counts as filled. The button also
        // stays off while the 500 ms lockout after a tap is running.
        val isEnabled = password.isNotEmpty() && username.isNotEmpty() && !buttonTempDisabled.value
        // Button colors come from the theme's branded login colors rather than the tone, so tone
        // is CUSTOM.
        val buttonBackgroundColor = Color(
            theme.getBrandedColor(
                context,
                IPETheme.BrandedColor.LOGIN_BUTTON_COLOR
            )
        )
        val buttonTextColor = Color(
            theme.getBrandedColor(
                context,
                IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR
            )
        )

        // Calls onLoginSelected first, then disables the button for 500 ms so a quick second tap
        // can't start another attempt. Each tap starts its own coroutine in a scope that is
        // cancelled when this composable leaves composition.
        CoreButton(
            onClick = {
                onLoginSelected()
                // Briefly disable the button to prevent repeated login attempts
                coroutineScope.launch {
                    buttonTempDisabled.value = true
                    delay(500)
                    buttonTempDisabled.value = false
                }
            },
            text = stringResource(id = R.string.wp_login_login_button),
            enabled = isEnabled,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            toneColor = buttonBackgroundColor,
            textColor = buttonTextColor,
            priority = ButtonPriority.PRIMARY,
            tone = ButtonTone.CUSTOM,
            theme = theme
        )
    }

    // Drawn outside the Column. onDismiss clears the flag, which removes the screen.
    if (isForgotInfoShown.value) {
        ForgotLoginInformationScreen(
            usernameLabel = usernameLabel,
            passwordLabel = passwordLabel,
            showForgotUsername = showForgotUsername,
            showForgotPassword = showForgotPassword,
            showExtraSupport = showExtraSupport,
            showForgotPasswordUsingSAR = false,
            showMultiIdentityLogin = false,
            onForgotUsernameSelected = { },
            onForgotUsernameSelectedForReal = onForgotUsernameSelected,
            onForgotPasswordSelected = onForgotPasswordSelected,
            onExtraSupportSelected = onExtraSupportSelected,
            onLoginForMultiIdentitySelected = { },
            theme = theme,
            onDismiss = { isForgotInfoShown.value = false }
        )
    }
}

@Preview
@Composable
fun PreviewUsernameAndPasswordContainer() {
    // Empty labels show the fallback strings, and a null mode means no focus request.
    val theme = LoginTheme()
    UsernameAndPasswordContainer(
        usernameLabel = "",
        username = "",
        passwordLabel = "",
        password = "",
        setPassword = { },
        setUsername = { _, _ -> },
        onLoginSelected = { },
        mode = null,
        showForgotUsername = true,
        showForgotPassword = true,
        showExtraSupport = true,
        onForgotUsernameSelected = { },
        onForgotPasswordSelected = { },
        onExtraSupportSelected = { },
        theme = theme,
        modifier = Modifier.padding(16.dp)
    )
}
