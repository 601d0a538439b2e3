package com.brivitra.patientengagement.authentication.login.utilities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.authentication.login.activities.SSOLoginActivity
import com.brivitra.patientengagement.authentication.login.activities.SamlLoginActivity
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment
import com.brivitra.patientengagement.authentication.login.models.LoginWorkflowData
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import com.brivitra.patientengagement.authentication.login.models.menuitems.LoginFeature
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Opens the links an organization's login card and pages use before login:
 * "epichttp://orgselect?orgID=..." picks an organization, "epichttp://tokenlogin?orgID=...&token=..."
 * logs in with a one-time token, "epichttp://saml?samlurl=..." and "epichttp://oidcexternal?oidcurl=..."
 * run a single sign-on in a web view, and a link with an "androidappuri" parameter opens another app
 * (the dialer, mail, text messages); any other web link opens in the browser.
 */
object PreloginDeeplinkManager {
    const val EpicHttpPrefix = "epichttp://"
    const val OrgIdParameter = "orgID"
    private const val TokenParameter = "token"
    private const val UsernameParameter = "username"

    private fun Uri.parameter(name: String): String? =
        queryParameterNames.firstOrNull { it.equals(name, ignoreCase = true) }?.let { getQueryParameter(it) }

    /**
     * Opens a prelogin link for the organization (which may be null when the link names its own).
     * Returns false when the link is not one it handles.
     */
    @JvmStatic
    fun handleDeeplink(context: Context?, organization: OrganizationLogin?, url: String?): Boolean {
        context ?: return false
        if (url.isNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val scheme = uri.scheme?.lowercase()
        if (scheme == "http" || scheme == "https") {
            return startActivity(context, Intent(Intent.ACTION_VIEW, uri))
        }
        uri.parameter(LoginFeature.NATIVE_APP_URI_PARAMETER)?.takeIf { it.isNotBlank() }?.let { nativeUri ->
            return startActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse(nativeUri)))
        }
        val orgId = uri.parameter(OrgIdParameter) ?: organization?.orgId
        val phonebookOrganization = organization?.phonebookEntry as? IPEOrganization
        val statusBarColor = organization?.getLoginTheme(context)?.getBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR) ?: 0
        return when {
            SamlLoginActivity.isUriForInternalSaml(uri) || SamlLoginActivity.isUriForExternalSaml(url) ->
                startActivity(context, SamlLoginActivity.getSamlIntent(context, uri.parameter("samlurl"), phonebookOrganization, statusBarColor))
            SSOLoginActivity.isUriForExternalOidcLogin(url) || SSOLoginActivity.isUriForInternalOidcLogin(url) ->
                startActivity(context, SSOLoginActivity.getIntent(context, uri.parameter("oidcurl"), phonebookOrganization, statusBarColor))
            else -> handlePreloginMyChartDeepLink(context, orgId ?: "", uri)
        }
    }

    /** Opens a link of a login card, for the organization of the given ID. */
    @JvmStatic
    fun handlePreloginLink(context: Context, orgId: String?, url: String?): Boolean {
        val organization = orgId?.let { id -> OrganizationLoginLoader.getLoadedOrganization(id) }
        return handleDeeplink(context, organization, url)
    }

    /** Opens a link the library's splash screen received before login. */
    @JvmStatic
    fun handleDeeplink(context: Context?, deepLink: IDeepLink?): Boolean {
        val url = deepLink?.url ?: return false
        val host = Uri.parse(url).host?.lowercase() ?: return false
        if (host != DeepLinkFeatureIdentifier.ORG_SELECT.featureString && host != DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString) {
            return false
        }
        if (Uri.parse(url).parameter(LoginFeature.NATIVE_APP_URI_PARAMETER)?.isNotBlank() == true) {
            return false
        }
        return handleDeeplink(context, null, url)
    }

    /** Opens a prelogin link of the organization: an organization to pick, or a token to log in with. */
    @JvmStatic
    fun handlePreloginMyChartDeepLink(context: Context?, orgId: String, uri: Uri): Boolean {
        context ?: return false
        val linkOrgId = uri.parameter(OrgIdParameter)?.takeIf { it.isNotBlank() } ?: orgId
        if (linkOrgId.isBlank()) {
            return false
        }
        val workflow = when (uri.host?.lowercase()) {
            DeepLinkFeatureIdentifier.ORG_SELECT.featureString -> LoginWorkflowData.Workflow.OrgSelect
            DeepLinkFeatureIdentifier.TOKEN_LOGIN.featureString -> {
                val token = uri.parameter(TokenParameter)?.takeIf { it.isNotBlank() } ?: return false
                LoginWorkflowData.Workflow.AuthTokenLogin(uri.parameter(UsernameParameter), token)
            }
            else -> return false
        }
        launchLoginWorkflow(context, LoginWorkflowData(linkOrgId, workflow))
        return true
    }

    @JvmStatic
    fun launchLoginWorkflow(context: Context, workflowData: LoginWorkflowData) {
        LoginFragment.launchLoginWorkflow(context, workflowData)
    }

    private fun startActivity(context: Context, intent: Intent): Boolean {
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
