/*
 * Drives the welcome-wizard web page in a web view fragment and turns the page's state messages
 * into app actions. createIntent builds the fragment around a new instance of this manager and
 * sets a forced-logout flag shared by all instances. onWebViewStateChanged handles two fixed
 * messages: a link-created notice and a customer-phonebook request. It parses any other message as
 * JSON holding an auth code, org ids and a jump URL, which it keeps in fields before asking the
 * fragment to log out and close. Navigation hooks block two pages and close the wizard on home or
 * bye pages. On detach the kept values drive a redirect, and then either the forced-logout
 * handling or a feature-access refresh runs.
 */
package epic.mychart.android.library.welcomewizard

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.component.util.getRefApi
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.MyChartOrgToOrgJumpManager
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.GsonUtil
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.UserAgentProvider
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.CommunityUtil

/**
 * WelcomeWizardWebViewFragment manager
 */
class WelcomeWizardWebViewFragmentManager : MyChartWebViewFragmentManager() {

    /**
     * Set on the first phonebook request this manager answers, so later requests skip the script
     * step and reach the JSON parsing step instead.
     */
    private var phonebookRequested = false

    /**
     * Filled from the wizard's state JSON, where an empty string means nothing was chosen;
     * onDetach uses centralOrgId when set and falls back to customerOrgId otherwise.
     */
    private var centralOrgId = ""
    private var customerOrgId = ""
    /**
     * When non-empty, makes the non-branded redirect record a token-login jump instead of starting
     * a login workflow.
     */
    private var authCode = ""
    /**
     * Read only on the branded-app path, where it is opened in an external app.
     */
    private var jumpUrl = ""

    /**
     * forcedLogout lives here, so every manager instance shares it: createIntent sets it, the
     * link-created state clears it and onDetach reads it.
     */
    companion object {
        /**
         * This boolean is used to mark that a forced logout is occurring
         */
        private var forcedLogout: Boolean = false

        /**
         * Create an intent to launch a WelcomeWizardWebViewFragment
         */
        @JvmStatic
        fun createIntent(context: Context, shouldForceLoadFailure: Boolean, links: List<String>?): Intent {
            // Needs a current context with an organization and at least one user; a missing value
            // fails the !! checks, and an empty user list fails the [0] lookup.
            val organizationContext = ContextProvider.get().context!!.organization!!
            val userContext = ContextProvider.get().context!!.users!![0]
            val orgContext = ContextProvider.get().getContext(organizationContext, userContext)

            // Patient context comes from the current server and session, either of which may be
            // null.
            val organization: IPEOrganization? = WebServer.currentServer
            val patientContext = ContextProvider.get().getContext(
                organization, MyChartSession.getInstance(), MyChartSession.getInstance()?.patient
            )

            val organizationInfo =
                PEOrganizationInfo()

            // Each intent gets its own manager, so the per-wizard fields start empty.
            val fragment = MyChartWebViewFragment.newInstance(
                MyChartWebArgs(
                    orgContext!!, patientContext, "welcomewizard", links, organizationInfo
                ),
                WelcomeWizardWebViewFragmentManager(), "", MyChartWebViewFragment.ButtonStyle.CLOSE,
                true
            )

            // Because the flag is shared, a later call overwrites it for any wizard fragment still
            // open.
            forcedLogout = shouldForceLoadFailure
            if (shouldForceLoadFailure) {
                // Tells the home page component, through a local broadcast, that a forced load
                // failure is expected.
                BroadcastManager.sendLocalBroadcast(
                    context,
                    "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE"
                )
            }
            return ComponentActivity.makeIntent(context, fragment)
        }

        private fun onBrandedResult(result: String) {}

        /**
         * The script checks each level of the page's integration object, so it does nothing on
         * pages without the hook; otherwise it answers true to the branded-app question.
         */
        private fun runBrandedAppJs(fragment: MyChartWebViewFragment) {
            val jsScript =
                "if (window.EpicPx && window.EpicPx.MobileIntegration && " +
                        "window.EpicPx.MobileIntegration.onIsBrandedAppResponse) { " +
                        "window.EpicPx.MobileIntegration.onIsBrandedAppResponse(true) " +
                        "}"
            fragment.runJavascript(jsScript, ::onBrandedResult)
        }

        /**
         * Same guarded pattern as the branded script, answering true to the customer-phonebook
         * question.
         */
        private fun runPhonebookResponseJs(fragment: MyChartWebViewFragment) {
            val jsScript =
                "if(window.EpicPx && window.EpicPx.MobileIntegration && " +
                        "window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse) { " +
                        "window.EpicPx.MobileIntegration.onIsCustomerPhonebookResponse" +
                        "(true) }"
            fragment.runJavascript(jsScript, ::onPhonebookResult)
        }

        private fun onPhonebookResult(result: String) {}

        private fun launchLogin(context: Context, orgId: String) {
            LoginFragment.launchLoginWorkflow(
                context, LoginWorkflowData(
                    orgId, LoginWorkflowData.Workflow.Standard
                )
            )
        }

        /**
         * Example: the wizard gives orgId "123", and the entry with dxoId "123" has orgId "ABC";
         * with an auth code the app logs out and records a token jump to "ABC", and without one it
         * logs out and then starts login for "ABC". A null list, no matching entry or a blank
         * entry orgId does nothing.
         */
        private fun handlePhonebookResponse(
            authCode: String, applicationApi: IApplicationComponentAPI,
            context: Context, orgId: String, allEntries: List<IPEPhonebookEntry>?
        ) {
            if (allEntries == null) {
                return
            }
            // The wizard's org id is matched against dxoId, while the entry's own orgId is what
            // the jump or login uses.
            val entry = allEntries.firstOrNull { it.dxoId == orgId } ?: return
            val entryOrgId: String = entry.orgId?.takeIf { !it.isBlank() } ?: return
            if (!authCode.isBlank()) {
                // Jump to the organization using the auth code from the wizard
                applicationApi.logout(context)
                // This branch records only the jump URI; no login workflow is launched here.
                MyChartOrgToOrgJumpManager.setJumpUri(
                    "epichttp://tokenlogin?oauthtoken=" + authCode + "&orgid=" + entryOrgId
                )
                return
            }
            // Login is started from the lambda passed to logout, not before the logout call.
            applicationApi.logout(context) { launchLogin(context, entryOrgId) }
        }
    }

