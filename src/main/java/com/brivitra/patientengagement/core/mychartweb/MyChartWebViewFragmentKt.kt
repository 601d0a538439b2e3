@file:JvmName("MyChartWebViewFragmentKt")

package com.brivitra.patientengagement.core.mychartweb

import android.content.Context
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.extensions.uri.getBlobOriginUri
import com.brivitra.patientengagement.core.extensions.uri.isBlobUri
import com.brivitra.patientengagement.core.file.FileViewActivity
import com.brivitra.patientengagement.core.utilities.WebUtil
import com.brivitra.patientengagement.core.webview.CoreWebViewDownloadManager
import com.brivitra.patientengagement.core.webview.WebViewGlobals
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun MyChartWebViewFragment.onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
    if (url == null) return
    val uri = Uri.parse(url) ?: return
    lifecycleScope.launch(Dispatchers.Main) {
        _isDownloadingFile = true
        showLoadingView()
        // No allowed hosts is treated as an empty list.
        val allowedHosts = getAllowedHosts()?.toList() ?: listOf()
        // Only URLs the app should not handle itself are downloaded
        val downloadAllowed = if (uri.isBlobUri()) {
            // A blob URI is judged by its origin; a blob with no origin is never downloaded.
            val originUri = uri.getBlobOriginUri()
            originUri?.let {
                !WebUtil.applicationShouldHandleUrlWithAllowedHosts(it.toString(), allowedHosts)
            } ?: false
        } else {
            !WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)
        }
        val shouldOpenExterally = !downloadAllowed
        if (shouldOpenExterally.not()) {
            // The flag and loading view stay set until the manager calls onDownloadComplete.
            downloadManager.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
        } else if (shouldOpenExterally && uri.isBlobUri()) {
            // A blob URI cannot be handed to another app, so it is reported as a failed download,
            // which also clears the flag and the loading view.
            onDownloadComplete(Result.failure(IllegalArgumentException("Blob uri not allowed")))
        } else {
            launchInExternalApp(uri, false)
            // No download-complete callback runs on this path, so the flag and loading view are
            // reset here.
            _isDownloadingFile = false
            hideLoadingView()
        }
    }
}

fun MyChartWebViewFragment.onDownloadComplete(result: Result<CoreWebViewDownloadManager.DownloadResult>) {
    _isDownloadingFile = false
    result.onSuccess { (uri, mimeType) ->
        val context = context ?: return
        startActivity(
            FileViewActivity.makeIntent(
                context,
                uri,
                mimeType
            )
        )
    }
    result.onFailure {
        Toast.makeText(context, R.string.wp_generic_download_failed_message, Toast.LENGTH_LONG).show()
    }
    hideLoadingView()
    // Runs after both success and failure.
    if (closeOnDownloadComplete) tryLogoutAndClose()
}

internal fun MyChartWebViewFragment.initializeDownloadManager(context: Context, webView: WebView) {
    // onDownloadComplete is the manager's completion callback for both success and failure.
    downloadManager = CoreWebViewDownloadManager(webView, context, this, this, this::onDownloadComplete)
    webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, contentLength ->
        onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)
    }
}

/**
 * Close any popup or use the page's own back handling if possible. Otherwise go to the previous step, or cancel the workflow.
 * If the workflow cannot be canceled, go back within the web view, or else log the user out and close the workflow.
 */
internal fun MyChartWebViewFragment.tryGoBack() {
    _javascriptInterface?.let { javascriptInterface ->
        lifecycleScope.launch {
            // Checks run one after another and the first true one wins, so the page's own popup
            // and back handling take priority over the workflow and web history.
            when {
                javascriptInterface.checkIfPopupExists().await() -> {
                    // Try to hide any popup we see.
                    javascriptInterface.closePopup()
                }
                javascriptInterface.checkIfMobileBackImplemented().await() -> {
                    // Try to call mobileBack
                    javascriptInterface.tryCallMobileBack()
                }
                javascriptInterface.checkIfLegacyMobileBackImplemented().await() -> {
                    // Try to call the legacy mobileBack
                    javascriptInterface.tryCallLegacyMobileBack()
                }
                javascriptInterface.checkIfPreviousStepExists().await() -> {
                    // Go to the previous step if possible.
                    javascriptInterface.goToPreviousStep()
                }
                javascriptInterface.checkIfCancelExists().await() -> {
                    // Attempt to cancel the workflow if there is a cancel button.
                    javascriptInterface.cancelWorkflow()
                }
                _webView?.canGoBack() == true -> {
                    // Try to go back within the web view if possible.
                    _webView?.goBack()
                }
                else -> {
                    // We've exhausted all options. This should close the webview.
                    tryLogoutAndClose()
                }
            }
        }
    } ?: run {
        // Without a JavaScript interface, only web history is tried before closing the component.
        if (_webView?.canGoBack() == true) {
            _webView?.goBack()
        } else {
            componentHost?.closeComponentFragment(id)
        }
    }
}

/**
 * Checks if the MobileBack function is implemented.
 */
suspend fun MyChartJavascriptInterface.checkIfMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfMobileBackImplemented)

/**
 * Checks if the LegacyMobileBack function is implemented.
 */
suspend fun MyChartJavascriptInterface.checkIfLegacyMobileBackImplemented(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfLegacyMobileBackImplemented)

/**
 * Checks if a popup exists.
 */
suspend fun MyChartJavascriptInterface.checkIfPopupExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPopupExists)

/**
 * Checks if a previous step exists.
 */
suspend fun MyChartJavascriptInterface.checkIfPreviousStepExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfPreviousStepExists)

/**
 * Checks if a cancel option exists.
 */
suspend fun MyChartJavascriptInterface.checkIfCancelExists(): Deferred<Boolean> =
    WebViewGlobals.getValueFromWebFunctionCallbackAsync(this::checkIfCancelExists)
