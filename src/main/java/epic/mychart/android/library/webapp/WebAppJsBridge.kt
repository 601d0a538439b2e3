package epic.mychart.android.library.webapp

import android.content.Context
import android.webkit.JavascriptInterface

/**
 * The bridge a portal web page calls as "Android": it closes the page's window, reports elements
 * the app looked for, the page's title, addresses it asks the app to open, and whether it offers
 * digital-wallet payments. Calls arrive on the web view's background thread.
 */
class WebAppJsBridge(context: Context) {

    /** Told that the page closed its window, or gave an address path to go to. */
    interface WindowCallback {
        fun onCloseWindow()
        fun onUriPath(uriPath: String)
    }

    /** Told whether an element the app looked for is on the page. */
    interface FindElementCallback {
        fun onElementFound()
        fun onElementNotFound()
    }

    fun interface TitleListener {
        fun onTitleChanged(newTitle: String)
    }

    /** A screen that follows the page's state. */
    interface PageStateListener

    fun interface GooglePayListener {
        fun onGooglePayChanged(enabled: Boolean)
    }

    private var windowCallback: WindowCallback? = null
    private var findElementCallback: FindElementCallback? = null
    private var titleListener: TitleListener? = null
    private var pageStateListener: PageStateListener? = null
    private var googlePayListener: GooglePayListener? = null
    private var downloadsEnabled = false

    fun setWindowCallback(callback: WindowCallback?) {
        windowCallback = callback
    }

    fun setFindElementCallback(callback: FindElementCallback?) {
        findElementCallback = callback
    }

    fun setTitleListener(listener: TitleListener?) {
        titleListener = listener
    }

    fun setPageStateListener(listener: PageStateListener?) {
        pageStateListener = listener
    }

    fun setGooglePayListener(listener: GooglePayListener?) {
        googlePayListener = listener
    }

    fun setDownloadsEnabled(enabled: Boolean) {
        downloadsEnabled = enabled
    }

    @JavascriptInterface
    fun closeWindow() {
        windowCallback?.onCloseWindow()
    }

    @JavascriptInterface
    fun getUriPath(uriPath: String?) {
        uriPath?.let { windowCallback?.onUriPath(it) }
    }

    /**
     * The page's count of the elements looked for: found when it is a number above 0.
     */
    @JavascriptInterface
    fun findElement(count: String?) {
        val callback = findElementCallback ?: return
        if ((count?.trim()?.toIntOrNull() ?: 0) > 0) callback.onElementFound() else callback.onElementNotFound()
    }

    @JavascriptInterface
    fun setTitle(title: String?) {
        title?.let { titleListener?.onTitleChanged(it) }
    }

    @JavascriptInterface
    fun setGooglePayEnabled(enabled: Boolean) {
        googlePayListener?.onGooglePayChanged(enabled)
    }

    /**
     * True when the page may hand the app files to download.
     */
    @JavascriptInterface
    fun isDownloadSupported(): Boolean = downloadsEnabled
}
