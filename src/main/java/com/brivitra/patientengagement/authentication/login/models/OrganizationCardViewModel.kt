/*
 * Keeps one organization card's state in a single immutable UiState held by a StateFlow. Every
 * change copies the state inside update, so collectors always see whole snapshots. setOrganization
 * must come first: until it stores an OrganizationLogin, many handlers return at once. The mode
 * moves among UsernamePassword, OneField, EpicID, Local and Secondary through setLoginMode and
 * onChangeModesSelected. The typed username and password then feed LoginHelper's username/password
 * or passkey login. Passkey checks and scrolling run in viewModelScope, so they end with the view
 * model.
 */
package com.brivitra.patientengagement.authentication.login.models

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication.AccountManagementType
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.fragments.EnterPasscodeDialogFragment
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.fragments.SupportOptionsFragment
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginMethod
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.authentication.passkey.PasskeyUtilities
import com.brivitra.patientengagement.authentication.utilities.RestrictedAccessTokenStore
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The state of one organization's login card, and what its buttons do: log in with a username and
 * password, a MyChart Central ID, a passkey, the passcode or biometrics set up on the device; ask
 * for help, sign up or recover login information; remove the organization from the favorites.
 */
class OrganizationCardViewModel : ViewModel() {

    /** The notice at the top of the card. */
    data class BannerInfoModel(val text: String, val showWarningIcon: Boolean)

    /**
     * The defaults describe a card before setOrganization: no entry, UsernamePassword mode, blank
     * texts and false flags. transitionModeForAXFocus is set to the new mode on each mode change
     * and reset to null by clearLoginFocusState.
     */
    data class UiState(
        val phonebookEntry: IPEPhonebookEntry? = null,
        val orgName: String = "",
        val myChartBrandName: String = "",
        val orgLogoImageSource: IImageDataSource? = null,
        val theme: IPETheme = LoginTheme(),
        val bannerInfo: BannerInfoModel? = null,
        val hideEpicIDBanner: Boolean = false,
        val loginMode: LoginMode = LoginMode.UsernamePassword,
        val transitionModeForAXFocus: LoginMode? = null,
        val triggerUsernameFocusOnAppear: Boolean = false,
        val canChangeModes: Boolean = false,
        val usernameLabel: String = "",
        val passwordLabel: String = "",
        val username: String = "",
        val password: String = "",
        val myChartCentralUsername: String = "",
        val isMyChartCentral: Boolean = false,
        val isLiveOnMyChartCentral: Boolean = false,
        val hasPasscodeSetUp: Boolean = false,
        val hasBiometricsSetUp: Boolean = false,
        val hasSupportOptions: Boolean = false,
        val canLaunchSignUp: Boolean = false,
        val canLaunchForgotUsernameWorkflow: Boolean = false,
        val canLaunchForgotPasswordWorkflow: Boolean = false,
        val loginFeatures: List<LoginFeature> = emptyList(),
        val loginMethods: List<LoginMethod> = emptyList(),
        val showCovidWidget: Boolean = false,
        val covidLiveModel: LiveModel? = null,
        val showPrimaryPasskeyButton: Boolean = false,
        val showSecondaryPasskeyButton: Boolean = false,
        val verifyingPasskey: Boolean = false,
        val usernameServiceLoading: Boolean = false,
        val editMode: Boolean = false,
        val isSelectedOrganizationCard: Boolean = false,
        val scrollState: ScrollState = ScrollState(0)
    )

    /**
     * Written only here; the outside sees it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState

    /**
     * Null until setOrganization; the handlers that begin with `organization ?: return` do nothing
     * while it is null.
     */
    private var organization: OrganizationLogin? = null

