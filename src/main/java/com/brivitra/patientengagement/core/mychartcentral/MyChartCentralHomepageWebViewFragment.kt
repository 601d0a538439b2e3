/*
 * Shows a web homepage under a fading loading overlay and reports slow or failed loads. The first
 * page start and each overlay show arm a timeout timer; a finished central-home page or a handled
 * error hides the overlay and cancels that timer. A shared isHandlingError flag, checked under its
 * own monitor, keeps the web view hidden after an error until reloadHomepage clears it.
 */
package com.brivitra.patientengagement.core.mychartcentral

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.cache.LockBoolean
import com.brivitra.patientengagement.core.utilities.guard
import java.util.Timer
import java.util.TimerTask

internal class MyChartCentralHomepageWebViewFragment : MyChartWebViewFragment() {
    companion object {
        /**
         * The overlay and listener are kept in fields, not in the Bundle, and a null manager is
         * replaced by a new one only for the base properties.
         */
        fun newInstance(
            webViewArgs: MyChartWebArgs?,
            manager: MyChartCentralHomepageWebViewFragmentManager?,
            loadingOverlay: FrameLayout?,
            listener: IOnMyChartCentralHomepageErrorListener): MyChartCentralHomepageWebViewFragment {
            val fragment = MyChartCentralHomepageWebViewFragment()
            val args = Bundle()
            args.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS", webViewArgs)

            addBasePropertiesToBundle(
                args,
                manager ?: MyChartCentralHomepageWebViewFragmentManager(),
                "",
                ButtonStyle.NONE,
                false,
                false
            )

            fragment.arguments = args

            // Assign manager after the base properties have been set up
            fragment._manager = manager
            fragment._loadingOverlay = loadingOverlay
            fragment._listener = listener

            return fragment
        }
    }
    interface IOnMyChartCentralHomepageErrorListener {
        fun onHomepageLoadingError()
    }

    private var _listener: IOnMyChartCentralHomepageErrorListener? = null
    private var _loadingOverlay: FrameLayout? = null
    /**
     * 20000 ms, so a load times out after 20 seconds.
     */
    private val pageTimeout: Long = 20000
    private var _timeoutTimer: Timer? = null
    private var _firstPage = true

    // Synchronizes error handling with page load callbacks
    private var isHandlingError = LockBoolean(false)

    override fun onDetach() {
        super.onDetach()

        // Stops a pending timeout from posting after detach.
        _timeoutTimer?.cancel()
        _timeoutTimer = null
    }

    //region WebViewClient
    override fun onPageStarted(url: String?) {
        super.onPageStarted(url)

        // Only the first page start arms the timer, whatever its URL.
        if (_firstPage) {
            _firstPage = false
            resetTimer()
        }

        if(url?.contains("central-home") == true) {
            showLoadingOverlay()
        }
    }

    override fun onPageFinished(url: String?) {
        super.onPageFinished(url)

        if(url?.contains("central-home") == true) {
            synchronized(isHandlingError) {
                if(!isHandlingError.lock) {
                    _webView?.visibility = View.VISIBLE
                    hideLoadingOverlay()
                }
            }
        }
    }

    fun onHomepageLoadingError() {
        _webView?.visibility = View.INVISIBLE

        // The listener fires once per failure; further errors are ignored until reloadHomepage
        // clears the flag.
        synchronized(isHandlingError) {
            if(!isHandlingError.lock) {
                isHandlingError.lock = true
                _listener?.onHomepageLoadingError()
                hideLoadingOverlay()
            }
        }
    }

    fun reloadHomepage() {
        _webView?.visibility = View.INVISIBLE

        synchronized(isHandlingError) {
            // Acts only after an error: it clears the flag, shows the overlay and requests a new
            // login token.
            if(isHandlingError.lock) {
                isHandlingError.lock = false
                showLoadingOverlay()
                requestLoginToken()
            }
        }
    }
    //endregion

    //region LoadingOverlay
    private fun showLoadingOverlay() {
        guard(_loadingOverlay != null)?.let { return }
        _loadingOverlay!!.apply {
            alpha = 1.0f

            resetTimer()
        }
    }

    private fun hideLoadingOverlay() {
        _timeoutTimer?.cancel()
        _timeoutTimer = null
        guard(_loadingOverlay != null)?.let { return }

        // Fades from the current alpha to 0, starting after 300 ms and lasting 500 ms; visibility
        // is left unchanged.
        val fade = ObjectAnimator.ofFloat(_loadingOverlay!!, "alpha", _loadingOverlay!!.alpha, 0f)
        fade.startDelay = 300
        fade.duration = 500
        fade.start()
    }

    private fun resetTimer() {
        _timeoutTimer?.cancel()
        // A cancelled Timer cannot be reused, so each reset builds a new one; its task runs on a
        // background thread and posts onTimeout to the view, posting nothing if the view is gone.
        _timeoutTimer = Timer().apply {
            this.schedule(object : TimerTask() { // Time out once pageTimeout has elapsed
                override fun run() {
                    view?.post { onTimeout() }
                }
            }, pageTimeout)
        }
    }
    //endregion
}
