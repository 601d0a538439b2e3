package com.melvolor.sdk.ui;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's print spooler, which Robolectric lacks (its PrintManager has no print
 * service): the names of the jobs handed to PrintManager are kept. Its Page shadow stands in for the
 * browser engine of a WebView that loadDataWithBaseURL fills: the page finishes (the WebViewClient
 * is told) and its HTML is kept. Tests name both in @Config(shadows = ...).
 */
@Implements(PrintManager.class)
public class PrintSpooler {

    public static final List<String> JOBS = new ArrayList<>();
    static final List<String> PAGES = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        JOBS.add(printJobName);
        return null;
    }

    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
            PAGES.add(data);
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }
}