    /**
     * The user agent is set before the base setup runs.
     */
    override fun onCreateView(fragment: MyChartWebViewFragment) {
        fragment.webView?.settings?.userAgentString = UserAgentProvider.getInstance().userAgentString
        super.onCreateView(fragment)
    }

    /**
     * The redirect runs before the base detach; afterwards one of two paths runs. Example:
     * centralOrgId "" and customerOrgId "42" give orgId "42".
     */
    override fun onDetach(fragment: MyChartWebViewFragment) {
        val orgId = if (centralOrgId.isEmpty()) customerOrgId else centralOrgId
        redirectAfterDetach(fragment, fragment.context, authCode, orgId, jumpUrl)

        super.onDetach(fragment)
        // A forced logout goes to the base handling and skips the feature-access refresh.
        if (forcedLogout) {
            super.onForcedLogout(fragment)
        } else {
            // Not a forced logout, so refresh the full feature access information
            val authApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
            val applicationApi = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            // Without an application API or its context the refresh is skipped without any
            // message.
            val context = applicationApi?.appContext ?: return
            authApi?.getFullFeatureAccessInformation(context, null)
        }
    }

    /**
     * Checks run in a fixed order: link created, then phonebook request, then JSON state; each of
     * the first two returns early.
     */
    override fun onWebViewStateChanged(fragment: MyChartWebViewFragment, newStateJson: String?) {
        super.onWebViewStateChanged(fragment, newStateJson)

        // Handle new mychart central link
        if (newStateJson?.lowercase() == "myccH2GLinkCreated".lowercase()) {
            // Clearing the shared flag makes onDetach refresh feature access instead of running
            // the forced-logout handling.
            forcedLogout = false
            val context = fragment.requireContext()
            BroadcastManager.sendLocalBroadcast(
                context,
                "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#ACTION_MYCC_H2G_LINK_CREATED"
            )
            return
        }

        // Handle phonebook requests when MyChart Central isn't available
        if (WebServer.currentServer?.isFeatureAvailable(SupportedFeature.MYCHART_CENTRAL) != true
            && newStateJson?.lowercase() == "isCustomerPhonebookRequest".lowercase()
            && !phonebookRequested
        ) {
            phonebookRequested = true
            // Both scripts run on the UI thread; if the fragment has no activity nothing runs, but
            // phonebookRequested stays true.
            if (MyChartManager.isBrandedApp()) {
                fragment.activity?.runOnUiThread { runBrandedAppJs(fragment) }
            } else {
                fragment.activity?.runOnUiThread { runPhonebookResponseJs(fragment) }
            }
            return
        }

        // Handle state json from completed workflows so that we can redirect users
        try {
            // Gson returns null for null or empty input, which ends the method; keys missing from
            // the JSON keep their "" defaults. Input that is not valid JSON is caught below and
            // ignored.
            val state =
                GsonUtil.getGson().fromJson(newStateJson, WelcomeWizardState::class.java) ?: return
            // All four fields are overwritten on each successful parse, so a later state with none
            // of these keys resets earlier values to empty.
            authCode = state.getAuthCode()
            centralOrgId = state.getCentralOrgId()
            customerOrgId = state.getCustomerOrgId()
            jumpUrl = state.getJumpUrl()

            // An auth code alone does not close the wizard; an org id or jump URL must be present.
            // The kept values are read later in onDetach.
            val hasStateJson = centralOrgId.isNotEmpty() || customerOrgId.isNotEmpty() || jumpUrl.isNotEmpty()
            if (hasStateJson) {
                fragment.logoutAndClose()
            }
        } catch (ex: JsonSyntaxException) {
        }
    }

