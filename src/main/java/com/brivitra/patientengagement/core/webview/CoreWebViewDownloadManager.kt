package com.brivitra.patientengagement.core.webview

import android.net.Uri
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLConnection
import kotlin.Result

/**
 * The connection is disconnected even if connect or the block throws.
 */
private inline fun <R> HttpURLConnection.use(block: (URLConnection) -> R): R {
    try {
        connect()
        return block(this)
    } finally {
        disconnect()
    }
}

/**
 * Only MalformedURLException becomes a failure Result; any other exception still throws.
 */
private fun Uri.toURL(): Result<URL> {
    return try {
        Result.success(URL(toString()))
    } catch (e: MalformedURLException) {
        Result.failure(CoreWebViewDownloadManager.MalformedUrlException(toString(), e))
    }
}
