/*
 * Turns WebView loads into real HTTP fetches. loadUrl and postUrl record the address through the
 * base shadow, and navigate then posts open to the main looper. The fetch therefore happens only
 * when a test idles that looper. open follows up to ten redirect hops by hand, passing cookies
 * through the CookieManager and giving the client a chance at each hop. When a page settles it
 * sets currentUrl and page, which getUrl, tapLink and page read.
 */
package com.brivitra.patientengagement.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the WebView's browser engine, which Robolectric lacks (its WebView only records
 * what is loaded). A page the code loads or posts is fetched over HTTP from the stand-in servers
 * as a browser would, on the main looper: cookies sent from and kept in the CookieManager,
 * redirects followed, and the WebViewClient told (page started, each request offered to
 * shouldInterceptRequest, redirects to shouldOverrideUrlLoading, HTTP and network errors, page
 * finished; an attachment goes to the download listener). Scripts don't run: a test taps a link
 * ({@link #tapLink}) or calls the JS bridge as the page's script would, and reads the page's HTML
 * with {@link #page()}. Use with {@code @Config(shadows = PortalWebEngine.class)}.
 */
@Implements(WebView.class)
public class PortalWebEngine extends ShadowWebView {
    /**
     * The real WebView, passed to every WebViewClient callback.
     */
    @RealObject
    private WebView webView;
    /**
     * Stays null until a page settles; until then getUrl falls back to the address the base shadow
     * recorded.
     */
    private String currentUrl;
    /**
     * HTML of the page on screen, or null before any page settles.
     */
    private String page;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // Keeps the base shadow's record of the URL, which tests read with getLastLoadedUrl.
        super.loadUrl(url, headers);
        navigate("GET", url, headers, null);
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // A POST is recorded as a plain load, so getLastLoadedUrl also reports posted addresses.
        super.loadUrl(url, null);
        navigate("POST", url, null, postData);
    }

    /** The address of the page on screen: where the redirects ended. */
    @Implementation
    @Override
    protected String getUrl() {
        return currentUrl != null ? currentUrl : super.getUrl();
    }

    /** The user taps a link of the page on screen: its address is resolved against the page's. */
    public void tapLink(String href) {
        String url = URI.create(getUrl()).resolve(href).toString();
        WebViewClient client = getWebViewClient();
        // A client that returns true takes over the tap and nothing is fetched.
        if (client == null || !client.shouldOverrideUrlLoading(webView, new Request(url, "GET", null, false))) {
            navigate("GET", url, null, null);
        }
    }

    /** The HTML of the page on screen. */
    public String page() {
        return page;
    }

    private void navigate(String method, String url, Map<String, String> headers, byte[] body) {
        // Addresses that do not start with "http", such as about:blank or data:, are ignored;
        // "https" passes this check.
        if (url == null || !url.startsWith("http")) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> open(method, url, headers, body));
    }

    /**
     * Without a client, a default WebViewClient is used; it intercepts nothing and ignores the
     * callbacks.
     */
    private void open(String method, String url, Map<String, String> headers, byte[] body) {
        WebViewClient client = getWebViewClient();
        if (client == null) {
            client = new WebViewClient();
        }
        // Each pass is one hop. If all ten hops redirect, the loop ends with no page and no
        // callback.
        for (int hop = 0; hop < 10; hop++) {
            Request request = new Request(url, method, headers, hop > 0);
            int status;
            String location = null;
            String disposition = null;
            String mimeType = "text/html";
            String text;
            try {
                // An intercepted response skips the network, so it sets no cookies and is never
                // treated as a redirect or a download.
                WebResourceResponse intercepted = client.shouldInterceptRequest(webView, request);
                if (intercepted != null) {
                    status = intercepted.getStatusCode();
                    text = intercepted.getData() == null ? "" : read(intercepted.getData());
                } else {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Redirects are turned off so that each hop goes through this loop and its
                    // cookies are stored.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod(method);
                    String cookies = CookieManager.getInstance().getCookie(url);
                    if (cookies != null) {
                        connection.setRequestProperty("Cookie", cookies);
                    }
                    if (headers != null) {
                        // Caller headers are set after Cookie, so a caller's own Cookie header
                        // replaces the stored ones.
                        headers.forEach(connection::setRequestProperty);
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    status = connection.getResponseCode();
                    // Set-Cookie values are stored before a redirect is followed, so the next hop
                    // sends them.
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                            for (String cookie : header.getValue()) {
                                CookieManager.getInstance().setCookie(url, cookie);
                            }
                        }
                    }
                    location = connection.getHeaderField("Location");
                    disposition = connection.getHeaderField("Content-Disposition");
                    if (connection.getContentType() != null) {
                        // Keeps only the media type: "text/html; charset=utf-8" becomes
                        // "text/html".
                        mimeType = connection.getContentType().split(";")[0].trim();
                    }
                    // Responses of 400 and above carry their body on the error stream.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    text = in == null ? "" : read(in);
                }
            } catch (IOException e) {
                // A network failure is reported with the connect error code, and the page on
                // screen is left as it was.
                client.onReceivedError(webView, request, new Error(e.toString()));
                return;
            }
            if (location != null && status / 100 == 3) {
                String next = URI.create(url).resolve(location).toString();
                if (client.shouldOverrideUrlLoading(webView, new Request(next, "GET", null, true))) {
                    return;
                }
                url = next;
                // Every followed redirect becomes a GET without a body, whatever the status code.
                method = "GET";
                body = null;
                continue;
            }
            if (disposition != null && disposition.startsWith("attachment") && getDownloadListener() != null) {
                // A file: handed to the download listener; the page on screen stays.
                getDownloadListener().onDownloadStart(url, getSettings().getUserAgentString(), disposition, mimeType, text.length());
                return;
            }
            // The page state is set before onPageStarted, so the client already sees the new URL
            // through getUrl.
            currentUrl = url;
            page = text;
            client.onPageStarted(webView, url, null);
            // An error page still becomes the page on screen, and onPageFinished still fires after
            // the HTTP error callback.
            if (status >= 400) {
                client.onReceivedHttpError(webView, request, new WebResourceResponse("text/html", "utf-8", status,
                        "Error", Collections.emptyMap(), new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
            }
            client.onPageFinished(webView, url);
            return;
        }
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream and decodes it as UTF-8, whatever charset the response declared.
        try (in) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static final class Request implements WebResourceRequest {
        private final Uri url;
        private final String method;
        private final Map<String, String> headers;
        private final boolean redirect;

        Request(String url, String method, Map<String, String> headers, boolean redirect) {
            this.url = Uri.parse(url);
            this.method = method;
            // Null headers become an empty map, so getRequestHeaders never returns null.
            this.headers = headers == null ? Collections.emptyMap() : headers;
            this.redirect = redirect;
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return redirect; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return method; }
        @Override public Map<String, String> getRequestHeaders() { return headers; }
    }

    private static final class Error extends WebResourceError {
        private final String description;

        Error(String description) {
            this.description = description;
        }

        /**
         * Every failure reports the connect error code; only the description carries the
         * exception's text.
         */
        @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
        @Override public CharSequence getDescription() { return description; }
    }
}
