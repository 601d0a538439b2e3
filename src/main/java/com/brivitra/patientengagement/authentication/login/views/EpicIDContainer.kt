/*
 * Renders a login form whose layout depends on LoginMode: OneField, and any mode other than EpicID
 * or Local, shows an editable username field; EpicID and Local collapse the username into tappable
 * text and reveal a password field and login button, with an optional passkey button in EpicID
 * mode. The caller owns the credentials and the mode, and this code only reports edits and taps
 * through the setter and callback parameters. EpicIDContainer keeps local Compose state for focus,
 * keyboard, scrolling and a short duplicate-submit guard. UsernameField and PasswordField report
 * their window positions back so the container's scroll helpers can keep the focused field above
 * the keyboard. Each field also hosts a disabled counterpart under a white overlay for autofill.
 * Focus hand-off relies on order: Continue sets requestPasswordFocusOnExpansion first, and the
 * effect keyed on loginMode consumes that flag once the caller switches to EpicID or Local.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.modifiers.shimmeringBorder
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton as CoreButtonView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * Credentials and the current mode come only from parameters, and every change goes back out
 * through setUsername, setPassword or a callback, so the caller must recompose with new values for
 * anything to change. The remembered state below is purely presentational: whether the forgot-info
 * screen is open, a 500 ms submit guard, measured sizes and positions, and one-shot focus flags
 * that the LaunchedEffect blocks consume and then reset.
 */