    /**
     * The two pages are matched as exact strings, so any other form of those addresses is left to
     * CommunityUtil.isAllowedUrl.
     */
    override fun shouldAllowNavigation(uri: Uri): Boolean {
        val uriString = uri.toString()
        if (!StringUtils.isNullOrWhiteSpace(uriString)
            && (uriString == "https://www.vendor.example/privacypolicies/?privacy-policy=vendor-privacy-policy"
                    || uriString == "https://www.vendor.example/vendor/page/mychart-central-sms-terms-and-conditions/")
        ) {
            return false
        }

        return CommunityUtil.isAllowedUrl(uriString)
    }

    /**
     * Logs out and closes the fragment when the uri leads to the home page or to bye.asp
     */
    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment, uri: Uri?, isRedirect: Boolean
    ): Boolean {
        // Redirects skip both close checks and go straight to the user-agent reset.
        if (!isRedirect && uri != null) {
            if (isLogoutUri(uri)) {
                fragment.logoutAndClose()
                return true
            }

            // Check for bye.asp without a post-logout or post-login mode
            if (uri.lastPathSegment.equals("bye.asp", true)) {
                val postLogoutMode = uri.getQueryParameter("postlogoutmode")
                val postLoginMode = uri.getQueryParameter("postloginmode")
                if (postLogoutMode.isNullOrEmpty() && postLoginMode.isNullOrEmpty()) {
                    fragment.logoutAndClose()
                    return true
                }
            }
        }
        // Reset the web view user agent
        fragment.webView?.settings?.userAgentString = UserAgentProvider.getInstance().userAgentString
        return super.shouldOverrideAllowedPageLoad(fragment, uri, isRedirect)
    }

    /**
     * Redirects to the organization or jump url chosen in the welcome wizard
     */
    private fun redirectAfterDetach(
        fragment: MyChartWebViewFragment, context: Context?, authCode: String, orgId: String,
        jumpUrl: String
    ) {
        // Both component APIs are required; if either is missing the redirect is skipped.
        val refComponentApi = getRefApi() ?: return
        val applicationApi = getApplicationApi() ?: return
        // Nothing happens without a jump URL in a branded app, or without an org id otherwise.
        if (context == null || (if (applicationApi.isBrandedApp) jumpUrl.isEmpty() else orgId.isEmpty())) {
            return
        }

        // Branded apps open the jump URL externally and log out on resume. Other apps load
        // phonebook entries and pass the result to handlePhonebookResponse.
        if (applicationApi.isBrandedApp) {
            fragment.launchInExternalApp(Uri.parse(jumpUrl), true)
            MyChartManager.logoutOnResume()
        } else {
            refComponentApi.loadAllPhonebookEntries(context) {
                handlePhonebookResponse(authCode, applicationApi, context, orgId, it)
            }
        }
    }

    /**
     * Always true for the wizard.
     */
    override fun shouldSuppressOnboarding(): Boolean {
        return true
    }

    /**
     * Example: a path containing a "Home" segment, with no "bypass" or "handleredirect" segment,
     * no central mode and no post-login or post-logout mode, counts as logout unless the workflow
     * step is COMPLETE_AND_CLOSE.
     */
    private fun isLogoutUri(uri: Uri): Boolean {
        if (StringUtils.isNullOrWhiteSpace(uri.lastPathSegment)) {
            return false
        }
        val segments = uri.pathSegments
        // Each flag is true when any path segment equals the word, ignoring case.
        val home = segments.firstOrNull { it.equals("home", true) }?.isNotEmpty() ?: false
        val bypass = segments.firstOrNull { it.equals("bypass", true) }?.isNotEmpty() ?: false
        val handleRedirect =
            segments.firstOrNull { it.equals("handleredirect", true) }?.isNotEmpty() ?: false
        if (home && !bypass && !handleRedirect) {
            val mode = uri.getQueryParameter("mode")
            // A mode containing the central marker keeps the wizard open.
            if (mode != null && mode.contains("mychartcentral", ignoreCase = true)) {
                return false
            }

            val postLogoutMode = uri.getQueryParameter("postlogoutmode")
            val postLoginMode = uri.getQueryParameter("postloginmode")
            if (StringUtils.isNullOrWhiteSpace(postLogoutMode) && StringUtils.isNullOrWhiteSpace(postLoginMode)) {
                // A non-hierarchical URI is treated as step NONE, which counts as a logout.
                val step =
                    if (uri.isHierarchical) MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(
                        uri
                    ) else MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE
                return step != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE
            }
        }
        return false
    }

    /**
     * Gson target for the wizard's state JSON; defaults make missing keys read as "", and the jump
     * URL key is spelled "jumpURL".
     */
    private class WelcomeWizardState {
        @SerializedName("authCode")
        private var authCode: String = ""

        @SerializedName("centralOrgId")
        private var centralOrgId: String = ""

        @SerializedName("customerOrgId")
        private var customerOrgId: String = ""

        @SerializedName("jumpURL")
        private var jumpURL: String = ""

        fun getAuthCode(): String {
            return authCode
        }

        fun getCentralOrgId(): String {
            return centralOrgId
        }

        fun getCustomerOrgId(): String {
            return customerOrgId
        }

        fun getJumpUrl(): String {
            return jumpURL
        }
    }
}
