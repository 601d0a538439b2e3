/*
 * Runs a single sign-on login inside a WebView and hands the resulting credentials back to the app
 * as a local broadcast. onCreate builds the view and starts loading the launch url. From then on,
 * every navigation passes through shouldOverrideUrlLoading. That method ends the flow in one of
 * four ways: a bye page or an error page shows an alert and closes; a login page from the launch
 * host carrying a token broadcasts ACTION_SSO_LOGIN and closes; a plain web page loads normally;
 * any other scheme is handed to an external app. Subclasses observe each of these outcomes through
 * the open onHandle hooks, which are called before the activity acts.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri

import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.SamlError
import com.brivitra.patientengagement.core.compat.getParcelableExtraCompat
import com.brivitra.patientengagement.core.permissions.PermissionUtil
import com.brivitra.patientengagement.core.permissions.WebkitPermissionRequestHandler
import com.brivitra.patientengagement.core.session.IPEOrganization
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.getQueryParameterIgnoreCase
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webview.CoreWebViewClient

import java.util.Locale

/**
 * Class used to render any SSO page that relies on the exchange between Lucy and MyChart to complete login
 */
open class SSOLoginActivity : PreloginActivity() {

    companion object {
        @JvmStatic
        fun getIntent(context: Context, launchUrl: String?, org: IPEOrganization?, statusBarColor: Int): Intent {
            val intent = Intent(context, SSOLoginActivity::class.java)
            intent.putExtra(LaunchUrlKey, launchUrl)
            intent.putExtra(StatusBarKey, statusBarColor)
            // The organization is stored only when it is Parcelable, so otherwise
            // organization is null and the login broadcast carries a null org id.
            if (org is Parcelable) {
                intent.putExtra(OrgKey, org)
            }
            return intent
        }

        /**
         * These extra keys are read back by getLaunchUrl, the organization getter and, for the
         * status bar key, by code outside this class.
         */
        const val LaunchUrlKey = "LAUNCH_URL_KEY"
        const val OrgKey = "ORG_KEY"
        const val StatusBarKey = "STATUS_BAR_KEY"

        private fun isUriForExternalOidc(uri: Uri?): Boolean {
            // Host matching ignores case, and a null uri yields false because the safe call gives
            // null, which never equals the literal.
            return uri?.host.equals("oidcexternal", true)
        }

        private fun isUriForInternalOidc(uri: Uri?): Boolean {
            return uri?.host.equals("oidcinternal", true)
        }

        private fun getOidcUrlFromUri(uri: Uri): String? {
            return uri.getQueryParameterIgnoreCase("oidcurl")
        }

        /**
         * Method to determine if Uri belongs to external OIDC page, and we need to use SSOActivity page to complete the OIDC flow
         */
        @JvmStatic
         fun isUriForExternalOidcLogin(uriString: String?): Boolean {
            if (uriString.isNullOrBlank()) {
                return false
            }
            val uri = uriString.toUri()
            if (!isUriForExternalOidc(uri)) {
                return false
            }
            return getOidcUrlFromUri(uri)?.lowercase().orEmpty().contains("/openid")
        }

        /**
         * Method to determine if Uri belongs to internal OIDC page, and we need to use SSOActivity page to complete the OIDC flow
         */
        @JvmStatic
        fun isUriForInternalOidcLogin(uriString: String?): Boolean {
            if (uriString.isNullOrBlank()) {
                return false
            }
            val uri = uriString.toUri()
            if (!isUriForInternalOidc(uri)) {
                return false
            }
            return getOidcUrlFromUri(uri)?.lowercase().orEmpty().contains("/openid")
        }

        /**
         * Receivers of this action get the org id (possibly null), the username (possibly empty),
         * and exactly one of the OAuth or Lucy token extras.
         */
        const val ACTION_SSO_LOGIN =
            "com.brivitra.patientengagement.authentication.broadcast.SSOLoginActivity#ACTION_SSO_LOGIN"
        const val EXTRA_SSO_LOGIN_ORG_ID =
            "SSOLoginActivity#EXTRA_SSO_LOGIN_ORG_ID"
        const val EXTRA_SSO_LOGIN_OAUTH_TOKEN =
            "SSOLoginActivity#EXTRA_SSO_LOGIN_OAUTH_TOKEN"
        const val EXTRA_SSO_LOGIN_LUCY_TOKEN =
            "SSOLoginActivity#EXTRA_SSO_LOGIN_LUCY_TOKEN"
        const val EXTRA_SSO_LOGIN_USERNAME =
            "SSOLoginActivity#EXTRA_SSO_LOGIN_USERNAME"
    }