    fun setOrganization(context: Context, org: OrganizationLogin) {
        val entry = org.phonebookEntry
        // Read before organization is assigned below, so it is true only on the first call.
        val isFirstSet = organization == null
        // Login information that comes in after the card may change the way the organization takes.
        val centralChanged = _uiState.value.isMyChartCentral != org.isMyChartCentral || _uiState.value.isLiveOnMyChartCentral != org.isLiveOnMyChartCentral
        organization = org
        val theme = org.getLoginTheme(context)
        // Rebuilds the organization-derived fields but leaves loginMode, username and password
        // alone, so a repeat call keeps what the user typed unless the mode is reset below.
        _uiState.update { state ->
            state.copy(
                phonebookEntry = entry,
                orgName = entry.organizationName ?: "",
                myChartBrandName = entry.myChartBrandName ?: "",
                theme = theme,
                bannerInfo = org.infoBannerShortText?.takeIf { it.isNotBlank() }?.let {
                    // A blank or missing short text gives no banner at all. Only WARNING and ALERT
                    // show the warning icon; any other type, UNKNOWN included, shows a plain
                    // banner.
                    BannerInfoModel(it, org.bannerType == BannerType.WARNING || org.bannerType == BannerType.ALERT)
                },
                usernameLabel = if (org.hasCustomUsernameLabel()) org.getUsernameText(context) else "",
                passwordLabel = if (org.hasCustomPasswordLabel()) org.getPasswordText(context) else "",
                isMyChartCentral = org.isMyChartCentral,
                isLiveOnMyChartCentral = org.isLiveOnMyChartCentral,
                hideEpicIDBanner = org.isMyChartCentral,
                hasPasscodeSetUp = entry.hasPasscodeSetUp(),
                hasBiometricsSetUp = entry.hasBiometricsSetUp(context),
                hasSupportOptions = org.supportFeatures.isNotEmpty() || !entry.faqUrl.isNullOrBlank() ||
                        !entry.supportPhoneNumber.isNullOrBlank() || !entry.supportEmailAddress.isNullOrBlank(),
                canLaunchSignUp = refApi?.canLaunchSignUpWorkflow(entry) == true,
                canLaunchForgotUsernameWorkflow = entry.isUsernamePasswordLoginAllowed,
                canLaunchForgotPasswordWorkflow = entry.isUsernamePasswordLoginAllowed,
                loginFeatures = org.loginFeatures,
                loginMethods = org.loginMethods.filterNot { SamlLoginActivity.shouldHideSamlLoginMethod(it) },
                showCovidWidget = RestrictedAccessTokenStore.getToken(IAuthenticationComponentAPI.RestrictedAccessTokenType.PreloginCovidStatus)
                    ?.let { it.hasValues() && it.orgId.equals(org.orgId, ignoreCase = true) } == true,
                showSecondaryPasskeyButton = org.isPasskeyLoginEnabled && PasskeyUtilities.isPasskeyEnabled()
            )
        }
        // Example: on the first call with a passcode set up, the card opens in Secondary. If later
        // login information turns isLiveOnMyChartCentral from false to true with nothing set up,
        // the card resets to OneField. A later call with unchanged flags keeps the mode the user
        // chose.
        if (isFirstSet || centralChanged) {
            resetLoginMode(context)
        }
    }

    /** The mode a card starts in: the device's passcode or biometrics if set up, else what the organization takes. */
    private fun defaultPrimaryMode(org: OrganizationLogin): LoginMode = when {
        // OrganizationLogin makes isLiveOnMyChartCentral false whenever isMyChartCentral is true,
        // so the two branches never overlap. A Central authority gives EpicID, a live organization
        // OneField, any other UsernamePassword.
        org.isMyChartCentral -> LoginMode.EpicID
        org.isLiveOnMyChartCentral -> LoginMode.OneField
        else -> LoginMode.UsernamePassword
    }

    fun resetLoginMode(context: Context) {
        val org = organization ?: return
        val entry = org.phonebookEntry
        val hasSecondary = entry.hasPasscodeSetUp() || entry.hasBiometricsSetUp(context)
        // A passcode or biometrics on the device outranks the organization's own mode.
        setLoginMode(context, if (hasSecondary) LoginMode.Secondary else defaultPrimaryMode(org))
    }

