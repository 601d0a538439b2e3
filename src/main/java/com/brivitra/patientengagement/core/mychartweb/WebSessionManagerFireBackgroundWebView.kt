/*
 * Builds a WebView through WebSessionManager, passing the session mode and deferredStart through,
 * then loads the request into that WebView.
 */
package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import kotlinx.coroutines.CompletableDeferred

internal fun loadInBackgroundWebView(
    context: Context,
    sessionMode: WebSessionMode,
    deferredStart: CompletableDeferred<Boolean>,
    request: WebSessionManager.WebSessionUrlRequest
) {
    // Create a WebView through which to load the request
    val backgroundWebView = WebSessionManager.setupWebViewReference(
        context,
        sessionMode,
        deferredStart
    )
    WebSessionManager.load(backgroundWebView, request)
}
