/*
 * Reloads a WebView when a broadcast with the reload action arrives; the companion supplies the
 * action string and a matching filter for registration, and the receiver holds the WebView only
 * weakly through the webView property.
 */
package com.brivitra.patientengagement.core.mychartweb.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.webkit.WebView
import com.brivitra.patientengagement.core.utilities.broadcast.intentFilterOf
import com.brivitra.patientengagement.core.utilities.broadcast.unwrapAction
import java.lang.ref.WeakReference

/**
 * Receiver for webview reload events
 */
class WebViewReloadBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_WEB_VIEW_RELOAD = "com.brivitra.patientengagement.core.broadcast.WebViewBroadcasts#ACTION_WEB_VIEW_RELOAD"

        /**
         * exposes the filter to pass to [Context.registerReceiver] to register the receiver
         */
        @JvmStatic
        val filter: IntentFilter
            get() = intentFilterOf(ACTION_WEB_VIEW_RELOAD)
    }

    /**
     * Held weakly so the receiver does not keep the WebView alive; once it is collected, reload
     * broadcasts do nothing.
     */
    private var weakWebView = WeakReference<WebView?>(null)
    var webView: WebView?
        get() = weakWebView.get()
        set(value) {
            weakWebView = WeakReference(value)
        }

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent.unwrapAction()) {
            // Other actions and a missing or collected WebView make this a no-op.
            ACTION_WEB_VIEW_RELOAD -> weakWebView.get()?.reload()
        }
    }
}