    /**
     * Does not require an organization: with none, canChangeModes and both setup flags come out
     * false. The setup flags are read again here, so each mode change shows the device's current
     * setup.
     */
    fun setLoginMode(context: Context, mode: LoginMode) {
        val org = organization
        val entry = org?.phonebookEntry
        val canUseSecondary = entry != null && (entry.hasPasscodeSetUp() || entry.hasBiometricsSetUp(context))
        _uiState.update {
            it.copy(
                loginMode = mode,
                transitionModeForAXFocus = mode,
                canChangeModes = canUseSecondary,
                hasPasscodeSetUp = entry?.hasPasscodeSetUp() == true,
                hasBiometricsSetUp = entry?.hasBiometricsSetUp(context) == true,
                showPrimaryPasskeyButton = mode == LoginMode.EpicID && org?.myChartCentralPasskeyState == com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo.PasskeyState.USED
            )
        }
    }

    /** Switches between the device's passcode or biometrics and the organization's own login. */
    fun onChangeModesSelected() {
        val org = organization ?: return
        _uiState.update {
            // Example: from Secondary on a live organization it goes to OneField; from any other
            // mode it goes to Secondary. Each switch clears the password.
            val mode = if (it.loginMode == LoginMode.Secondary) defaultPrimaryMode(org) else LoginMode.Secondary
            it.copy(loginMode = mode, transitionModeForAXFocus = mode, password = "")
        }
    }

    fun clearLoginFocusState() {
        // Also drops the username-focus request set by onEpicIDCancelButtonSelected.
        _uiState.update { it.copy(transitionModeForAXFocus = null, triggerUsernameFocusOnAppear = false) }
    }

    fun onMyChartCentralUsernameChanged(username: String, mode: LoginMode) {
        _uiState.update {
            // In EpicID mode the text also goes to myChartCentralUsername, which onPasskeySelected
            // prefers over username.
            if (mode == LoginMode.EpicID) it.copy(myChartCentralUsername = username, username = username) else it.copy(username = username)
        }
    }

    fun onMyChartCentralPasswordChanged(password: String) {
        _uiState.update { it.copy(password = password) }
    }

    /** Logs in with the username and password typed on the card; the password is cleared from the card. */
    fun loginButtonSelected() {
        val state = _uiState.value
        // True only for a Central ID typed on an organization that is not itself a Central
        // authority. It is false when organization is null, because null == false is false.
        val withCentral = state.loginMode == LoginMode.EpicID && organization?.isMyChartCentral == false
        // The username is trimmed and the password is sent as typed.
        LoginHelper.performUsernamePasswordLogin(organization, state.username.trim(), state.password, true, withCentral)
        // Clears only the password; the username stays on the card for another try.
        _uiState.update { it.copy(password = "") }
    }

    /** The card's main button: moves on from the single ID field, or logs in. */
    fun onContinueButtonSelected(activity: Activity?, fragmentManager: FragmentManager) {
        if (_uiState.value.loginMode == LoginMode.OneField) {
            // With no activity, the OneField step does nothing.
            activity?.let { onEpicIDContinueButtonSelected(it) }
        } else {
            loginButtonSelected()
        }
    }

    /**
     * After the single ID field: an ID with an @ is a MyChart Central ID, anything else a username
     * of the organization; the card then asks for the matching password.
     */
    fun onEpicIDContinueButtonSelected(context: Context) {
        val username = _uiState.value.username.trim()
        // A blank ID leaves the card in OneField.
        if (username.isEmpty()) {
            return
        }
        // Example: "user@host" switches to EpicID; "user1" switches to Local.
        setLoginMode(context, if (username.contains('@')) LoginMode.EpicID else LoginMode.Local)
    }

    /** Back to typing the ID. */
    fun onEpicIDCancelButtonSelected(context: Context) {
        val org = organization ?: return
        // The focus request stays set until clearLoginFocusState clears it.
        _uiState.update { it.copy(password = "", triggerUsernameFocusOnAppear = true) }
        setLoginMode(context, defaultPrimaryMode(org))
    }

    private fun launchAccountManagement(context: Context, type: AccountManagementType) {
        val org = organization ?: return
        // Does nothing if the hosting API is absent or gives no intent.
        val intent = getAuthHostingApi()?.getAccountManagementIntent(context, org.phonebookEntry, type, org.getLoginTheme(context)) ?: return
        context.startActivity(intent)
    }

    fun onForgotUsernameSelected(context: Context) = launchAccountManagement(context, AccountManagementType.UsernameRecovery)

