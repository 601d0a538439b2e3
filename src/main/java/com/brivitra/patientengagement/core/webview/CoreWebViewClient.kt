package com.brivitra.patientengagement.core.webview

import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.io.ByteArrayInputStream

open class CoreWebViewClient : WebViewClient() {

  /**
   * A renderer killed by the system only destroys this view, and returning true lets the app carry
   * on. A real crash throws, and so does a null detail, since it is not false.
   */
  override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
    if (detail?.didCrash() == false) {
      // The render process was killed by the system. Destroy the WebView.
      view?.destroy()
      return true
    }

    // The WebView crashed. Throw an exception.
    throw RuntimeException(
      "WebView with WebViewClient '$this' has crashed at url '${view?.url}'"
    )
  }

  override fun shouldInterceptRequest(
    view: WebView?,
    request: WebResourceRequest?
  ): WebResourceResponse? {
    // Intercept requests for a "/favicon.ico" and answer them with an empty response.
    return if (request?.url.toString().endsWith("/favicon.ico", ignoreCase = true)) {
      // The encoding is null because the body is empty.
      WebResourceResponse("image/png", null, ByteArrayInputStream(ByteArray(0)))
    } else super.shouldInterceptRequest(view, request)
  }
}
