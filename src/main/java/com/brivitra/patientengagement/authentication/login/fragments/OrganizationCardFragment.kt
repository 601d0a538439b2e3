/*
 * Shows one organization's login card in Compose and forwards the card's UI events to a view model
 * scoped to this fragment. The organization is not kept in the fragment: it is looked up by the ID
 * in the fragment arguments through an activity-scoped LoginLiveModel. That model also calls a
 * listener registered here, so later organization updates reach the view model. Outside callers
 * drive the card through public methods for pre-login workflow results, SSO token results,
 * automatic login start, edit mode, selection and scrolling. A biometric request made after the
 * state is saved is held in a flag and replayed in onResume. Passcode dialog results come back
 * through the IPasscodeListener methods.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import com.brivitra.patientengagement.core.session.IPETheme
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.PreloginDeeplinkManager
import com.brivitra.patientengagement.authentication.login.views.OrganizationCard
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralLoginInfo
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.ToastUtil

class OrganizationCardFragment : Fragment(), EnterPasscodeDialogFragment.IPasscodeListener {

    /**
     * Scoped to this fragment, so each organization card keeps its own UI state.
     */
    private val viewModel: OrganizationCardViewModel by viewModels()

    /**
     * Scoped to the hosting activity, so all cards share one LoginLiveModel; requireActivity
     * throws if this is read before the fragment is attached.
     */
    private val loginModel: LoginLiveModel by viewModels({ requireActivity() })

    // Set when biometrics were requested while the fragment state was saved; the prompt is shown on resume.
    private var hasPendingBiometricPrompt = false

    /**
     * Read anew from loginModel on every access, so it is null when no organization matches orgId.
     * Most callers wrap it in let, but handlePreLoginDeeplink and onPasscodeSuccess pass it on as
     * it is.
     */
    private val organization
        get() = loginModel.getOrganization(orgId)

    /**
     * Registered in onCreate, this pushes each updated organization into the view model. It does
     * nothing while the fragment has no context.
     */
    private var organizationUpdateListener = IOrganizationUpdateListener { org ->
        context?.let { context ->
            viewModel.setOrganization(context, org)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the organization or the context is missing here, no listener is registered and the
        // view model never receives an organization.
        organization?.let { organization ->
            context?.let { context ->
                loginModel.addListener(organization, organizationUpdateListener)
                viewModel.setOrganization(context, organization)

                // Runs on every child attach, including a passcode dialog restored from saved
                // state, so the restored dialog still reports back to this fragment.
                childFragmentManager.addFragmentOnAttachListener { _, fragment ->
                    (fragment as? EnterPasscodeDialogFragment)?.setOnPasscodeListener(this)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns a null view when the fragment has no context.
        return context?.let { context ->
            ComposeView(context).apply {
                setContent {
                    // collectAsState recomposes the card each time uiState emits a new value.
                    val uiState = viewModel.uiState.collectAsState().value
                    // remember(viewModel) keeps the method references stable across
                    // recompositions. The lambdas that read activity, context or
                    // childFragmentManager are rebuilt each time. Some parameters map to state
                    // fields with other names: showForgotPasswordOverflow takes
                    // usernameServiceLoading, and isOrganizationHiddenFromLogin takes
                    // hideEpicIDBanner. onPasskeySelected does nothing while the fragment has no
                    // activity.
                    OrganizationCard(
                        bannerInfo = uiState.bannerInfo,
                        canChangeModes = uiState.canChangeModes,
                        canLaunchForgotUsernameWorkflow = uiState.canLaunchForgotUsernameWorkflow,
                        canLaunchForgotPasswordWorkflow = uiState.canLaunchForgotPasswordWorkflow,
                        canLaunchSignUp = uiState.canLaunchSignUp,
                        covidLiveModel = uiState.covidLiveModel,
                        editMode = uiState.editMode,
                        clearLoginFocusState = remember(viewModel) { viewModel::clearLoginFocusState },
                        hasBiometricsSetUp = uiState.hasBiometricsSetUp,
                        hasPasscodeSetUp = uiState.hasPasscodeSetUp,
                        hasSupportOptions = uiState.hasSupportOptions,
                        isLiveOnMyChartCentral = uiState.isLiveOnMyChartCentral,
                        isMyChartCentral = uiState.isMyChartCentral,
                        isOrganizationHiddenFromLogin = uiState.hideEpicIDBanner,
                        isSelectedOrganizationCard = uiState.isSelectedOrganizationCard,
                        launchSignUp = { viewModel.launchSignUp(it, true) },
                        loginButtonSelected = remember(viewModel) { viewModel::loginButtonSelected },
                        loginFeatures = uiState.loginFeatures,
                        loginMethods = uiState.loginMethods,
                        loginMode = uiState.loginMode,
                        myChartBrandName = uiState.myChartBrandName,
                        myChartCentralUsername = uiState.myChartCentralUsername,
                        onBiometricsSelected = ::onBiometricsSelected,
                        onChangeModesSelected = remember(viewModel) { viewModel::onChangeModesSelected },
                        onContinueButtonSelected = {
                            viewModel.onContinueButtonSelected(activity, childFragmentManager)
                        },
                        onEpicIDCancelButtonSelected = remember(viewModel) { viewModel::onEpicIDCancelButtonSelected },
                        onEpicIDContinueButtonSelected = remember(viewModel) { viewModel::onEpicIDContinueButtonSelected },
                        onEpicIDPasswordChanged = remember(viewModel) { viewModel::onMyChartCentralPasswordChanged },
                        onEpicIDUsernameChanged = remember(viewModel) { viewModel::onMyChartCentralUsernameChanged },
                        onForgotPasswordSelected = remember(viewModel) { viewModel::onForgotPasswordSelected },
                        onForgotUsernameSelected = remember(viewModel) { viewModel::onForgotUsernameSelected },
                        onMyChartCentralSupportSelected = {
                            viewModel.onMyChartCentralSupportSelected(context)
                        },
                        onNeedHelpSelected = {
                            viewModel.onNeedHelpSelected(childFragmentManager)
                        },
                        onPasscodeSelected = { viewModel.onPasscodeSelected(it, childFragmentManager) },
                        onPasskeySelected = { viewModel.onPasskeySelected(activity ?: return@OrganizationCard) },
                        onRemoveOrgSelected = { context, orgName ->
                            viewModel.onRemoveOrgSelected(context, childFragmentManager, orgName)
                        },
                        orgLogoImageSource = uiState.orgLogoImageSource,
                        orgName = uiState.orgName,
                        password = uiState.password,
                        passwordLabel = uiState.passwordLabel,
                        phonebookEntry = uiState.phonebookEntry,
                        scrollState = uiState.scrollState,
                        setEditMode = remember(viewModel) { viewModel::setEditMode },
                        setIsSelectedOrganizationCard = remember(viewModel) { viewModel::setIsSelectedOrganizationCard },
                        showCovidWidget = uiState.showCovidWidget,
                        showForgotPasswordOverflow = uiState.usernameServiceLoading,
                        showPasskeyButton = uiState.showPrimaryPasskeyButton,
                        showPasskeyButtonSecondary = uiState.showSecondaryPasskeyButton,
                        theme = uiState.theme,
                        username = uiState.username,
                        usernameLabel = uiState.usernameLabel,
                        loginFocusState = uiState.transitionModeForAXFocus,
                        triggerUsernameFocusOnAppear = uiState.triggerUsernameFocusOnAppear,
                        verifyingPasskey = uiState.verifyingPasskey
                    )
                }
            }
        }
    }

    /*
     * Called by activity result when a custom Pre-Login Workflow has finished
     */
    fun onHandlePreLoginResult(data: Intent) {
        // The result is applied only when EXTRA_ORG_ID equals this card's orgId, so results meant
        // for other cards are ignored. The branches are tried in order, and the first one whose
        // flag is set and whose method is available wins. For example, with both the passcode and
        // biometric flags true and a passcode set up, only the passcode flow starts.
        organization?.let { organization ->
            context?.let { context ->
                if (organization.orgId == data.getStringExtra(EXTRA_ORG_ID)) {
                    // This result was meant for me
                    if (data.getBooleanExtra(EXTRA_LAUNCH_PASSCODE, false) && organization.phonebookEntry.hasPasscodeSetUp()) {
                        viewModel.onPasscodeSelected(context, childFragmentManager)
                    } else if (data.getBooleanExtra(EXTRA_LAUNCH_BIOMETRIC, false) && organization.phonebookEntry.hasBiometricsSetUp(context)) {
                        onBiometricsSelected()
                    } else if (data.getBooleanExtra(EXTRA_LAUNCH_USERNAME_PASSWORD, false) && organization.phonebookEntry.isUsernamePasswordLoginAllowed) {
                        // An organization that is MyChartCentral gets EpicID even if it is also
                        // live on MyChartCentral. One that is only live gets OneField, and all
                        // others get UsernamePassword.
                        val mode = when {
                            organization.isMyChartCentral -> LoginMode.EpicID
                            organization.isLiveOnMyChartCentral -> LoginMode.OneField
                            else -> LoginMode.UsernamePassword
                        }

                        viewModel.setLoginMode(context, mode)
                    } else if (data.getBooleanExtra(EXTRA_LAUNCH_CUSTOM_LOGIN, false) && data.hasExtra(
                            EXTRA_CUSTOM_LOGIN_URI)) {
                        // The URI from the extra only selects one of the organization's own login
                        // methods, and the matched method's uri is the one launched. If nothing
                        // matches, nothing happens.
                        organization.getLoginMethodMatch(data.getStringExtra(EXTRA_CUSTOM_LOGIN_URI))?.let {
                            handlePreLoginDeeplink(it.uri)
                        }
                    }
                }
            }
        }
    }

    private fun handlePreLoginDeeplink(uri: String) {
        // activity and organization may both be null at this point, and they are passed through
        // unchecked.
        PreloginDeeplinkManager.handleDeeplink(activity, organization, uri)
    }

    private fun onBiometricsSelected() {
        // While the state is saved, the prompt is deferred by setting the flag. onResume clears
        // the flag and calls this again.
        if (isStateSaved) {
            // The prompt can't be shown now; onResume shows it later.
            hasPendingBiometricPrompt = true
            return
        }
        // The callback receives the organization and this fragment, and the orgId is passed along
        // as well.
        organization?.let { organization ->
            BiometricUtils.showBiometricPrompt(
                this@OrganizationCardFragment,
                organization.phonebookEntry.myChartBrandName,
                OnBiometricsSelectedCallback(organization, this@OrganizationCardFragment),
                organization.orgId
            )
        }
    }
    
    /**
     * With the default false, the login mode is reset only while the card shows
     * LoginMode.Secondary.
     */
    fun onLoginMethodsChanged(forceRecalculate: Boolean = false) {
        context?.let { context ->
            // Only reset when the secondary login mode is shown or a recalculation is forced.
            if (viewModel.uiState.value.loginMode == LoginMode.Secondary || forceRecalculate) {
                // Does nothing when the fragment has no context.
                viewModel.resetLoginMode(context)
            }
        }
    }

    override fun onPasscodeSuccess(username: String, token: String) {
        // Called by the passcode dialog after a successful entry. organization may be null here.
        LoginHelper.performDeviceTokenLogin(organization, username, token, false)
    }

    /**
     * Shows the out-of-attempts alert in this fragment's child manager and then resets the card's
     * login mode.
     */
    override fun onPasscodeOutOfAttempts() {
        context?.let { context ->
            AlertUtil.makeAlertFragment(
                context,
                null as IPETheme?,
                null,
                resources.getString(R.string.wp_login_alert_passcode_wrong_no_more_tries),
                true
            ).apply {
                addOKButton(context, null)
                show(childFragmentManager, null)
            }

            viewModel.resetLoginMode(context)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the call. isStateSaved is false by onResume, so the call
        // shows the prompt instead of setting the flag again.
        if (hasPendingBiometricPrompt) {
            hasPendingBiometricPrompt = false
            onBiometricsSelected()
        }
    }

    /**
     * Does nothing when the intent or the organization is null. The org ID must be non-blank and
     * match this card, ignoring case.
     */
    fun performSAMLLogin(intent: Intent?) {
        intent?.let { intent ->
            organization?.let { organization ->
                val orgId = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_ORG_ID")
                val username = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_USERNAME")
                val token = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_LUCY_TOKEN")
                val oAuthToken = intent.getStringExtra("SSOLoginActivity#EXTRA_SSO_LOGIN_OAUTH_TOKEN")
                if (!orgId.isNullOrBlank() && organization.orgId.equals(orgId, true)) {
                    // A non-blank token takes priority over the OAuth token. If both are blank, no
                    // login starts. username may still be null.
                    if (!token.isNullOrBlank()) {
                        LoginHelper.performTokenLogin(organization, username, token, false)
                    } else if (!oAuthToken.isNullOrBlank()) {
                        LoginHelper.performOAuthTokenLogin(organization, oAuthToken)
                    }
                }
            }
        }
    }

    /**
     * The organization ID passed in the fragment arguments, or an empty string if there is none
     */
    val orgId: String
        get() = arguments?.getString(KEY_ORG_ID) ?: ""

    /**
     * Uses the org passed in, not the organization property, and returns early if it has no
     * phonebookEntry or the fragment has no context. It starts the first method that applies:
     * passkey (state USED, with an activity present), then biometrics, then passcode, then a
     * single custom login method when username and password login is not allowed. If none of these
     * applies, it can show an optional toast.
     */
    fun autoStartLogin(
        org: OrganizationLogin,
        showLoginToAccessFeatureToast: Boolean
    ) {
        val entry = org.phonebookEntry ?: return
        val context = context ?: return
        val activity = activity

        if (org.myChartCentralPasskeyState == MyChartCentralLoginInfo.PasskeyState.USED && activity != null) {
            viewModel.onPasskeySelected(activity)
        } else if (entry.hasBiometricsSetUp(context)) {
            onBiometricsSelected()
        } else if (entry.hasPasscodeSetUp()) {
            viewModel.onPasscodeSelected(context, childFragmentManager)
        } else if (!entry.isUsernamePasswordLoginAllowed) {
            // Launch the single custom login method directly
            val deeplink = selectLoginMethodUri(org)
            // When the organization has no single usable custom method, selectLoginMethodUri
            // returns null and nothing is launched.
            if (!deeplink.isNullOrBlank()) {
                handlePreLoginDeeplink(deeplink)
            }
        } else if (showLoginToAccessFeatureToast) {
            ToastUtil.makeText(context, R.string.wp_login_deep_link_prompt_message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Drops methods without a uri and SAML logout URIs, and continues only if exactly one URI
     * remains. That URI is then rejected if it is for external SAML or external OIDC login. For
     * example, [A, logoutB] becomes [A], so A is used unless it is external; [A, C] yields null.
     */
    private fun selectLoginMethodUri(organization: OrganizationLogin) =
        organization.loginMethods
            .mapNotNull { it.uri }
            .filter { !SamlLoginActivity.isUriForSamlLogout(it) }
            .takeIf { it.size == 1 }
            ?.first()
            ?.takeIf { !SamlLoginActivity.isUriForExternalSaml(it) }
            ?.takeIf { !SSOLoginActivity.isUriForExternalOidcLogin(it) }

    fun launchSignUp() {
        // Calls the view model's launchSignUp without the second argument that the card's own
        // launchSignUp callback passes as true.
        context?.let { context ->
            viewModel.launchSignUp(context)
        }
    }
    
    /**
     * This and the two methods below forward directly to the view model, so the card's state
     * changes through the same path as its own callbacks.
     */
    fun toggleEditMode(editMode: Boolean) {
        viewModel.setEditMode(editMode)
    }
    
    fun setIsSelectedOrganizationCard(isSelected: Boolean) {
        viewModel.setIsSelectedOrganizationCard(isSelected)
    }
    
    fun scrollToTop() {
        viewModel.scrollToTop()
    }

    companion object {
        /**
         * orgId reads this key. An empty or missing value makes organization resolve by an empty
         * ID.
         */
        const val KEY_ORG_ID = "Org_Id"
        private const val KEY_FIRST_ORG = "First_Org"

        /**
         * These extra names are the keys that onHandlePreLoginResult reads from a pre-login
         * workflow's result intent.
         */
        const val EXTRA_ORG_ID = "OrganizationCardFragment#EXTRA_ORG_ID"
        const val EXTRA_LAUNCH_PASSCODE = "OrganizationCardFragment#EXTRA_LAUNCH_PASSCODE"
        const val EXTRA_LAUNCH_BIOMETRIC = "OrganizationCardFragment#EXTRA_LAUNCH_BIOMETRIC"
        const val EXTRA_LAUNCH_USERNAME_PASSWORD = "OrganizationCardFragment#EXTRA_LAUNCH_USERNAME_PASSWORD"
        const val EXTRA_LAUNCH_CUSTOM_LOGIN = "OrganizationCardFragment#EXTRA_LAUNCH_CUSTOM_LOGIN"
        const val EXTRA_CUSTOM_LOGIN_URI = "OrganizationCardFragment#EXTRA_CUSTOM_LOGIN_URI"

        /**
         * Stores only the org ID (plus the first-org flag) in the arguments. The organization
         * itself is looked up again through loginModel, including after the fragment is recreated.
         */
        @JvmStatic
        fun getInstance(org: OrganizationLogin, isFirstOrg: Boolean): OrganizationCardFragment {
            return OrganizationCardFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ORG_ID, org.orgId)
                    putBoolean(KEY_FIRST_ORG, isFirstOrg)
                }
            }
        }
    }
}