    /**
     * Holds the handler for the most recent WebView permission request, so the launcher callback
     * can pass the system result back to it.
     */
    private var webkitPermissionInstance: WebkitPermissionRequestHandler? = null

    /**
     * Registered as a property initializer so that registration happens before the activity is
     * started, as the Activity Result API requires.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions())
    { _ ->
        webkitPermissionInstance?.handleResult()
    }

    lateinit var webView: WebView
    private lateinit var loadingView: View

    /**
     * Open so subclasses can supply another url. Both the initial load and the domain checks use
     * it, so overriding it changes both.
     */
    protected open fun getLaunchUrl(): String? {
        return intent.getStringExtra(LaunchUrlKey)
    }

    /**
     * Read from the intent on every access. It is null when no Parcelable organization was
     * supplied.
     */
    val organization: IPEOrganization?
        get() = intent.getParcelableExtraCompat(OrgKey, IPEOrganization::class.java)

    /**
     * These four hooks do nothing by default. Each is called just before the matching branch shows
     * an alert, broadcasts, or lets the page load.
     */
    open fun onHandleMyChartBye(domain: String) {
    }

    open fun onHandleReceivedCreds(url: String, domain: String, sanitizer: UrlQuerySanitizer) {
    }

    open fun onHandleSsoError(url: String, domain: String) {
    }