    fun onForgotPasswordSelected(context: Context) = launchAccountManagement(context, AccountManagementType.PasswordRecovery)

    /**
     * Lets Java callers pass only the context.
     */
    @JvmOverloads
    fun launchSignUp(context: Context, fromCard: Boolean = false) = launchAccountManagement(context, AccountManagementType.SignUp)

    fun onMyChartCentralSupportSelected(context: Context?) {
        val org = organization ?: return
        // Uses the Central authority's entry when the organization has a central configuration,
        // else the organization's own. A blank FAQ link or a null context opens nothing.
        val centralEntry = org.phonebookEntry.centralConfig?.centralAuthorityPBEntry ?: org.phonebookEntry
        centralEntry.faqUrl?.takeIf { it.isNotBlank() }?.let { url ->
            context?.startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url)))
        }
    }

    fun onNeedHelpSelected(fragmentManager: FragmentManager) {
        val org = organization ?: return
        SupportOptionsFragment.getInstance(org.orgId, null).show(fragmentManager, SupportOptionsFragment::class.java.simpleName)
    }

    fun onPasscodeSelected(context: Context, fragmentManager: FragmentManager) {
        val org = organization ?: return
        EnterPasscodeDialogFragment.newInstance(org.orgId, org.phonebookEntry.myChartBrandName)
            .show(fragmentManager, EnterPasscodeDialogFragment::class.java.simpleName)
    }

    /** Asks the credential manager for a passkey of the organization, and logs in with it. */
    fun onPasskeySelected(activity: Activity) {
        val org = organization ?: return
        // The Central username if one is typed, else the card's username. Blank becomes null, so
        // the passkey request goes without an identifier.
        val identifier = _uiState.value.myChartCentralUsername.ifBlank { _uiState.value.username }.takeIf { it.isNotBlank() }
        // Set before the coroutine starts and cleared in finally, so a failure or a cancellation
        // also ends the spinner state.
        _uiState.update { it.copy(verifyingPasskey = true) }
        viewModelScope.launch {
            try {
                // The callback shows or hides the primary passkey button by whether a passkey was
                // found.
                val result = LoginHelper.tryPasskeyAuthentication(org, activity, { found ->
                    _uiState.update { it.copy(showPrimaryPasskeyButton = found) }
                }, identifier, org.isLiveOnMyChartCentral)
                // Only a Success result logs in; any other result just ends verifying.
                if (result is PasskeyUtilities.PasskeyCredentialResult.Success) {
                    LoginHelper.performPasskeyLogin(org, result, identifier, org.isLiveOnMyChartCentral)
                }
            } finally {
                _uiState.update { it.copy(verifyingPasskey = false) }
            }
        }
    }

    /** Asks to confirm, then takes the organization off the favorites. */
    fun onRemoveOrgSelected(context: Context, fragmentManager: FragmentManager, orgName: String) {
        val org = organization ?: return
        // The message uses the orgName argument, not the organization's stored name.
        val alert = AlertUtil.makeAlertFragment(context, org.getLoginTheme(context), null, context.getString(R.string.wp_login_remove_org_message, orgName), true)
        alert.addPositiveButton(context.getString(R.string.wp_login_remove_org_confirm)) { _, _ ->
            refApi?.removeWebServerFromPreferred(context, org.orgId)
            // Sent after the removal, so receivers of ACTION_CHANGE_FAVORITE_ORGS see the new
            // favorites.
            BroadcastManager.sendLocalBroadcast(context, LoginFragment.ACTION_CHANGE_FAVORITE_ORGS)
        }
        // The empty handler only dismisses the alert.
        alert.addNegativeButton(context.getString(R.string.wp_generic_cancel)) { _, _ -> }
        alert.show(fragmentManager, null)
    }

    fun setEditMode(editMode: Boolean) {
        _uiState.update { it.copy(editMode = editMode) }
    }

    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        _uiState.update { it.copy(isSelectedOrganizationCard = isSelected) }
    }

    fun scrollToTop() {
        // Read before launching; animateScrollTo suspends, so it runs in viewModelScope.
        val scrollState = _uiState.value.scrollState
        viewModelScope.launch { scrollState.animateScrollTo(0) }
    }
}
