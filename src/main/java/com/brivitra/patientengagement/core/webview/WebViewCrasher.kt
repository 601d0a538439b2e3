package com.brivitra.patientengagement.core.webview

import android.webkit.WebView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * A helper class to assist with crashing web views in internal builds. Please avoid using this class unless you
 * absolutely need it.
 */
object WebViewCrasher {
    private const val CRASH_URL = "chrome://crash"
    private const val EPIC_CRASH_URL = "epichttp://trigger-web-view-crash"

    @JvmStatic
    fun shouldCrashWebView(url: String) : Boolean {
        // A missing Application API counts as a non-internal build, so the trigger URL is then
        // ignored.
        val isInternalBuild =
            ComponentAPIProvider.get(
                    ComponentAPIKey.Application,
                    IApplicationComponentAPI::class.java
            )
                ?.isInternalBuild() == true

        // Only an exact, case-sensitive match triggers; any extra query or fragment does not.
        return isInternalBuild && url == EPIC_CRASH_URL
    }

    /**
     * Crashes a web view by loading the Chrome crash url.
     *
     * FOR TESTING PURPOSES ONLY. DO NOT USE THIS METHOD AS PRODUCTION CODE.
     */
    @JvmStatic
    fun crashWebView(webView: WebView) {
        // The renderer process crashes when it loads this URL.
        webView.loadUrl(CRASH_URL)
    }
}