@Composable
fun EpicIDContainer(
    usernameLabel: String,
    username: String,
    setUsername: (String, LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (String) -> Unit,
    passkeyEnabled: Boolean,
    loginMode: LoginMode,
    onContinueSelected: (Context) -> Unit,
    onEditSelected: (Context) -> Unit,
    onLoginSelected: () -> Unit,
    onPasskeySelected: () -> Unit,
    organizationName: String,
    isLoading: Boolean,
    transitionModeForAXFocus: LoginMode?,
    triggerUsernameFocusOnAppear: Boolean,
    showForgotUsernameOption: Boolean,
    showForgotPasswordOption: Boolean,
    showForgotEpicIdOption: Boolean,
    isMyChartCentral: Boolean,
    showShimmer: Boolean,
    onForgotEpicIDPasswordSelected: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    isVerifyingPasskey: Boolean,
    scrollState: ScrollState,
    theme: IPETheme,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current

    // A blank label falls back to the default resource string. The one-field label formats the
    // Epic ID text either alone (default string) or together with the caller's username label
    // (override string).
    val usernameText = if (usernameLabel.isBlank()) stringResource(R.string.wp_login_username) else usernameLabel
    val passwordText = if (passwordLabel.isBlank()) stringResource(R.string.wp_login_password) else passwordLabel
    val epicIdText = stringResource(R.string.wp_login_epic_id)
    val oneFieldLabel = if (usernameLabel.isBlank()) {
        stringResource(R.string.wp_login_username_or_epic_id_default, epicIdText)
    } else {
        stringResource(R.string.wp_login_username_or_epic_id_override, usernameLabel, epicIdText)
    }

    var showForgotLoginInfo by remember { mutableStateOf(false) }

    // showForgotOptions is always true in EpicID and OneField modes; in every other mode it
    // depends only on the two forgot-option flags.
    val isEpicID = loginMode is LoginMode.EpicID
    val showPasskeyButton = isEpicID && passkeyEnabled
    val showPasswordField = isEpicID || loginMode is LoginMode.Local
    val showForgotOptions = showForgotUsernameOption || showForgotPasswordOption ||
        isEpicID || loginMode is LoginMode.OneField

    // Set for 500 ms after a login is submitted; while it is true, the login button and the
    // password field's Go action both refuse to submit again in non-OneField modes.
    var isLoginSubmitted by remember { mutableStateOf(false) }
    // Measured height of the editable UsernameField. It is reused as the minimum height of the
    // collapsed username text, so the row keeps its height when the Crossfade swaps one for the
    // other. It stays 0.dp until the editable field has been laid out once.
    var usernameFieldHeight by remember { mutableStateOf(0.dp) }
    // Label height in pixels, which sets the shimmering border's top offset: a 40 px label gives
    // (40 * 1.1 / 2).toInt() = 22.
    var labelHeightPx by remember { mutableIntStateOf(0) }
    // One-shot flags. Each is set by a tap or an effect, read by a LaunchedEffect, and then reset
    // to false, so the same request can fire again later.
    var requestUsernameFocusOnAppear by remember { mutableStateOf(false) }
    var requestPasswordFocusOnExpansion by remember { mutableStateOf(false) }
    var triggerShowKeyboard by remember { mutableStateOf(false) }

    val usernameFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }

    // keyboardTopPx is the window y where the keyboard begins. For example, a 2400 px screen with
    // a 900 px IME inset gives 1500; with the keyboard closed the inset is 0 and the value equals
    // the screen height.
    val imeBottomPx = WindowInsets.ime.getBottom(density)
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    val keyboardTopPx = screenHeightPx - imeBottomPx

    // Despite the names, the position callbacks store each field's vertical midpoint in window
    // coordinates (top y plus half the height), not its bottom edge.
    var usernameFieldBottomPx by remember { mutableFloatStateOf(0f) }
    var passwordFieldBottomPx by remember { mutableFloatStateOf(0f) }

    val isOneField = loginMode is LoginMode.OneField
    val usernameFieldLabel = if (isOneField) oneFieldLabel else if (isEpicID) epicIdText else usernameText
    val isLocal = loginMode is LoginMode.Local
    // Accessibility text for the collapsed username announces the username followed by an edit
    // hint. The hint names the username label in Local mode and Epic ID otherwise. The password
    // description names the organization only in Local mode.
    val editUsernameContentDescription = if (isLocal) {
        username + ", " + context.getString(R.string.wp_login_edit_username, usernameText)
    } else {
        username + ", " + context.getString(R.string.wp_login_edit_epic_id)
    }
    val passwordFieldContentDescription = if (isLocal) {
        context.getString(R.string.wp_login_local_password_ax, passwordText, organizationName)
    } else if (isEpicID) {
        context.getString(R.string.wp_login_epic_id_password_ax)
    } else {
        passwordText
    }

    // Scrolls so the password field sits above the keyboard (or screen bottom)
    fun scrollToPassword() {
        coroutineScope.launch {
            val visibleBottomPx = if (keyboardTopPx > 0f) keyboardTopPx else screenHeightPx
            if (passwordFieldBottomPx > visibleBottomPx) {
                scrollState.animateScrollTo(scrollState.value + (passwordFieldBottomPx - visibleBottomPx).toInt())
            } else if (passwordFieldBottomPx < 300f) {
                scrollState.animateScrollTo(scrollState.value - (visibleBottomPx - passwordFieldBottomPx).toInt())
            }
        }
    }

    // Scrolls so the username field sits above the keyboard (or screen bottom)
    fun scrollToUsername() {
        coroutineScope.launch {
            val visibleBottomPx = if (keyboardTopPx > 0f) keyboardTopPx else screenHeightPx
            if (usernameFieldBottomPx > visibleBottomPx) {
                scrollState.animateScrollTo(scrollState.value + (usernameFieldBottomPx - visibleBottomPx).toInt())
            } else if (usernameFieldBottomPx < 300f) {
                scrollState.animateScrollTo(scrollState.value - (visibleBottomPx - usernameFieldBottomPx).toInt())
            }
        }
    }

    // Runs whenever the parent changes transitionModeForAXFocus. Focus moves to the username field
    // only when TalkBack is on, the target is UsernamePassword, and the form is MyChartCentral or
    // in OneField mode, so the screen reader lands on the field it now needs.
    LaunchedEffect(transitionModeForAXFocus) {
        if ((isMyChartCentral || loginMode is LoginMode.OneField) &&
            transitionModeForAXFocus == LoginMode.UsernamePassword &&
            AccessibilityUtil.isTalkBackEnabled(context)
        ) {
            usernameFocusRequester.requestFocus()
        }
    }

    // Holds triggerShowKeyboard true for 100 ms, since UsernameField passes it on as requestFocus.
    // It then clears both flags. Clearing the key restarts this effect, but the condition is
    // false, so it does nothing.
    LaunchedEffect(requestUsernameFocusOnAppear) {
        if (requestUsernameFocusOnAppear && (isMyChartCentral || loginMode is LoginMode.OneField)) {
            triggerShowKeyboard = true
            usernameFocusRequester.requestFocus()
            delay(100)
            triggerShowKeyboard = false
            requestUsernameFocusOnAppear = false
        }
    }

    // Parent-driven entry point. It waits 100 ms and then raises the internal flag that the effect
    // above acts on, so an appearance request and an edit tap go through the same path.
    LaunchedEffect(triggerUsernameFocusOnAppear) {
        if (triggerUsernameFocusOnAppear) {
            delay(100)
            requestUsernameFocusOnAppear = true
        }
    }

    // Moves focus to the password field once it has expanded into view
    LaunchedEffect(loginMode) {
        if ((loginMode is LoginMode.EpicID || loginMode is LoginMode.Local) &&
            (requestPasswordFocusOnExpansion ||
                AccessibilityUtil.isAnyAccessibilityServiceEnabled(context) && !isMyChartCentral)
        ) {
            delay(100.milliseconds)
            focusManager.clearFocus()
            passwordFocusRequester.requestFocus()
            scrollToPassword()
            requestPasswordFocusOnExpansion = false
        }
    }

    // The shimmering border appears only in EpicID mode. It sits between the outer top padding and
    // the inner padding, and its top offset is derived from the measured label height so it lines
    // up with the label.
    Column(
        modifier = modifier
            .padding(top = 16.dp)
            .shimmeringBorder(
                borderColor = colorResource(R.color.wp_EpicRed),
                strokeWidth = 6f,
                topOffset = (labelHeightPx * 1.1 / 2).toInt(),
                showBorder = loginMode == LoginMode.EpicID,
                shouldShimmer = showShimmer,
            )
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
    ) {
        // The label gets a white background and reports its height for the border offset. In
        // OneField or MyChartCentral its semantics are cleared, so screen readers skip it; the
        // username field always announces usernameFieldLabel as its own description.
        EpicIDLabel(
            usernameLabel,
            loginMode,
            Modifier
                .padding(vertical = 4.dp)
                .align(Alignment.Start)
                .onGloballyPositioned { coordinates ->
                    labelHeightPx = coordinates.size.height
                }
                .background(Color.White)
                .then(
                    if (isOneField || isMyChartCentral) {
                        Modifier.clearAndSetSemantics { }
                    } else {
                        Modifier
                    },
                ),
        )

        // The target pairs the mode with a lock flag (loading or verifying a passkey), so toggling
        // either value crossfades. EpicID and Local show the username as text; every other mode
        // shows the editable field.
        Crossfade(
            targetState = Pair(loginMode, isLoading || isVerifyingPasskey),
            modifier = Modifier.fillMaxWidth(),
            label = "One field cross fade",
        ) { (mode, isUsernameLocked) ->
            if (mode is LoginMode.EpicID || mode is LoginMode.Local) {
                // Collapsed username; tapping it returns to username entry
                MyChartText(
                    username,
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = usernameFieldHeight)
                        .semantics { contentDescription = editUsernameContentDescription }
                        .clickable {
                            // Raised before onEditSelected so that, once the caller leaves
                            // EpicID/Local, the focus effect can put the cursor and keyboard back
                            // on the username field.
                            requestUsernameFocusOnAppear = true
                            onEditSelected(context)
                        },
                    FontRamp.Subtle,
                )
            } else {
                // The mode passed to setUsername is the one captured by this Crossfade frame,
                // which may be the outgoing mode while the animation runs.
                UsernameField(
                    username = username,
                    password = password,
                    setUsername = { text -> setUsername(text, mode) },
                    setPassword = setPassword,
                    showHiddenPasswordField = !isMyChartCentral,
                    oneFieldContentDescription = usernameFieldLabel,
                    triggerShowKeyboard = triggerShowKeyboard,
                    isUsernameLocked = isUsernameLocked,
                    usernameFocusRequester = usernameFocusRequester,
                    updateUsernameFieldPosition = { offset, height ->
                        usernameFieldBottomPx = offset.y + height * 0.5f
                    },
                    scrollToUsername = { scrollToUsername() },
                    onContinuePressed = {
                        onContinueSelected(context)
                        requestPasswordFocusOnExpansion = true
                    },
                    modifier = Modifier.onGloballyPositioned { coordinates ->
                        usernameFieldHeight = with(density) { coordinates.size.height.toDp() }
                    },
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // The password section appears only in EpicID or Local mode. Its visible caption is
        // neither focusable nor announced, because PasswordField carries the full description.
        AnimatedVisibility(visible = showPasswordField) {
            Column {
                MyChartText(
                    passwordText,
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .focusable(enabled = false)
                        .clearAndSetSemantics { },
                    FontRamp.Subtle,
                )
                PasswordField(
                    username = username,
                    password = password,
                    setPassword = setPassword,
                    showHiddenUsernameField = !isMyChartCentral,
                    passwordFieldContentDescription = passwordFieldContentDescription,
                    onDoneAction = {
                        if (!isLoading && !isVerifyingPasskey && username.isNotEmpty() &&
                            password.isNotEmpty() && !isLoginSubmitted
                        ) {
                            onLoginSelected()
                            coroutineScope.launch {
                                // Briefly disable the login button to avoid duplicate submissions
                                isLoginSubmitted = true
                                delay(500)
                                isLoginSubmitted = false
                            }
                        }
                    },
                    passwordFocusRequester = passwordFocusRequester,
                    updatePasswordPosition = { offset, height ->
                        passwordFieldBottomPx = offset.y + height * 0.5f
                    },
                    scrollToPassword = { scrollToPassword() },
                )
            }
        }

        // The link is disabled while loading or verifying a passkey; tapping it only opens the
        // forgot-info screen at the end of the form.
        if (showForgotOptions) {
            Spacer(modifier = Modifier.height(8.dp))
            CoreButton(
                { showForgotLoginInfo = true },
                Modifier,
                CoreButtonView.ButtonType.LINK,
                !isLoading && !isVerifyingPasskey,
                stringResource(R.string.wp_login_forgot_login_info),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
            )
        }
        if (showPasswordField || showForgotOptions) {
            // The gap above the login button is 16 dp in EpicID mode and 32 dp otherwise, and it
            // is added only when a password field or forgot link sits above.
            Spacer(modifier = Modifier.height(if (isEpicID) 16.dp else 32.dp))
        }

        // && binds before ||, so the icon is built while verifying a passkey in OneField mode, or
        // whenever the passkey button shows. getDrawable may return null, in which case no icon is
        // drawn; otherwise it is tinted EpicRed.
        val passkeyDrawable = if (isVerifyingPasskey && isOneField || showPasskeyButton) {
            AppCompatResources.getDrawable(context, R.drawable.personwithheartkey)?.apply {
                setTint(colorResource(R.color.wp_EpicRed).toArgb())
            }
        } else {
            null
        }

        // OneField needs only a non-blank username, so a username of "  " keeps the button
        // disabled. Other modes need both values non-empty and no submit in the last 500 ms;
        // there, whitespace alone passes.
        val isButtonEnabled = !isLoading && !isVerifyingPasskey && if (isOneField) {
            username.isNotBlank()
        } else {
            username.isNotEmpty() && password.isNotEmpty() && !isLoginSubmitted
        }

        // Login button
        Box(
            modifier = Modifier.animateContentSize(animationSpec = tween(durationMillis = 300)),
        ) {
            // Title priority: verifying a passkey (outside EpicID and Local), then loading, then
            // Continue for every mode other than EpicID and Local, then Log In.
            val loginButtonTitle = if (isVerifyingPasskey && !isEpicID && !isLocal) {
                stringResource(R.string.wp_login_verifying_passkey)
            } else if (isLoading) {
                stringResource(R.string.wp_login_loading)
            } else if (!isEpicID && !isLocal) {
                stringResource(R.string.wp_core_generic_continue)
            } else {
                stringResource(R.string.wp_login_login_button)
            }
            // EpicID mode uses EpicRed instead of the app branding while enabled
            val useEpicColors = loginMode == LoginMode.EpicID && isButtonEnabled
            val loginButtonTone = if (useEpicColors) ButtonTone.CUSTOM else ButtonTone.POSITIVE
            val loginButtonColor = if (useEpicColors) {
                colorResource(R.color.wp_EpicRed)
            } else {
                Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_COLOR))
            }
            val loginButtonTextColor = if (useEpicColors) {
                Color.White
            } else {
                Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR))
            }

            CoreButton(
                onClick = {
                    if (loginMode is LoginMode.OneField) {
                        // In OneField mode the tap continues to the next step and arms password
                        // focus, without the submit guard. That needs no guard, because
                        // isButtonEnabled in OneField ignores isLoginSubmitted.
                        coroutineScope.launch {
                            onContinueSelected(context)
                            requestPasswordFocusOnExpansion = true
                        }
                    } else {
                        // Submits first, then blocks the button for 500 ms, which limits repeated
                        // taps to one login per window.
                        onLoginSelected()
                        coroutineScope.launch {
                            // Briefly disable the login button to avoid duplicate submissions
                            isLoginSubmitted = true
                            delay(500)
                            isLoginSubmitted = false
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                enabled = isButtonEnabled,
                text = loginButtonTitle,
                toneColor = loginButtonColor,
                textColor = loginButtonTextColor,
                priority = ButtonPriority.PRIMARY,
                tone = loginButtonTone,
                theme = theme,
                icon = if (isVerifyingPasskey && isOneField) passkeyDrawable else null,
            )
        }

        // Passkey button
        Column(
            modifier = Modifier.animateContentSize(animationSpec = tween(durationMillis = 300)),
        ) {
            // The passkey button shows only in EpicID mode with passkeys enabled. It is disabled
            // while verifying, and its text switches to the verifying message.
            if (showPasskeyButton) {
                CoreButton(
                    onClick = { onPasskeySelected() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .padding(horizontal = 4.dp),
                    enabled = !isVerifyingPasskey,
                    text = stringResource(
                        if (isVerifyingPasskey) {
                            R.string.wp_login_verifying_passkey
                        } else {
                            R.string.wp_login_log_in_with_passkey
                        },
                    ),
                    toneColor = colorResource(R.color.wp_EpicRed),
                    textColor = colorResource(R.color.wp_EpicRed),
                    priority = ButtonPriority.SECONDARY,
                    tone = ButtonTone.CUSTOM,
                    theme = theme,
                    icon = passkeyDrawable,
                )
            }
        }
    }

    // Drawn after and outside the form Column. The trailing lambda is the dismiss action, which
    // resets the flag so the screen leaves composition.
    if (showForgotLoginInfo) {
        ForgotLoginInformationScreen(
            usernameLabel,
            passwordLabel,
            showForgotUsernameOption,
            showForgotPasswordOption,
            showForgotEpicIdOption,
            true,
            isMyChartCentral,
            onForgotEpicIDPasswordSelected,
            onForgotUsernameSelected,
            onForgotPasswordSelected,
            onExtraSupportSelected,
            onMyChartCentralSupportSelected,
            theme,
        ) {
            showForgotLoginInfo = false
        }
    }
}

/**
 * Stacks three layers in a Box: an optional disabled username field carrying the current username
 * with a username autofill hint, a white overlay the size of the Box covering it, and the real
 * password field on top. The password field reports its window position, asks for a scroll when
 * focused, and runs onDoneAction from the keyboard's Go key.
 */
@Composable
fun PasswordField(
    username: String,
    password: String,
    setPassword: (String) -> Unit,
    showHiddenUsernameField: Boolean,
    passwordFieldContentDescription: String,
    onDoneAction: () -> Unit,
    passwordFocusRequester: FocusRequester,
    updatePasswordPosition: (Offset, Int) -> Unit,
    scrollToPassword: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
    ) {
        // Username field for autofill, hidden from view and accessibility under a white overlay
        if (showHiddenUsernameField) {
            MyChartTextField(
                modifier = Modifier.clearAndSetSemantics { },
                onTextChangedCallback = { },
                startingValue = username,
                singleLine = true,
                inputType = 32,
                autofillHints = listOf("username"),
                enabled = false,
            )
            // Declared after the hidden field, so it draws over it; the secure field declared next
            // draws over the overlay and stays visible.
            Box(modifier = Modifier.matchParentSize().background(Color.White))
        }

        // The caller's focus requester lets the container's loginMode effect move focus here.
        // Focus changes call back into the container's scroll helper.
        MyChartSecureTextField(
            contentDescription = passwordFieldContentDescription,
            onValueChange = setPassword,
            value = password,
            inputType = 129,
            autofillHints = listOf("password"),
            imeAction = ImeAction.Go,
            onImeAction = onDoneAction,
            modifier = Modifier
                .onGloballyPositioned { coordinates ->
                    updatePasswordPosition(
                        coordinates.localToWindow(Offset.Zero),
                        coordinates.size.height,
                    )
                }
                .onFocusEvent { focusState ->
                    if (focusState.hasFocus) {
                        scrollToPassword()
                    }
                }
                .focusRequester(passwordFocusRequester),
        )
    }
}

/**
 * Previews EpicID mode with passkeys enabled, so the password field, red shimmering border and
 * passkey button all show.
 */
@Preview
@Composable
fun PreviewEpicIDContainerEpicID() {
    EpicIDContainer(
        "",
        "jane.doe@mail.example",
        { _, _ -> },
        "",
        "samplepassword",
        { },
        true,
        LoginMode.EpicID,
        { _ -> },
        { _ -> },
        { },
        { },
        "Example Medical Center",
        false,
        null,
        false,
        true,
        true,
        true,
        false,
        true,
        { _ -> },
        { _ -> },
        { _ -> },
        { },
        { },
        false,
        rememberScrollState(),
        PEThemeProvider.getCurrentTheme(),
        Modifier.padding(16.dp),
    )
}

/**
 * Previews Local mode: collapsed username and password field, with no passkey button or border.
 */
@Preview
@Composable
fun PreviewEpicIDContainerLocal() {
    EpicIDContainer(
        "",
        "JaneDoe",
        { _, _ -> },
        "",
        "samplepassword",
        { },
        true,
        LoginMode.Local,
        { _ -> },
        { _ -> },
        { },
        { },
        "Example Medical Center",
        false,
        null,
        false,
        true,
        true,
        true,
        false,
        true,
        { _ -> },
        { _ -> },
        { _ -> },
        { },
        { },
        false,
        rememberScrollState(),
        PEThemeProvider.getCurrentTheme(),
        Modifier.padding(16.dp),
    )
}

/**
 * Previews OneField mode: one editable username field with Continue, and no password field.
 */
@Preview
@Composable
fun PreviewEpicIDContainerOneField() {
    EpicIDContainer(
        "",
        "jane.doe@mail.example",
        { _, _ -> },
        "",
        "samplepassword",
        { },
        true,
        LoginMode.OneField,
        { _ -> },
        { _ -> },
        { },
        { },
        "Example Medical Center",
        false,
        null,
        false,
        true,
        true,
        true,
        false,
        true,
        { _ -> },
        { _ -> },
        { _ -> },
        { },
        { },
        false,
        rememberScrollState(),
        PEThemeProvider.getCurrentTheme(),
        Modifier.padding(16.dp),
    )
}

/**
 * Mirrors PasswordField: an optional disabled password field with a password autofill hint sits
 * under a white overlay behind the visible username field. The visible field reports its window
 * position, scrolls itself into view on focus, and calls onContinuePressed from the keyboard's
 * Next action.
 */
@Composable
fun UsernameField(
    username: String,
    password: String,
    setUsername: (String) -> Unit,
    setPassword: (String) -> Unit,
    showHiddenPasswordField: Boolean,
    oneFieldContentDescription: String,
    triggerShowKeyboard: Boolean,
    isUsernameLocked: Boolean,
    usernameFocusRequester: FocusRequester,
    updateUsernameFieldPosition: (Offset, Int) -> Unit,
    scrollToUsername: () -> Unit,
    onContinuePressed: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
    ) {
        // Password field for autofill, hidden from view and accessibility under a white overlay
        if (showHiddenPasswordField) {
            MyChartSecureTextField(
                onValueChange = setPassword,
                value = password,
                inputType = 129,
                autofillHints = listOf("password"),
                enabled = false,
                modifier = Modifier.clearAndSetSemantics { },
            )
            Box(modifier = Modifier.matchParentSize().background(Color.White))
        }

        // requestFocus follows triggerShowKeyboard, which the container holds true for only 100 ms
        // when it wants the cursor and keyboard here.
        MyChartTextField(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    updateUsernameFieldPosition(
                        coordinates.localToWindow(Offset.Zero),
                        coordinates.size.height,
                    )
                }
                .onFocusEvent { focusState ->
                    if (focusState.hasFocus) {
                        scrollToUsername()
                    }
                }
                .focusRequester(usernameFocusRequester),
            contentDescription = oneFieldContentDescription,
            onTextChangedCallback = { text ->
                // Ignore edits while the username is locked
                if (!isUsernameLocked) {
                    // While the container reports loading or passkey verification, typed text is
                    // not passed to the caller, so the stored username stays unchanged.
                    setUsername(text)
                }
            },
            startingValue = username,
            singleLine = true,
            transformationMethod = EndCursorTransformationMethod(),
            inputType = 32,
            requestFocus = triggerShowKeyboard,
            autofillHints = listOf("username"),
            imeAction = ImeAction.Next,
            onImeAction = { onContinuePressed() },
        )
    }
}
