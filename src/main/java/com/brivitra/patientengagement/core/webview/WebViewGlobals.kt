package com.brivitra.patientengagement.core.webview

import android.content.Context
import android.webkit.ValueCallback
import android.widget.Toast
import com.brivitra.patientengagement.core.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object WebViewGlobals {
    /**
     * Provides an easy way to obtain a value back from a `WebView` function that returns the value
     * via a callback. Automatically suspends the current coroutine until the value is returned.
     *
     * Example that suspends while waiting for the height of the web view's content through a callback:
     *
     * ```
     * val heightInCssPixels = getValueFromWebFunctionCallback<String> { contentHeightCallback ->
     *     webView.evaluateJavascript("document.body.scrollHeight", contentHeightCallback)
     * }.toFloat()
     * ```
     *
     * This function substantially reduces the boilerplate required to turn a `suspendCoroutine` call
     * into a neat function call that can be `await()`ed.
     */
    internal suspend fun <T> getValueFromWebFunctionCallback(function: (ValueCallback<T>) -> Unit): T =
        suspendCoroutine { continuation -> function { value -> continuation.resume(value) } }

    /**
     * Provides an easy way to obtain a [Deferred] that resolves to a value from a `WebView` function
     * that returns the value via a callback. Automatically suspends the current coroutine and resumes it
     * when the value is returned. Allows for returning the value from a `suspend` function.
     *
     * Example that suspends while waiting for the height of the web view's content through a callback:
     *
     * ```
     * val heightInCssPixels = getValueFromWebFunctionCallbackAsync<String> { contentHeightCallback ->
     *     webView.evaluateJavascript("document.body.scrollHeight", contentHeightCallback)
     * }.await().toFloat()
     * ```
     *
     * This function substantially reduces the boilerplate required to turn a `suspendCoroutine` call
     * into a neat function call that can be `await()`ed.
     */
    internal suspend fun <T> getValueFromWebFunctionCallbackAsync(function: (ValueCallback<T>) -> Unit): Deferred<T> =
        coroutineScope { async { getValueFromWebFunctionCallback(function) } }

    /**
     * Toast needs a thread with a Looper, normally the main thread.
     */
    @JvmStatic
    fun showWebViewCrashedToast(context: Context) {
        Toast.makeText(
            context,
            R.string.wp_web_view_generic_crash_message,
            Toast.LENGTH_LONG
        ).show()
    }
}
