/*
 * Shows the page named by a WebUrl in a WebView. newInstance puts the URL in the arguments, and
 * onCreate reads it back. onCreateView installs CoreWebViewClient, sets the host title and
 * registers a one-shot layout listener that attaches a scroll listener. onViewCreated configures
 * the settings and loads the URL, and onDestroyView removes the scroll listener. The host is the
 * parent fragment if it is an IComponentHost, otherwise the activity.
 */
package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.model.WebUrl;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

/**
 * This fragment is intended to host generic webpages in a WebView.
 */
public class WebViewHostFragment extends Fragment {

    /**
     * Arguments key under which newInstance stores the parcelable WebUrl.
     */
    private static final String KEY_WEB_URL = "WebViewHostFragment.KEY_WEB_URL";
    private WebView _webView;
    private WebUrl _url;
    /**
     * Kept so onDestroyView can remove the scroll listener from the same observer it was added to.
     */
    private ViewTreeObserver _scrollObserver;
    private ViewTreeObserver.OnScrollChangedListener _scrollListener;

    public static WebViewHostFragment newInstance(WebUrl url) {
        WebViewHostFragment fragment = new WebViewHostFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_WEB_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _url = getArguments().getParcelable(KEY_WEB_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_simple_webview_host_fragment, container, false);
        _webView = view.findViewById(R.id.wp_simplewebviewhost_webview);
        CoreWebViewClient coreWebViewClient = new CoreWebViewClient();
        _webView.setWebViewClient(coreWebViewClient);

        Bundle argsBundle = getArguments();
        if (argsBundle != null) {

            // The host title is set only when a host exists and the string read from the arguments
            // is not blank.
            IComponentHost componentHost = getComponentHost();
            String title = argsBundle.getString(null);
            if (componentHost != null && !StringUtils.isNullOrWhiteSpace(title)) {
                componentHost.setComponentTitle(title);
            }
        }

        // Runs once, after the first layout pass: it removes itself and then attaches the scroll
        // listener.
        _webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ViewTreeObserver observer = _webView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
                _scrollObserver = observer;
                _scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (getComponentHost() != null) {
                            // Whenever the page is scrolled away from the top, the host toolbar is
                            // collapsed. Scrolling back to zero does nothing here, so re-expanding
                            // is left to the host.
                            boolean topOfWebView = (_webView.getScrollY() == 0);
                            if (!topOfWebView) {
                                getComponentHost().setToolBarExpanded(topOfWebView);
                            }
                        }
                    }
                };
                observer.addOnScrollChangedListener(_scrollListener);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Enables JavaScript and pinch zoom without on-screen zoom buttons, uses compatibility
        // mode for mixed content, and skips the cache so each load goes to the network.
        WebSettings webSettings = _webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Relies on onCreate having read _url from the arguments.
        _webView.loadUrl(_url.getUrl());

    }

    @Override
    public void onDestroyView() {
        // A ViewTreeObserver that is no longer alive throws IllegalStateException when used, so
        // removal happens only while it is alive.
        if (_scrollObserver != null && _scrollObserver.isAlive() && _scrollListener != null) {
            _scrollObserver.removeOnScrollChangedListener(_scrollListener);
        }
        _scrollObserver = null;
        _scrollListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Release the WebView reference.
        _webView = null;
    }

    /**
     * The parent fragment takes precedence over the activity; null when neither implements
     * IComponentHost.
     */
    private IComponentHost getComponentHost() {
        if (getParentFragment() instanceof IComponentHost) {
            return (IComponentHost) getParentFragment();
        }

        if (getActivity() instanceof IComponentHost) {
            return (IComponentHost) getActivity();
        }
        return null;
    }
}
