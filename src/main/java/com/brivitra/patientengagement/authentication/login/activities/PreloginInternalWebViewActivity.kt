/*
 * Shows a pre-login web page, either a loaded URL or given HTML content, inside a fragment. The
 * activity is set up only by intent extras written by the companion factory methods, since most
 * keys are private. onCreate reads the extras, passes them to PreloginInternalWebViewFragment and
 * puts that fragment in the container. The same LoginTheme colours the action bar, the system bars
 * and the single toolbar item. Tapping that item finishes the activity.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.MenuItem
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.authentication.R

class PreloginInternalWebViewActivity : PreloginActivity() {
    private var webFragment: PreloginInternalWebViewFragment? = null
    /**
     * Each extra is read from the launching intent on first access and kept after that; a missing
     * string extra gives null.
     */
    private val htmlContent: String? by lazy {
        intent?.getStringExtra(HTML_CONTENT_KEY)
    }
    private val url: String? by lazy {
        intent?.getStringExtra(URL_KEY)
    }
    private val orgId: String? by lazy {
        intent?.getStringExtra(ORG_ID_KEY)
    }
    private val orgName: String? by lazy {
        intent?.getStringExtra(ORG_NAME_KEY)
    }
    /**
     * Falls back to a default LoginTheme() when the extra is absent, so the colour lookups below
     * always have a theme.
     */
    private val loginTheme: LoginTheme by lazy {
        intent?.run { getSerializableExtraCompat(LOGIN_THEME_KEY, LoginTheme::class.java) } ?: LoginTheme()
    }
    /**
     * An absent extra gives an empty array. The URL factories append the URL itself, so their
     * intents carry at least one entry.
     */
    private val allowedHosts: Array<String> by lazy {
        intent?.getStringArrayExtra(ALLOWED_HOSTS_KEY) ?: arrayOf()
    }
    private val isPreloginExtensibility: Boolean by lazy {
        intent?.getBooleanExtra(IS_PRELOGIN_EXTENSIBILITY, false) ?: false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wp_login_prelogin_webview_activity)
        // The field starts as null on each new activity instance, so a fragment is built and
        // swapped into the container on every onCreate.
        if (webFragment == null) {
            webFragment = PreloginInternalWebViewFragment.newInstance(
                url,
                allowedHosts,
                isPreloginExtensibility,
                isRootWebView = intent?.getBooleanExtra(IS_ROOT_WEB_VIEW_KEY, true) ?: true,
                orgId,
                loginTheme,
                htmlContent,
                orgName
            )
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.wp_prelogin_webview_container, webFragment!!)
                .commit()
        }
        setActionBarColor(
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR),
            loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_TEXT_COLOR)
        )
        // An empty title keeps the action bar free of text, leaving only the branded colours and
        // the menu item.
        title = ""
        // Passes the placeholder status and action bar views and the content containers so
        // edge-to-edge insets are laid out with the theme's colours.
        SystemBarsUtils.configureEdgeToEdge(
        this,
        findViewById(R.id.wp_sudo_status_bar),
        findViewById(R.id.wp_sudo_action_bar),
        findViewById(R.id.wp_root_component_view),
        findViewById(R.id.wp_main_layout_view),
        findViewById(R.id.wp_prelogin_webview_container),
        loginTheme,
        supportActionBar)
        SystemBarsUtils.applyThemeToSystemBars(this, loginTheme)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates only when the item is not already in the menu, so a second call does not add a
        // duplicate close item.
        if (menu.findItem(R.id.wp_mychartweb_close) == null) {
            menuInflater.inflate(R.menu.wp_mychart_close, menu)
            val itemCxlButton = menu.findItem(R.id.wp_mychartweb_close)
            val cxlColor = loginTheme.getBrandedColor(this, IPETheme.BrandedColor.BAR_BUTTON_COLOR)
            // In extensibility mode the icon is removed and the item shows the login button text.
            // A span from 0 to the text length colours the whole title with the bar button colour.
            if (isPreloginExtensibility) {
                itemCxlButton.icon = null
                val menuTitle = SpannableString(getString(R.string.wp_login_login_button))
                menuTitle.setSpan(ForegroundColorSpan(cxlColor), 0, menuTitle.length, 0)
                itemCxlButton.setTitle(menuTitle)
            } else {
                // Otherwise the menu's own icon is tinted with the same colour and set back on the
                // item.
                val cxlDrawable = itemCxlButton.icon
                UiUtil.colorifyDrawable(cxlDrawable, cxlColor)
                itemCxlButton.icon = cxlDrawable
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The close item and the login-text item share one id, so both end the activity; the
        // superclass still receives the call.
        if (item.itemId == R.id.wp_mychartweb_close) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val URL_KEY = "URL_KEY"
        private const val HTML_CONTENT_KEY = "HTML_CONTENT_KEY"
        private const val ALLOWED_HOSTS_KEY = "ALLOWED_HOSTS_KEY"
        private const val IS_PRELOGIN_EXTENSIBILITY = "IS_PRELOGIN_EXTENSIBILITY_KEY"
        private const val ORG_ID_KEY = "ORG_ID_KEY"
        private const val LOGIN_THEME_KEY = "LOGIN_THEME_KEY"
        private const val ORG_NAME_KEY = "ORG_NAME_KEY"
        const val DOWNLOAD_MANAGER_URI_KEY: String = "DOWNLOAD_MANAGER_URI_KEY"
        private const val IS_ROOT_WEB_VIEW_KEY = "IS_ROOT_WEB_VIEW_KEY"

        @JvmStatic
        @JvmOverloads
        fun getWebViewIntent(context: Context?, url: String?, allowedHosts: Array<String?>?, isPreLoginExtensibility: Boolean, orgId: String?, loginTheme: LoginTheme, downloadManagerUri: Uri? = null, isRootWebView: Boolean = true): Intent {
            return Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(ORG_ID_KEY, orgId)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, isPreLoginExtensibility)
                .putExtra(ALLOWED_HOSTS_KEY, allowedHosts?.plus(url) ?: arrayOf(url))
                .putExtra(LOGIN_THEME_KEY, loginTheme)
                .putExtra(DOWNLOAD_MANAGER_URI_KEY, downloadManagerUri)
                .putExtra(IS_ROOT_WEB_VIEW_KEY, isRootWebView)

        }

        /**
         * Returns an intent that opens the given URL as a root web view with a default login theme;
         * the URL is added to the allowed hosts.
         */
        @JvmStatic
        fun getApplicationWebViewIntent(context: Context, url: String, allowedHosts: Array<String?>?): Intent {
            // The theme is built here from the context with a null second argument, so callers
            // cannot pass a branded theme.
            return Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(URL_KEY, url)
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, false)
                .putExtra(LOGIN_THEME_KEY, LoginTheme(context, null))
                .putExtra(
                    ALLOWED_HOSTS_KEY,
                    allowedHosts?.plus(url) ?: arrayOf(url)
                )
                .putExtra(IS_ROOT_WEB_VIEW_KEY, true)
        }

        /**
         * Returns an intent that opens this activity with the given HTML content, allowed hosts, org ID,
         * login theme and org name.
         */
        @JvmStatic
        fun getWebViewContentIntent(context: Context?, htmlContent: String, allowedHosts: Array<String?>?, orgId: String?, loginTheme: LoginTheme, orgName: String?): Intent {
            // Unlike the URL factories, this adds nothing to allowedHosts and sets no URL, so the
            // fragment receives a null url and only the HTML content.
            return Intent(context, PreloginInternalWebViewActivity::class.java)
                .putExtra(HTML_CONTENT_KEY, htmlContent)
                .putExtra(ORG_ID_KEY, orgId)
                .putExtra(ALLOWED_HOSTS_KEY, allowedHosts ?: arrayOf())
                .putExtra(IS_PRELOGIN_EXTENSIBILITY, false)
                .putExtra(LOGIN_THEME_KEY, loginTheme)
                .putExtra(ORG_NAME_KEY, orgName)

        }
    }
}
