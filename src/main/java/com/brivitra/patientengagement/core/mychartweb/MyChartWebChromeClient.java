package com.brivitra.patientengagement.core.mychartweb;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Provides custom functionality to the WebChromeClient. This allows us not to pollute the regular MyChartChromeClient.
 */
class MyChartWebChromeClient extends MyChartChromeClient {

    private MyChartWebViewFragment _myChartWebViewFragment;
    private View _fullscreenView;
    private CustomViewCallback _callback;

    /**
     * The fragment is kept separately because the base class stores it only under its generic
     * type, and _manager is reached through it.
     */
    MyChartWebChromeClient(MyChartWebViewFragment myChartWebViewFragment) {
        super(myChartWebViewFragment);
        _myChartWebViewFragment = myChartWebViewFragment;
    }

    /**
     * Triggered on the webview's close request (window.close()). Forwards to manager's own closing handler.
     * @param webView
     */
    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        // The default handling runs first, then the manager is notified with the fragment that
        // owns this webview.
        _myChartWebViewFragment._manager.onCloseWindow(_myChartWebViewFragment);
    }

    /**
     * Triggers on the "Got a page title" signal from the webpage. This is used to catch 4xx and 5xx errors.
     * An error title contains a 3 digit number beginning with 4 or 5 that is surrounded by non-digit characters
     * or the ends of the title. For example, "503" and "HTTP ERROR 503: SERVICE UNAVAILABLE" both represent error titles.
     * The title "Service Unavailable" is also treated as an error.
     * @param webView The webview we're using
     * @param title The title received. It is expected to contain the HTTP error code.
     */
    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // The match must be three digits starting with 4 or 5, with a non-digit or the end of the
        // title on each side. "Error 404" and "503" match. "1404", "4040" and "Page 42" do not.
        if (!title.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") && !title.equalsIgnoreCase("Service Unavailable")) {
            return;
        }
        _myChartWebViewFragment._manager.onHttpError(_myChartWebViewFragment);
    }

    /**
     * Supplies a blank poster for videos.
     * @return A blank bitmap
     */
    @Override
    public Bitmap getDefaultVideoPoster() {
        // A new bitmap has all pixels zero, so the poster is transparent. Returning non-null
        // replaces WebView's own default poster.
        return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    }

    /**
     * Emulates fullscreen functionality by adding a custom view directly over top of the entire activity.
     * Once onHideCustomView is called, the fullscreen should be decomposed.
     * @param videoView The view used to represent the fullscreen video
     * @param callback Called at the end of onHideCustomView in order to signal that the activity has regained its normalcy
     */
    @Override
    public void onShowCustomView(View videoView, CustomViewCallback callback) {
        // A second show without a hide first detaches the earlier view, so two overlays are never
        // stacked.
        if (_fullscreenView != null) {
            ViewGroup parentView = (ViewGroup) _fullscreenView.getParent();
            parentView.removeView(_fullscreenView);
        }

        if (_myChartWebViewFragment.getActivity() != null){
            _callback = callback;
            _fullscreenView = videoView;
            Window window = _myChartWebViewFragment.getActivity().getWindow();
            WindowInsetsControllerCompat windowInsetsController = null;
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // Added to the activity window rather than the fragment, so the video covers the
                // whole activity.
                window.addContentView(_fullscreenView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                windowInsetsController = WindowCompat.getInsetsController(window, _fullscreenView);
                // Bars stay hidden, but a swipe brings them back briefly without leaving
                // fullscreen.
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
            }
        }
    }

    /**
     * Dismantles our fullscreen emulation.
     */
    @Override
    public void onHideCustomView() {
        // Does nothing when no custom view is showing, so repeated hides are harmless.
        if (_fullscreenView != null && _myChartWebViewFragment.getActivity() != null) {
            //Remove the generated fullscreen content
            Window window = _myChartWebViewFragment.getActivity().getWindow();
            WindowInsetsControllerCompat windowInsetsController = null;
            if (window != null) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                windowInsetsController = WindowCompat.getInsetsController(window, _fullscreenView);
                windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_DEFAULT);
                windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
                ViewGroup parentView = (ViewGroup) _fullscreenView.getParent();
                parentView.removeView(_fullscreenView);
                _fullscreenView = null;

                //Tell the system we're done here
                if (_callback != null) {
                    // Called last, after the overlay is removed and the bars are restored, so
                    // WebView puts its own view back into a normal window.
                    _callback.onCustomViewHidden();
                    _callback = null;
                }
            }
        }
    }
}