    open fun onHandleMidPath(path: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both views must be assigned before setUpWebView, because launchUrl, which it calls,
        // touches loadingView.
        setContentView(R.layout.wp_sso_login_activity)

        webView = findViewById(R.id.wp_webview)
        loadingView = findViewById(R.id.wp_loading_view)

        setUpWebView()

        // Back steps through the WebView's page history first and only closes the activity when
        // there is nothing left to go back to.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        finish()
                    }
                }
            })
        SystemBarsUtils.configureEdgeToEdge(
            activity = this,
            statusBarView = findViewById(R.id.wp_sudo_status_bar),
            actionBarView = findViewById(R.id.wp_sudo_action_bar),
            rootView = findViewById(R.id.wp_root_component_view),
            mainLayout = findViewById(R.id.wp_main_layout_view),
            bottomLayout = findViewById(R.id.wp_sso_content)
        )
    }

    /**
     * Hide the WebView, show the messageToShowUser in an alert, and finish() the activity when the alert closes
     */
    internal fun showMessageAndExit(messageToShowUser: String) {
        // The WebView is hidden so the page behind the alert cannot be used. Closing the alert
        // with OK finishes the activity.
        webView.visibility = View.GONE
        val alert = AlertUtil.makeAlertFragment(baseContext, null as IPETheme?, null, messageToShowUser, false)
        alert.addOKButton(this) { _, _ -> finish() }
        alert.show(supportFragmentManager, null)
    }

    /**
     * Picks the query key that holds a readable error for the two recognised error pages. Any
     * other url gives null, which means the page is not an error.
     */
    private fun getKeyForSamlError(lowerCaseUrl: String): String? {
        return if (lowerCaseUrl.contains("/default.asp")) {
            "msg"
        } else if (lowerCaseUrl.contains("/authentication/saml/showmobileerrorpage?")) {
            "message"
        } else {
            null
        }
    }

    private fun getMessageForSsoError(url: String): String {
        val urlToLower = url.lowercase()
        // Pages that match no error pattern return an empty string, which the caller treats as no
        // error.
        val key = getKeyForSamlError(urlToLower).takeIf { !it.isNullOrBlank() } ?: return ""

        val sanitizer = UrlQuerySanitizer()
        sanitizer.setAllowUnregisteredParamaters(true)
        // Only the message key is registered with the space-legal sanitizer, so its text keeps its
        // spaces. Other parameters are still parsed because unregistered ones are allowed.
        sanitizer.registerParameter(key, UrlQuerySanitizer.getSpaceLegal())
        sanitizer.parseUrl(url)

        // A non-blank status wins over the plain message. SamlError.valueOf needs an exact enum
        // name, so any unmatched status falls back to UNKNOWN_ERROR, and samlLoggedIn is passed
        // along to shape the final text.
        sanitizer.getValue("status")?.takeIf { it.isNotBlank() }?.let { status ->
            val samlLoggedIn = url.toUri().getQueryParameterIgnoreCase("samlLoggedIn")
            val error = try {
                SamlError.valueOf(status)
            } catch (e: Exception) {
                SamlError.UNKNOWN_ERROR
            }
            return error.getErrorMessageWithCode(this, samlLoggedIn)!!
        }
        return sanitizer.getValue(key)?.let { errMsg -> return errMsg } ?: ""
    }

    /**
     * MyChart's nav will show the bye page when a user exits MyChart while logged in - show this message in a popup
     * and exit.
     */
    private fun isMyChartBye(domain: String, lowerCaseUrl: String): Boolean {
        val launchUrl = getLaunchUrl()
        val launchUri = launchUrl.orEmpty().lowercase().toUri()
        val host = "${launchUri.scheme}://${launchUri.host}"
        // Check if host is same as MyChart
        if (host != domain.lowercase()) {
            return false
        }

        return lowerCaseUrl.contains("/bye.asp")
    }

    /**
     * Check if the given scheme and host match the launch url (MyChart)
     */
    private fun isLaunchDomain(domain: String): Boolean {
        val launchUri = getLaunchUrl().orEmpty().lowercase().toUri()
        return "${launchUri.scheme}://${launchUri.host}" == domain.lowercase()
    }

    private fun launchUrl() {
        // The loading view stays visible until onPageFinished hides it.
        loadingView.visibility = View.VISIBLE
        val url = getLaunchUrl()
        if (url.isNullOrBlank()) {
            finish() // Can't launch a blank or null url
        } else {
            webView.loadUrl(url)
        }
    }

    private fun performLoginWithOAuthToken(username: String, oauthToken: String) {
        // Sends the OAuth variant of the login broadcast. The activity then finishes, so the flow
        // ends once the credentials leave.
        val intent = Intent(ACTION_SSO_LOGIN).apply {
            putExtra(EXTRA_SSO_LOGIN_ORG_ID, organization?.identifier)
            putExtra(EXTRA_SSO_LOGIN_USERNAME, username)
            putExtra(EXTRA_SSO_LOGIN_OAUTH_TOKEN, oauthToken)
        }
        BroadcastManager.sendLocalBroadcast(this, intent)
        finish()
    }

    private fun performLoginWithLucyToken(username: String, lucyToken: String) {
        // Same as the OAuth variant, but carries the Lucy token under its own extra key.
        val intent = Intent(ACTION_SSO_LOGIN).apply {
            putExtra(EXTRA_SSO_LOGIN_ORG_ID, organization?.identifier)
            putExtra(EXTRA_SSO_LOGIN_USERNAME, username)
            putExtra(EXTRA_SSO_LOGIN_LUCY_TOKEN, lucyToken)
        }
        BroadcastManager.sendLocalBroadcast(this, intent)
        finish()
    }

    private fun setUpWebView() {
        // Setup MyChart webView settings for best performance experience
        with(webView.settings) {
            javaScriptEnabled = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            loadWithOverviewMode = true
            useWideViewPort = true
            // Enable zooming control
            builtInZoomControls = true
            displayZoomControls = false
            // Compatibility mode lets a secure page load some insecure subresources rather than
            // blocking all of them.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            // So browser can use local storage and caching for webpages.
            domStorageEnabled = true
            // doesn't allow open new browser window
            javaScriptCanOpenWindowsAutomatically = false
            // With multiple windows unsupported, links that target a new window open in this same
            // WebView, so their navigation still passes through the url checks below.
            setSupportMultipleWindows(false)
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest) {
                // Each new request replaces the stored handler, so only the latest one receives
                // the launcher's result.
                webkitPermissionInstance = PermissionUtil.handleWebkitPermissionRequest(this@SSOLoginActivity, request, resultLauncher)
            }
        }
        // Refers to the property below. That property is set during construction, so it is already
        // non-null when onCreate runs this.
        webView.webViewClient = webViewClient
        launchUrl()
    }

    private val webViewClient: WebViewClient = object : CoreWebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            loadingView.visibility = View.GONE
        }

        // Returning true stops the WebView from loading the url, and false lets it load. The
        // branches are checked in order: bye page, login page, http or https error check, and
        // finally any other scheme.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val currentUrlUri = request?.url
            val currentHostUrl = "${currentUrlUri?.scheme ?: ""}://${currentUrlUri?.host ?: ""}"
            val rawUrl = "$currentUrlUri"
            val rawUrlToLower = rawUrl.lowercase()
            if (isMyChartBye(currentHostUrl, rawUrlToLower)) { // 'bye.asp' page found
                onHandleMyChartBye(currentHostUrl)
                showMessageAndExit(resources.getString(R.string.wp_saml_logout_popup_message))
            } else if (rawUrlToLower.contains("/authentication/saml/showmobileloginpage")) {
                // Only accept credentials delivered by the same host as the launch url
                if (!isLaunchDomain(currentHostUrl)) {
                    // Returning false lets a login page from a foreign host load as a normal page,
                    // without reading any tokens from it.
                    return false
                }
                val sanitizer = UrlQuerySanitizer()
                sanitizer.setAllowUnregisteredParamaters(true)
                sanitizer.parseUrl(rawUrl)
                // A missing username is sent as an empty string. If both tokens are present, the
                // Lucy token is used and the OAuth token is ignored.
                val username = sanitizer.getValue("username") ?: ""
                val lucyToken = sanitizer.getValue("token")
                val oauthToken = sanitizer.getValue("oauthtoken")
                when {
                    // Look for lucy authorization token, then oauth auth tokens
                    !lucyToken.isNullOrBlank() -> {
                        onHandleReceivedCreds(rawUrl, currentHostUrl, sanitizer)
                        performLoginWithLucyToken(username, lucyToken)
                        return true
                    }

                    !oauthToken.isNullOrBlank() -> {
                        onHandleReceivedCreds(rawUrl, currentHostUrl, sanitizer)
                        performLoginWithOAuthToken(username, oauthToken)
                        return true
                    }

                    else -> {
                        // A login page without any token simply loads in the WebView.
                        return false
                    }
                }
            } else if (rawUrlToLower.startsWith("http://") or rawUrlToLower.startsWith("https://")) {
                // Every ordinary web navigation is checked for an error page. The first non-blank
                // message ends the flow.
                getMessageForSsoError(rawUrl).takeIf { it.isNotBlank() }?.also { errMsgToShowUser ->
                    // Error message found, show and exit!
                    onHandleSsoError(rawUrl, currentHostUrl)
                    showMessageAndExit(errMsgToShowUser)
                    return true
                }
                // No error found, report the mid-path and let the WebView load it
                onHandleMidPath("${currentHostUrl}${currentUrlUri?.path}")
                return false
            } else { // Allows for deep linking from MyChart
                // Non-web schemes are handed to whatever app claims them, in a new task because
                // the start may come from outside the normal activity flow. The method then
                // returns true, so the WebView never tries to load them itself.
                val intent = Intent(Intent.ACTION_VIEW, currentUrlUri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    // No app installed that can handle urls
                    Toast.makeText(baseContext, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG)
                        .show()
                }
            }
            return true
        }
    }
}
