/*
 * Sends content to the Android print framework. HTML is loaded into an off-screen WebView and
 * printed once the page finishes loading, while a bitmap goes straight to PrintHelper, scaled to
 * fit the page.
 */
package com.melvolor.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.print.PrintHelper;

import com.melvolor.sdk.R;

public class PrintUtils {

    /**
     * Holds the WebView until onPageFinished fires and is then cleared. A second call before that
     * replaces it.
     */
    private static WebView webView;

    private PrintUtils() {
    }

    public static void printHtmlDocument(final Context context, String htmlDocument) {
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                createWebPrintJob(context, webView);
                PrintUtils.webView = null;
            }
        });
        // The print job starts from onPageFinished, not here, because the page must finish loading
        // first.
        webView.loadDataWithBaseURL(null, htmlDocument, "text/HTML", "UTF-8", null);
    }

    private static void createWebPrintJob(Context context, WebView webView) {
        final PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        final PrintDocumentAdapter printAdapter = webView
                .createPrintDocumentAdapter();
        // The job name is the app name followed by " Document", with default print attributes.
        printManager.print(context.getString(R.string.app_name) + " Document", printAdapter,
                new PrintAttributes.Builder().build());
    }

    public static void printBitmap(Context context, Bitmap bitmap, String jobName) {
        PrintHelper photoPrinter = new PrintHelper(context);
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        photoPrinter.printBitmap(jobName, bitmap);
    }

}
