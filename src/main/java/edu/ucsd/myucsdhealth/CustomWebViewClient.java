package edu.ucsd.myucsdhealth;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Watches the employee SSO pages for the portal's answer: a page whose address carries the
 * username and token signs in, one that carries an error status fails. Either goes back to the
 * SsoActivity; other pages load as usual.
 */
public class CustomWebViewClient extends WebViewClient {
    static final int SAML_FAILURE = 100;
    static final int SAML_SUCCESS = 101;

    private final SsoActivity mActivity;

    public CustomWebViewClient(SsoActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return handle(request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handle(Uri.parse(url));
    }

    private boolean handle(Uri uri) {
        if (!uri.isHierarchical()) {
            return false;
        }
        if (uri.getQueryParameter("token") != null) {
            mActivity.handleSsoResult(SAML_SUCCESS, uri.toString());
            return true;
        }
        if (uri.getQueryParameter("status") != null) {
            mActivity.handleSsoResult(SAML_FAILURE, uri.toString());
            return true;
        }
        return false;
    }
}
