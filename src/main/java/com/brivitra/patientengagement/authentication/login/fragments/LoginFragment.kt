package com.brivitra.patientengagement.authentication.login.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication.AccountManagementType
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.models.LoginLiveModel
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.authentication.login.utilities.LoginResultCode
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter
import com.brivitra.patientengagement.authentication.login.utilities.IOrganizationUpdateListener
import com.brivitra.patientengagement.authentication.login.utilities.getAuthHostingApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The login screen of the organizations: a pager of organization cards (the user's favorites, or
 * every organization of the phonebook when there are none), the loading indicator of the phonebook
 * and of a login in progress, and what happens when a login ends: the home screen after a success,
 * the error and its help after a failure. It also runs the login workflows other screens and links
 * start (an organization to pick, a token to log in with, a sign-up).
 */
class LoginFragment :
    PageControllerFragment<OrganizationController?>(), PageController, OrganizationController {

    internal val loginLiveModel: LoginLiveModel by activityViewModels()

    /** An organization's login information that comes in after the cards may make it live on MyChart Central. */
    private val orgUpdateListener = IOrganizationUpdateListener { lifecycleScope.launch { loadMyChartCentralPhonebookIfNeeded(context, false) } }

    /** The prelogin onboarding shows instead of the cards until the user has seen it. */
    internal var shouldDisplayOnboarding: Boolean = false
        private set

    internal var orgAdapter: OrgViewPagerAdapter? = null
        private set

    /** A login event that came while the screen was paused; handled when it resumes. */
    internal var pausedLoginEvent: Intent? = null

    /** The organization a workflow asked for, which the user is warned about leaving. */
    internal data class LockedOrgState(val org: OrganizationLogin, val newPage: Int, var hasShownWarning: Boolean)

    internal var lockedOrgState: LockedOrgState? = null
        private set

    private val workflowManager = LoginWorkflowManager()
    private var loadingView: View? = null
    private var loadingTextView: TextView? = null
    private val shownIndicators = mutableSetOf<LoadingIndicatorType>()
    private var loginReceiver: BroadcastReceiver? = null
    private var workflowReceiver: BroadcastReceiver? = null

    /**
     * The single sign-on page's result (the login broadcast receiver handles no such action); kept
     * from creation to destruction, as the result comes while the sign-on page covers this screen.
     */
    private val ssoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = handleLoginEvent(intent)
    }
    private val pageChangeCallback = LoginPageChangeCallback(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageController = this
        val context = requireContext()
        BroadcastManager.registerLocalReceiver(context, ssoReceiver, SSOLoginActivity.ACTION_SSO_LOGIN)
        // The prelogin onboarding comes first, once; a login workflow started from elsewhere skips it.
        if (savedInstanceState == null && pendingLoginWorkflowData == null &&
            refApi?.hasUserViewedPreLoginOnboarding(context) == false) {
            val onboardingIntent = com.brivitra.patientengagement.core.component.util.onboardingApi?.getPreloginOnboardingActivityIntent(context.applicationContext)
            if (onboardingIntent != null) {
                shouldDisplayOnboarding = true
                startActivity(onboardingIntent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.wp_login_fragment, container, false)
        val pager = checkNotNull(view.findViewById<ViewPager2>(R.id.wp_login_pager))
        orgAdapter = OrgViewPagerAdapter(this, true)
        pager.adapter = orgAdapter
        pager.registerOnPageChangeCallback(pageChangeCallback)
        viewPager = pager
        loadingView = view.findViewById(R.id.wp_login_loading)
        loadingTextView = view.findViewById(R.id.wp_login_loading_text)
        return view
    }

    override fun onDestroy() {
        context?.let { BroadcastManager.unregisterReceiver(it, ssoReceiver) }
        super.onDestroy()
    }

    override fun onDestroyView() {
        viewPager?.unregisterOnPageChangeCallback(pageChangeCallback)
        viewPager = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        activeInstances++
        val context = requireContext()
        val receiver = LoginBroadcastReceiver(this)
        loginReceiver = receiver
        BroadcastManager.registerLocalReceiver(context, receiver, IntentFilter().apply {
            addAction(ACTION_CHANGE_FAVORITE_ORGS)
            addAction(ACTION_LAUNCH_GET_HELP)
            addAction(ACTION_APP_FOREGROUNDED)
            addAction(ACTION_LOGIN_EVENT)
        })
        val workflow = LoginWorkflowBroadcastReceiver(this)
        workflowReceiver = workflow
        BroadcastManager.registerLocalReceiver(context, workflow, ACTION_EXECUTE_LOGIN_WORKFLOW)
        loginLiveModel.listenForOrgUpdates(orgUpdateListener)
        if (shouldDisplayOnboarding && refApi?.hasUserViewedPreLoginOnboarding(context) != false) {
            shouldDisplayOnboarding = false
        }
        lifecycleScope.launch {
            loadOrganizations(false)
            // A workflow asked for before this screen existed runs once the cards are there.
            pendingLoginWorkflowData?.let { data ->
                pendingLoginWorkflowData = null
                executeLoginWorkflow(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A result that came while paused, or one sent before this screen was listening.
        (pausedLoginEvent ?: pendingLoginEvent)?.let { event ->
            pausedLoginEvent = null
            pendingLoginEvent = null
            handleLoginEvent(event)
        }
    }

    override fun onStop() {
        activeInstances--
        context?.let { context ->
            BroadcastManager.unregisterReceiver(context, loginReceiver)
            BroadcastManager.unregisterReceiver(context, workflowReceiver)
        }
        loginReceiver = null
        workflowReceiver = null
        super.onStop()
    }

    /** The cards' organizations: the favorites, or every organization when there are none. */
    private fun pagerOrganizations(): List<OrganizationLogin> {
        val orgs = loginLiveModel.favoriteOrgs.ifEmpty { loginLiveModel.phonebookOrgs }
        val locked = lockedOrgState?.org ?: return orgs
        return if (orgs.any { it.orgId.equals(locked.orgId, ignoreCase = true) }) orgs else orgs + locked
    }

    internal fun rebuildLoginPager() {
        lifecycleScope.launch(Dispatchers.Main) {
            orgAdapter?.setOrgs(pagerOrganizations())
            updateUIForPage(currentPage)
        }
    }

    internal suspend fun loadMyChartCentralPhonebookIfNeeded(context: Context?, invalidatePhonebook: Boolean) {
        if (loginLiveModel.phonebookOrgs.any { it.isLiveOnMyChartCentral || it.isMyChartCentral }) {
            loginLiveModel.fetchOrganizations(context, invalidatePhonebook, true)
        }
    }

    internal fun showLoadingIndicator(type: LoadingIndicatorType) {
        shownIndicators.add(type)
        loadingTextView?.setText(if (type == LoadingIndicatorType.Phonebook) R.string.wp_login_loading else R.string.wp_login_logging_in)
        loadingView?.visibility = View.VISIBLE
    }

    internal fun hideLoadingIndicator(type: LoadingIndicatorType) {
        shownIndicators.remove(type)
        if (shownIndicators.isEmpty()) {
            loadingView?.visibility = View.GONE
        }
    }

    /** Says the organizations could not be loaded; [onDismiss] runs when the user closes the alert. */
    internal fun showPhonebookLoadingFailedAlert(onDismiss: () -> Unit) {
        lifecycleScope.launch(Dispatchers.Main) {
            val context = context ?: return@launch
            val alert = AlertUtil.makeAlertFragment(context, null as IPETheme?, context.getString(R.string.wp_login_phonebook_failed_title),
                context.getString(R.string.wp_login_phonebook_failed_message), false)
            alert.addOKButton(context) { _, _ -> onDismiss() }
            alert.show(childFragmentManager, null)
        }
    }

    internal fun onFavoriteOrgsChanged() {
        loginLiveModel.rebuildFavoriteOrgs()
        rebuildLoginPager()
    }

    internal fun launchGetHelp() {
        val org = orgAdapter?.getOrgAtPosition(currentPage) ?: return
        SupportOptionsFragment.getInstance(org.orgId, null).show(childFragmentManager, SupportOptionsFragment::class.java.simpleName)
    }

    override fun addOrganization() {
        val context = context ?: return
        refApi?.getOrgSelectionIntent(context)?.let { startActivity(it) }
    }

    override fun handlePageChanged(position: Int) {
        lifecycleScope.launch { PageChangedUpdate(this@LoginFragment, position)() }
    }

    internal fun updateUIForPage(index: Int) {
        val org = orgAdapter?.getOrgAtPosition(index) ?: return
        (activity as? com.brivitra.patientengagement.authentication.login.activities.PreloginActivity)?.let { activity ->
            val theme = org.getLoginTheme(activity)
            activity.setActionBarColor(
                theme.getBrandedColor(activity, com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.BAR_TINT_COLOR),
                theme.getBrandedColor(activity, com.brivitra.patientengagement.core.session.IPETheme.BrandedColor.BAR_TEXT_COLOR)
            )
            activity.title = org.phonebookEntry.myChartBrandName
        }
    }

    /** Whether moving to [index] leaves the organization a workflow asked for. */
    internal fun shouldEnforceLockedOrgData(org: OrganizationLogin, index: Int): Boolean =
        orgAdapter?.getOrgAtPosition(index)?.orgId?.equals(org.orgId, ignoreCase = true) == false

    internal fun clearLockedOrgState() {
        lockedOrgState = null
        rebuildLoginPager()
    }

    internal fun showOrgSwitchWarningAlert(org: OrganizationLogin, onStay: () -> Unit) {
        val context = context ?: return
        val alert = AlertUtil.makeAlertFragment(context, org.getLoginTheme(context), null,
            context.getString(R.string.wp_login_switch_org_warning, org.phonebookEntry.myChartBrandName), true)
        alert.addPositiveButton(context.getString(R.string.wp_login_switch_org_stay)) { _, _ -> onStay() }
        alert.addNegativeButton(context.getString(R.string.wp_login_switch_org_leave)) { _, _ -> }
        alert.show(childFragmentManager, null)
    }

    internal suspend fun executeLoginWorkflow(data: LoginWorkflowData) {
        workflowManager.launchWorkflow { ExecuteLoginWorkflowAction(this, data)() }
    }

    /** Shows the organization of the workflow and starts what it asks for on its card. */
    internal suspend fun handleLoginWorkflow(data: LoginWorkflowData): Boolean {
        if (loginLiveModel.fetchOrganizations(context) != LoginLiveModel.FetchResult.SUCCESS) {
            return false
        }
        val org = loginLiveModel.getOrganization(data.orgId) ?: return false
        return withContext(Dispatchers.Main) {
            var page = pagerOrganizations().indexOfFirst { it.orgId.equals(org.orgId, ignoreCase = true) }
            if (page < 0 || data.shouldWarnUponSwitching) {
                lockedOrgState = LockedOrgState(org, maxOf(page, 0), false)
                orgAdapter?.setOrgs(pagerOrganizations())
                page = pagerOrganizations().indexOfFirst { it.orgId.equals(org.orgId, ignoreCase = true) }
                lockedOrgState = lockedOrgState?.copy(newPage = page)
            }
            val fetchCard = OrganizationCardFetcher(this@LoginFragment, page)
            val alreadyShown = visibleFragments.firstOrNull { it is OrganizationCardFragment && it.orgId.equals(org.orgId, ignoreCase = true) } as? OrganizationCardFragment
            scrollToPage(page, false)
            val card = alreadyShown ?: fetchCard()
            when (val workflow = data.workflow) {
                is LoginWorkflowData.Workflow.AuthTokenLogin -> LoginHelper.performTokenLogin(org, workflow.username, workflow.token, false)
                is LoginWorkflowData.Workflow.OAuthTokenLogin -> LoginHelper.performOAuthTokenLogin(org, workflow.token)
                is LoginWorkflowData.Workflow.CentralAccessTokenLogin -> LoginHelper.performCentralAccessTokenLogin(org, workflow.token)
                LoginWorkflowData.Workflow.SignUp -> card?.launchSignUp()
                else -> card?.autoStartLogin(org, data.showLoginToAccessFeatureToast)
            }
            true
        }
    }

    /**
     * The end of a login on one of the cards: the home screen after a success; otherwise its
     * message, or the password reset when the password attempts are used up.
     */
    internal fun handleLoginEvent(intent: Intent) {
        when (intent.action) {
            SSOLoginActivity.ACTION_SSO_LOGIN -> {
                visibleFragments.filterIsInstance<OrganizationCardFragment>().forEach { it.performSAMLLogin(intent) }
                return
            }
        }
        val context = context ?: return
        val isTokenLogin = LoginHelper.isTokenAuthEvent(intent)
        val indicator = if (isTokenLogin) LoadingIndicatorType.TokenLogin else LoadingIndicatorType.Login
        when (LoginHelper.getEventCode(intent)) {
            LoginHelper.LoginEventCode.START_LOGIN -> showLoadingIndicator(indicator)
            LoginHelper.LoginEventCode.LOGIN_SUCCESS -> {
                hideLoadingIndicator(indicator)
                lockedOrgState = null
                // The home screen opens on the link that waited for the login, else on the home page.
                val deepLink = LoginHelper.getDeepLink(intent)
                    ?: com.brivitra.patientengagement.authentication.login.utilities.deepLinkManager
                        ?.constructEpicHttpDeepLink(com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier.MYCHART_HOME, null)
                deepLink?.let { refApi?.getMainActivityIntent(context, it) }?.let { startActivity(it) }
                activity?.finish()
            }
            LoginHelper.LoginEventCode.LOGIN_ERROR -> {
                hideLoadingIndicator(indicator)
                val org = loginLiveModel.getOrganization(LoginHelper.getOrgId(intent))
                    ?: loginLiveModel.getMyChartCentralOrganization(LoginHelper.getOrgId(intent)) ?: return
                showLoginError(context, org, LoginHelper.getResultCode(intent), intent)
            }
            else -> {}
        }
    }

    private fun showLoginError(context: Context, org: OrganizationLogin, resultCode: LoginResultCode, intent: Intent) {
        if (resultCode == LoginResultCode.USER_CANCELED) {
            return
        }
        if (resultCode == LoginResultCode.MAX_PASSWORD_EXCEEDED_CAN_RESET) {
            getAuthHostingApi()?.getAccountManagementIntent(context, org.phonebookEntry,
                AccountManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded, org.getLoginTheme(context))?.let {
                startActivity(it)
                return
            }
        }
        val message = resultCode.getErrorMessage(context, org, intent) ?: return
        val alert = AlertUtil.makeAlertFragment(context, org.getLoginTheme(context), resultCode.getErrorTitle(context, org, intent), message, true)
        alert.addOKButton(context, null)
        intent.getSerializableExtraCompat(LoginHelper.LOGIN_REPORTABLE_ISSUE_KEY, ReportableIssue::class.java)?.let { issue ->
            alert.addNegativeButton(context.getString(R.string.wp_login_need_help_button)) { _, _ ->
                SupportOptionsFragment.getInstance(org.orgId, issue).show(childFragmentManager, SupportOptionsFragment::class.java.simpleName)
            }
        }
        alert.show(childFragmentManager, null)
        // A secondary login the server refused is gone from the card now.
        visibleFragments.filterIsInstance<OrganizationCardFragment>()
            .filter { it.orgId.equals(org.orgId, ignoreCase = true) }
            .forEach { it.onLoginMethodsChanged(true) }
    }

    /**
     * Returns without fetching when onboarding is shown; otherwise retries after each failed fetch
     * until a non-failure result, then rebuilds the pager.
     */
    suspend fun loadOrganizations(invalidatePhonebook: Boolean) {
        withContext(Dispatchers.IO) {
            // Phonebook loading isn't necessary when a workflow is launched directly with specified org/client ID
            if (shouldDisplayOnboarding) {
                return@withContext
            }
            // The block runs on IO, so indicator changes hop to Main.
            withContext(Dispatchers.Main) {
                showLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
            var result = loginLiveModel.fetchOrganizations(context, invalidatePhonebook)
            withContext(Dispatchers.Main) {
                hideLoadingIndicator(LoadingIndicatorType.Phonebook)
            }
            // No retry limit: each failure waits for the user to dismiss the alert, then fetches
            // again.
            while (result == LoginLiveModel.FetchResult.FAILURE) {
                // Wait until the user responds to the alert before retrying
                suspendCoroutine<Unit> { continuation ->
                    showPhonebookLoadingFailedAlert { continuation.resume(Unit) }
                }
                withContext(Dispatchers.Main) {
                    showLoadingIndicator(LoadingIndicatorType.Phonebook)
                }
                result = loginLiveModel.fetchOrganizations(context)
                withContext(Dispatchers.Main) {
                    hideLoadingIndicator(LoadingIndicatorType.Phonebook)
                }
            }
            // Reached only after a non-failure fetch.
            rebuildLoginPager()
            loadMyChartCentralPhonebookIfNeeded(context, invalidatePhonebook)
        }
    }

    companion object {
        const val ACTION_CHANGE_FAVORITE_ORGS = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_CHANGE_FAVORITE_ORGS"
        const val ACTION_LAUNCH_GET_HELP = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_LAUNCH_GET_HELP"
        private const val ACTION_EXECUTE_LOGIN_WORKFLOW = "com.brivitra.patientengagement.authentication.broadcast.LoginFragment#ACTION_EXECUTE_LOGIN_WORKFLOW"
        private const val ACTION_APP_FOREGROUNDED = "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
        private const val ACTION_LOGIN_EVENT = "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_LOGIN_EVENT"

        /** How many login screens are showing; a workflow starts one when there is none. */
        private var activeInstances = 0

        /** A workflow waiting for a login screen to run it. */
        @JvmStatic
        var pendingLoginWorkflowData: LoginWorkflowData? = null
            internal set

        /** The last login event, kept for a login screen that was not listening when it was sent. */
        @JvmStatic
        var pendingLoginEvent: Intent? = null

        @JvmStatic
        @JvmName("storePendingLoginEvent")
        fun setPendingLoginEvent(intent: Intent?) {
            pendingLoginEvent = intent
        }

        /** Runs a login workflow on the login screen, opening the screen when none is showing. */
        @JvmStatic
        fun launchLoginWorkflow(context: Context, data: LoginWorkflowData) {
            pendingLoginWorkflowData = data
            if (activeInstances > 0) {
                BroadcastManager.sendLocalBroadcast(context, ACTION_EXECUTE_LOGIN_WORKFLOW)
            } else {
                context.startActivity(Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
    }
}
