/*
 * Lays out one organization's login card from top to bottom inside a vertical scroll driven by the
 * caller's ScrollState. The order is: header, edit toggle, remove button in edit mode, the
 * controls for the current LoginMode, the mode switch, one button per login method and feature,
 * help and sign-up, and the COVID widget. The card keeps no state of its own: values come in as
 * parameters, actions leave through callbacks, and edit mode changes only through setEditMode.
 * While edit mode is on, the actions wrapped in an enabled check do nothing. These include login,
 * passcode, biometrics, the mode switch and the prelogin link buttons.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone

/**
 * One organization's login card: its header and banner, the fields of its login mode, its other
 * login methods and buttons, help and sign-up, and the COVID status when one may be shown before
 * login. Its edit button turns edit mode on and off; in edit mode the card offers to remove the
 * organization instead.
 */
@Composable
fun OrganizationCard(
    bannerInfo: BannerInfoModel?,
    canChangeModes: Boolean,
    canLaunchForgotUsernameWorkflow: Boolean,
    canLaunchForgotPasswordWorkflow: Boolean,
    canLaunchSignUp: Boolean,
    covidLiveModel: LiveModel?,
    editMode: Boolean,
    clearLoginFocusState: () -> Unit,
    hasBiometricsSetUp: Boolean,
    hasPasscodeSetUp: Boolean,
    hasSupportOptions: Boolean,
    isLiveOnMyChartCentral: Boolean,
    isMyChartCentral: Boolean,
    isOrganizationHiddenFromLogin: Boolean,
    isSelectedOrganizationCard: Boolean,
    launchSignUp: (Context) -> Unit,
    loginButtonSelected: () -> Unit,
    loginFeatures: List<LoginFeature>,
    loginMethods: List<LoginMethod>,
    loginMode: LoginMode,
    myChartBrandName: String,
    myChartCentralUsername: String,
    onBiometricsSelected: () -> Unit,
    onChangeModesSelected: () -> Unit,
    onContinueButtonSelected: () -> Unit,
    onEpicIDCancelButtonSelected: (Context) -> Unit,
    onEpicIDContinueButtonSelected: (Context) -> Unit,
    onEpicIDPasswordChanged: (String) -> Unit,
    onEpicIDUsernameChanged: (String, LoginMode) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    onPasscodeSelected: (Context) -> Unit,
    onPasskeySelected: () -> Unit,
    onRemoveOrgSelected: (Context, String) -> Unit,
    orgLogoImageSource: IImageDataSource?,
    orgName: String,
    password: String,
    passwordLabel: String,
    phonebookEntry: IPEPhonebookEntry?,
    scrollState: ScrollState,
    setEditMode: (Boolean) -> Unit,
    setIsSelectedOrganizationCard: (Boolean) -> Unit,
    showCovidWidget: Boolean,
    showForgotPasswordOverflow: Boolean,
    showPasskeyButton: Boolean,
    showPasskeyButtonSecondary: Boolean,
    theme: IPETheme,
    username: String,
    usernameLabel: String,
    loginFocusState: LoginMode?,
    triggerUsernameFocusOnAppear: Boolean,
    verifyingPasskey: Boolean
) {
    val context = LocalContext.current
    // Derived on every recomposition. For example, editMode = true gives enabled = false, which
    // the click handlers below and ActionButtonsContainer check before acting.
    val enabled = !editMode

    // Focus moves to the fields only on the card the pager shows.
    LaunchedEffect(isSelectedOrganizationCard) {
        // The effect is keyed on isSelectedOrganizationCard, so it runs on first composition and
        // again whenever the card gains or loses selection. Only losing it, or starting
        // unselected, clears the focus state.
        if (!isSelectedOrganizationCard) {
            clearLoginFocusState()
        }
    }

    // The same ScrollState is also handed to EpicIDContainer, so that container and this column
    // share one scroll position.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(scrollState)) {
        OrganizationCardHeader(bannerInfo, orgLogoImageSource, myChartBrandName, isOrganizationHiddenFromLogin, theme)

        // The toggle is not gated by enabled, so it works in both modes. It flips the current
        // editMode, and its label shows the done text while edit mode is on.
        CoreButton(
            onClick = { setEditMode(!editMode) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            text = stringResource(if (editMode) R.string.wp_login_edit_orgs_done else R.string.wp_login_edit_orgs),
            priority = ButtonPriority.TERTIARY,
            tone = ButtonTone.NEUTRAL,
            theme = theme
        )

        // The remove button exists only in edit mode. It passes the Context and orgName so the
        // caller knows which organization to remove.
        if (editMode) {
            CoreButton(
                onClick = { onRemoveOrgSelected(context, orgName) },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                text = stringResource(R.string.wp_login_remove_org_confirm),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.NEGATIVE,
                theme = theme
            )
        }

        // Secondary shows passcode and biometrics buttons, and UsernamePassword shows the plain
        // fields. Every other mode, including EpicID, falls through to EpicIDContainer.
        when (loginMode) {
            is LoginMode.Secondary -> {
                // If the user is in Secondary mode but has neither passcode nor biometrics set up,
                // this slot stays empty and only the mode switch, if allowed, remains.
                if (hasPasscodeSetUp) {
                    CoreButton(
                        onClick = { if (enabled) onPasscodeSelected(context) },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                        text = stringResource(R.string.wp_login_use_passcode),
                        priority = ButtonPriority.PRIMARY,
                        tone = ButtonTone.POSITIVE,
                        theme = theme
                    )
                }
                if (hasBiometricsSetUp) {
                    CoreButton(
                        onClick = { if (enabled) onBiometricsSelected() },
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                        text = stringResource(R.string.wp_login_use_biometrics),
                        priority = ButtonPriority.PRIMARY,
                        tone = ButtonTone.POSITIVE,
                        theme = theme
                    )
                }
            }
            is LoginMode.UsernamePassword -> {
                // The != false test shows the fields when phonebookEntry is null or its flag is
                // null or true. Only an explicit false hides them. For example, phonebookEntry =
                // null gives null != false, which is true, so the fields are shown.
                if (phonebookEntry?.isUsernamePasswordLoginAllowed != false) {
                    UsernameAndPasswordContainer(
                        usernameLabel = usernameLabel,
                        username = username,
                        setUsername = onEpicIDUsernameChanged,
                        passwordLabel = passwordLabel,
                        password = password,
                        setPassword = onEpicIDPasswordChanged,
                        onLoginSelected = { if (enabled) loginButtonSelected() },
                        mode = loginFocusState,
                        showForgotUsername = canLaunchForgotUsernameWorkflow,
                        showForgotPassword = canLaunchForgotPasswordWorkflow,
                        showExtraSupport = hasSupportOptions,
                        onForgotUsernameSelected = onForgotUsernameSelected,
                        onForgotPasswordSelected = onForgotPasswordSelected,
                        onExtraSupportSelected = onNeedHelpSelected,
                        theme = theme,
                        modifier = Modifier.padding(16.dp)
                    )
                }
            }
            else -> {
                // In EpicID mode with a non-blank myChartCentralUsername, that name fills the
                // username field. In any other mode, or when that name is blank, username is used.
                // The forgot option for the central ID is offered when the organization is MyChart
                // Central or live on it.
                EpicIDContainer(
                    usernameLabel = usernameLabel,
                    username = if (loginMode is LoginMode.EpicID && myChartCentralUsername.isNotBlank()) myChartCentralUsername else username,
                    setUsername = onEpicIDUsernameChanged,
                    passwordLabel = passwordLabel,
                    password = password,
                    setPassword = onEpicIDPasswordChanged,
                    passkeyEnabled = showPasskeyButtonSecondary,
                    loginMode = loginMode,
                    onContinueSelected = onEpicIDContinueButtonSelected,
                    onEditSelected = onEpicIDCancelButtonSelected,
                    onLoginSelected = { if (enabled) onContinueButtonSelected() },
                    onPasskeySelected = onPasskeySelected,
                    organizationName = orgName,
                    isLoading = showForgotPasswordOverflow,
                    transitionModeForAXFocus = loginFocusState,
                    triggerUsernameFocusOnAppear = triggerUsernameFocusOnAppear,
                    showForgotUsernameOption = canLaunchForgotUsernameWorkflow,
                    showForgotPasswordOption = canLaunchForgotPasswordWorkflow,
                    showForgotEpicIdOption = isMyChartCentral || isLiveOnMyChartCentral,
                    isMyChartCentral = isMyChartCentral,
                    showShimmer = showPasskeyButton,
                    onForgotEpicIDPasswordSelected = onForgotPasswordSelected,
                    onForgotUsernameSelected = onForgotUsernameSelected,
                    onForgotPasswordSelected = onForgotPasswordSelected,
                    onExtraSupportSelected = onNeedHelpSelected,
                    onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
                    isVerifyingPasskey = verifyingPasskey,
                    scrollState = scrollState,
                    theme = theme,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // The label depends on the mode: in Secondary it offers username and password, otherwise
        // it offers the secondary login. The button only reports the choice; the new mode comes
        // back in loginMode.
        if (canChangeModes) {
            CoreButton(
                onClick = { if (enabled) onChangeModesSelected() },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                text = stringResource(
                    if (loginMode is LoginMode.Secondary) R.string.wp_login_use_username_password else R.string.wp_login_use_secondary_login
                ),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                theme = theme
            )
        }

        // The organization's other ways to log in and its buttons open its prelogin links.
        (loginMethods + loginFeatures).forEach { feature ->
            CoreButton(
                onClick = {
                    if (enabled) {
                        // Method buttons come before feature buttons, each group in list order. A
                        // null name gives a button with empty text, and the organization id is
                        // null when there is no phonebook entry.
                        PreloginDeeplinkManager.handlePreloginLink(context, phonebookEntry?.orgId, feature.uri)
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                text = feature.name ?: "",
                priority = ButtonPriority.SECONDARY,
                tone = ButtonTone.NEUTRAL,
                theme = theme
            )
        }

        // Keeps a 16dp gap between the login area above and the help and sign-up buttons.
        Spacer(modifier = Modifier.height(16.dp))
        // enabled is passed down so these buttons follow edit mode too. Sign-up is wrapped so
        // launchSignUp receives the composition's Context.
        ActionButtonsContainer(
            hasSupportOptions = hasSupportOptions,
            canLaunchSignUp = canLaunchSignUp,
            onSignUpSelected = { launchSignUp(context) },
            onNeedHelpSelected = onNeedHelpSelected,
            enabled = enabled,
            theme = theme,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // The widget needs both the flag and a phonebook entry. The null check also smart-casts
        // phonebookEntry to non-null for the call.
        if (showCovidWidget && phonebookEntry != null) {
            PreLoginCovidStatusWidget(covidLiveModel, phonebookEntry, theme)
        }
    }
}
