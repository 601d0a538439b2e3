/*
 * Decides how the embedded web view handles each navigation and reports page lifecycle events to a
 * Client callback interface. whereIsThisTakingMe sorts a URL into a Destination using the
 * configured host, the allowed-host list and the app launch scheme, and shouldOverrideUrlLoading
 * maps each Destination to one Client call and decides whether the WebView stops loading.
 * onPageStarted and onPageFinished share a Timer that reports a timeout if a page does not finish
 * in time. shouldInterceptRequest fetches webblob URLs on the configured host through OkHttp to
 * choose between a file download and inline HTML, and otherwise serves from WebViewDeepCache.
 * Every callback does nothing extra when the client is null, which is the case for the instance
 * the static whereIsThisTakingMe creates.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.extensions.uri.Uri_BlobSchemeKt;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.okhttp.OkHttpClientSingleton;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.web.MimeType;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebViewClient for MyChart Web. Overrides shouldOverrideUrlLoading to dictate which UI should appear.
 */
/* package */ class MyChartWebViewClient extends CoreWebViewClient {

    /* package */ enum Destination
    {
        /* package */ MyChartWebsite,
        /* package */ OtherAllowedWebsite,
        /* package */ DisallowedWebsite,
        /* package */ AllowedPdf,
        /* package */ DisallowedPdf,

        /* package */ ExternalApp,
        /* package */ TrustedExternalApp,

        /* package */ LoginRedirect,
        /* package */ LoginRedirectAbandonCurrent,
        /* package */ Error,
        /* package */ EpicHttp;
    }
    /* package */ interface Client {
        /* package */ boolean shouldAllowNavigation(Uri uri);
        /* package */ boolean shouldOverrideUrlLoadingInMyChart(Uri url, boolean splashScreenEnabled);
        /* package */ void launchEpicHttpInMyChart(Uri url);
        /* package */ void launchInExternalBrowser(Uri url, GetLoginTokenResponse getLoginTokenResponse);
        /* package */ void downloadAndDisplayFile(Uri url, String mimeType);
        /* package */ void launchInExternalApp(Uri url, boolean isTrustedExternalApp);
        /* package */ void onMyChartError();
        /* package */ void onAbandonCurrentLoginRedirect();
        /* package */ void onMyChartLoginRedirect();
        /* package */ void onTimeout();
        /* package */ void onHttpError();
        /* package */ boolean shouldOverrideHttpErrorWithStatusCode();
        /* package */ void setNavigationEnabled(boolean isEnabled);
        /* package */ void onPageStarted(String url);
        /* package */ void onPageFinished(String url);
        /* package */ void onPageCommitVisible(String url);
        /* package */ void onWebViewCrash(WebView webView);
        /* package */ void logoutAndClose();
        /* package */ boolean isShowingWebBlobHtmlFile();
        /* package */ void setIsShowingWebBlobHtmlFile(boolean isShowing);
    }

    private static final String ERROR_PAGE = "err.asp";
    private static final String DOTNET_ERROR_PAGE = "home/error";
    /**
     * Used in two places: isAbandonCurrentRedirect needs this page with skipAbandonCurrent, and
     * isLoginPage treats this page as a login redirect whatever its query.
     */
    private static final String BYE_PAGE = "bye.asp";
    private static final String INSIDE_PAGE = "inside.asp";
    private static final String LOGIN_PAGE = "login";
    /**
     * Timer.schedule reads this in milliseconds, so a page has 20 seconds from onPageStarted to
     * onPageFinished before onTimeout fires.
     */
    private static final long PAGE_TIMEOUT = (long)20000;
    private static final String DESTINATION_KEY = "destination";
    private static final String SKIP_ABANDON_KEY = "skipAbandonCurrent";
    private static final String MODE_VALUE_ERROR = "error";
    private static final String ACTION_VALUE_LOGOUT = "logout";
    private static final String DEFAULT_PAGE = "default.asp";
    private static final String HOMEPAGE_PAGE = "home";
    /**
     * Matched as a substring of the lowercased URL, and the trailing '?' means only URLs with a
     * query after the page name match.
     */
    private static final String WEB_BLOB_FILE = "webblobfile.asp?";
    private static final String FOUR_O_FOUR_ERROR = "404.aspx";
    private static final String FIVE_HUNDRED_ERROR = "500.aspx";

    /**
     * Replaced on each page start and cancelled on page finish or stopTimer; only the latest one
     * can still fire.
     */
    private Timer _timeoutTimer;
    private static final int OK_HTTP_STATUS_CODE = 200;

    /**
     * When false, shouldOverrideUrlLoading skips all classification and returns true, so every
     * navigation is blocked without any client callback.
     */
    public boolean navigationEnabled = true;
    /**
     * May be null, as in the instance built by the static whereIsThisTakingMe, so each callback
     * checks it before use.
     */
    private final MyChartWebViewClient.Client _client;
    /**
     * Empty until setMyChartHost is called; isMyChartSite compares hosts case-insensitively, so an
     * empty value matches no URL with a non-empty host.
     */
    private String _myChartHost = "";
    private final List<String> _allowedHosts = new ArrayList<>();

    /* package */ MyChartWebViewClient(MyChartWebViewClient.Client client) {
        _client = client;
    }


    /**
     * Both overloads parse or unwrap the URL and hand it to the private overload, so the routing
     * logic lives in one place.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverrideUrlLoading(view, Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // With no client there is nobody to notify, so no timer is scheduled either.
        if (_client == null) { return; }

        // Cancelling the previous timer drops its pending task, so a page that started earlier
        // cannot report a timeout for the page now loading.
        if(_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }
        _timeoutTimer = new Timer();
        _timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and posting to the view moves
                // onTimeout onto the view's UI thread.
                view.post(_client::onTimeout);
            }
        }, PAGE_TIMEOUT);

        _client.onPageStarted(url);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

        // If the client is no longer accessible (e.g. view destroyed), don't intercept the request.

        if(_client == null)
        {
            return super.shouldInterceptRequest(view, request);
        }

        Uri uri = request.getUrl();
        // Lowercasing makes the match case-insensitive, e.g. ".../WebBlobFile.asp?id=1" is treated
        // as a webblob URL.
        boolean isUrlWebBlob = uri.toString()
                .toLowerCase()
                .contains(WEB_BLOB_FILE);
        if (isMyChartSite(uri) && isUrlWebBlob) {
            // Fetches the same URL through OkHttp only to read its Content-Type. This call blocks,
            // and WebView invokes shouldInterceptRequest off the UI thread.
            Response mimeResponse = getResponse(request);
            String mimeType = getResponseMimeType(mimeResponse);
            // Only the MIME type is kept, so the response is closed here to release its connection
            // before any second fetch.
            if (mimeResponse != null) {
                mimeResponse.close();
            }
            // Needs an exact "application/pdf"; a type with parameters such as "application/pdf;
            // x=y" does not match and falls through to the HTML check.
            if (isMimeTypePdf(mimeType)) {
                // stopLoading must run on the UI thread, hence the post. The empty stream gives
                // the WebView a blank response while the client downloads and shows the file.
                view.post(view::stopLoading);
                _client.downloadAndDisplayFile(request.getUrl(), mimeType);
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            }
            else if (isMimeTypeHtml(mimeType)) {
                // Fetches the body again for the WebView to stream. A null response or any status
                // other than 200 falls through to the deep cache below.
                Response response = getResponse(request);
                if (response != null) {
                    int statusCode = response.code();
                    ResponseBody responseBody = response.body();

                    if (statusCode == OK_HTTP_STATUS_CODE && responseBody != null) {
                        // Tells the client the current page is webblob HTML served through this
                        // interception.
                        _client.setIsShowingWebBlobHtmlFile(true);
                        return new WebResourceResponse(mimeType, null, responseBody.byteStream());
                    }
                }
            }
        }

        // Requests the branch above did not answer go to the deep cache, including webblob URLs of
        // any other MIME type; a null result means the WebView loads them normally.
        WebResourceResponse response = WebViewDeepCache.getResourceFromDeepCache(request, true);
        if (response != null) {
            return response;
        }

        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        if(_client == null) { return; }

        // Stops the pending timeout for this load; the field is not cleared here, only in
        // stopTimer.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
        }

        Uri uri = Uri.parse(url);
        // Error pages and the home page are both reported as onMyChartError, and for them
        // onPageFinished is not forwarded to the client.
        if (isMyChartError(uri) || isMyChartHomePage(uri))
        {
            _client.onMyChartError();
        }
        else {
            _client.onPageFinished(url);
        }
    }

    @Override
    public void onPageCommitVisible (WebView view, String url) {
        super.onPageCommitVisible(view, url);

        if(_client == null) { return; }

        _client.onPageCommitVisible(url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        if(_client == null) { return; }

        // Forwarded for every reported error without looking at the request or the error code.
        _client.onHttpError();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // HTTP errors are ignored unless the client opts in through
        // shouldOverrideHttpErrorWithStatusCode.
        if(_client == null || !_client.shouldOverrideHttpErrorWithStatusCode()) { return; }

        // onReceivedHttpError may be due to subresources failing to load, so check the status code
        // since this only applies when the webpage itself returns an error
        if (errorResponse != null && errorResponse.getStatusCode() >= 400) {
            _client.onHttpError();
        }
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true tells the WebView the app handled the lost render process. The client is
        // told first, then the view is destroyed because it cannot render again.
        if (view != null && _client != null) {
            _client.onWebViewCrash(view);
            view.destroy();

            return true;
        }

        // Without a view or a client nothing can recover, so the result of the base class decides
        // what happens.
        return super.onRenderProcessGone(null, detail);
    }

    /* package */ void setMyChartHost(String host) {
        _myChartHost = host;
    }

    /* package */ String getMyChartHost() {
        return _myChartHost;
    }

    /* package */ void setAllowedHosts(Collection<String> allowedHosts)
    {
        // Replaces the list rather than adding to it, so hosts from an earlier call are dropped.
        _allowedHosts.clear();
        _allowedHosts.addAll(allowedHosts);
    }

    /* package */ Set<String> getAllowedHosts() {
        // Returns a new set, so callers cannot change the stored list. The configured host is
        // added only when it is not blank, and the set removes duplicates.
        HashSet<String> hosts = new HashSet<>(_allowedHosts);

        if(!StringUtils.isNullOrWhiteSpace(_myChartHost)) {
            hosts.add(_myChartHost);
        }

        return hosts;
    }

    /**
     * Three checks in order: the app launch scheme, the allowed-host list, then the client. With a
     * null client only the first two can allow a URL, and a null launch scheme matches no scheme
     * because equalsIgnoreCase(null) is false.
     */
    private boolean shouldAllowUri(Uri url, Context context) {
        String epicHttpAppLaunchScheme = getAppLaunchScheme(context);

        //Is the scheme the app's own launch scheme?
        if (url.getScheme() != null && url.getScheme().equalsIgnoreCase(epicHttpAppLaunchScheme))
        {
            return true;
        }

        //If it is on the allowed list, we should display it.
        if (isHostInAllowedList(url))
        {
            return true;
        }

        //If the client allows navigation to this URL, we should display it, otherwise we should reject it.
        if (_client != null && _client.shouldAllowNavigation(url))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return expected Destination of the URL after loading.
     */
    /* package */ static Destination whereIsThisTakingMe(String url, Context context) {
        // Classifies against a fresh instance with no client, an empty host and an empty allowed
        // list, so only host-independent rules and the launch scheme apply.
        return new MyChartWebViewClient(null).whereIsThisTakingMe(Uri.parse(url), context);
    }

    /* package */ Destination whereIsThisTakingMe(Uri url, Context context) {

        String epicHttpAppLaunchScheme = getAppLaunchScheme(context);

        // Epic http is a catch all scheme that needs to launch another app.
        // Force it into that path before checking against allow url patterns.
        if (url.toString().toLowerCase().startsWith("epichttp://")
                || (url.getScheme() != null && url.getScheme().equalsIgnoreCase(epicHttpAppLaunchScheme)))
        {
            // Caught before every other rule, so an app-scheme URL on an allowed host still
            // becomes EpicHttp.
            return Destination.EpicHttp;
        }

        //Trusted apps need to be checked by this method as well so we can pass it to "launchInExternalApp".
        if(WebUtil.isTrustedExternalApp(url.toString()))
        {
            // Caught before the network-URL check, which would otherwise label such a URL a plain
            // ExternalApp and lose the trusted flag.
            return Destination.TrustedExternalApp;
        }

        // A blob URL is judged by its origin. If the origin is not allowed it falls through, and
        // since it is not http or https it becomes ExternalApp.
        if (Uri_BlobSchemeKt.isBlobUri(url)) {
            Uri originUrl = Uri_BlobSchemeKt.getBlobOriginUri(url);
            if (originUrl != null && shouldAllowUri(originUrl, context)) {
                return Destination.OtherAllowedWebsite;
            }
        }

        // URLUtil.isNetworkUrl is true only for http and https. After that, any URL ending in
        // ".txt" is disallowed whatever its host, before host checks run.
        if (!URLUtil.isNetworkUrl(url.toString())) {
            return Destination.ExternalApp;
        }
        else if (url.toString().toLowerCase().endsWith(".txt"))
        {
            return Destination.DisallowedWebsite;
        }
        else if (isMyChartSite(url))
        {
            // The order of these checks matters. For example, "bye.asp?skipAbandonCurrent=true"
            // gives LoginRedirectAbandonCurrent, "bye.asp?postlogoutmode=intentredirect" gives
            // MyChartWebsite, and a bare "bye.asp" gives LoginRedirect, because isLoginPage
            // matches every bye.asp.
            if (isMyChartError(url) || isKeepAlive(url))
            {
                return Destination.Error;
            }
            else if (isAbandonCurrentRedirect(url))
            {
                return Destination.LoginRedirectAbandonCurrent;
            }
            else if (isByePageWithPostLogoutWelcomeWizard(url))
            {
                return Destination.MyChartWebsite;
            }
            else if (isLoginPage(url))
            {
                return Destination.LoginRedirect;
            }
            else if (isPdf(url))
            {
                return Destination.AllowedPdf;
            }
            else
            {
                return Destination.MyChartWebsite;
            }
        }
        else if (shouldAllowUri(url, context)) {
            // An allowed host other than the configured one can still yield a PDF, which is
            // downloaded rather than shown inline.
            if (isPdf(url)) {
                return Destination.AllowedPdf;
            }
            return Destination.OtherAllowedWebsite;
        }
        else
        {
            return Destination.DisallowedWebsite;
        }
    }

    private static String getAppLaunchScheme(Context context) {
        // Get the epichttp scheme, if available
        // If component API is not available, epichttp links cannot be deep-linked and therefore aren't supported

        IApplicationComponentAPI appComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Returns null when the application component is not registered, and every scheme
        // comparison against null fails.
        return Optional.ofNullable(appComponent)
                .map(appComponentApi -> appComponentApi.getAppLaunchScheme(context))
                .orElse(null);
    }

    /* package */ void stopTimer() {
        // Unlike onPageFinished, this also clears the field so the timer can be collected.
        if (_timeoutTimer != null) {
            _timeoutTimer.cancel();
            _timeoutTimer = null;
        }
    }

    /**
     * Starts from "override" so that, when navigation is disabled or the client is not a Fragment
     * (including null), the WebView refuses the load.
     */
    private boolean shouldOverrideUrlLoading(WebView view, Uri url) {
        boolean shouldOverride = true;
        boolean shouldCancel = false;

        if (navigationEnabled && _client instanceof Fragment) {
            // The Fragment's context feeds getAppLaunchScheme; a detached Fragment gives null
            // here.
            Context context = ((Fragment)(_client)).getContext();

            // The converted URL, not the original, is classified and handed to every callback
            // below.
            url = convertDestinationRedirect(url);

            switch (whereIsThisTakingMe(url, context)) {
                case MyChartWebsite:
                    // The client decides whether to take the load; the flag is true for the
                    // configured host and false for other allowed sites.
                    shouldOverride = _client.shouldOverrideUrlLoadingInMyChart(url, true);
                    shouldCancel = true;
                    break;
                case DisallowedWebsite:
                    _client.launchInExternalBrowser(url, null);
                    shouldCancel = true;
                    break;
                case DisallowedPdf:
                case ExternalApp:
                    _client.launchInExternalApp(url, false);
                    shouldCancel = true;
                    break;
                case LoginRedirect:
                    // Three cases. "...?action=logout" logs out and closes, "default.asp" with no
                    // token stays in the WebView, and anything else, such as "login", is reported
                    // as a login redirect.
                    String path = url.getLastPathSegment();
                    String legacyToken = url.getQueryParameter("token");
                    String action = url.getQueryParameter("action");
                    boolean isLogoutAction = !StringUtils.isNullOrWhiteSpace(action) && ACTION_VALUE_LOGOUT.equalsIgnoreCase(action);
                    boolean isDefaultPage  = !StringUtils.isNullOrWhiteSpace(path)   && DEFAULT_PAGE.equalsIgnoreCase(path);

                    shouldCancel = true;

                    if (isLogoutAction) {
                        _client.logoutAndClose();
                    }
                    // Unauthenticated default page should show in the webview
                    else if (isDefaultPage && StringUtils.isNullOrWhiteSpace(legacyToken)) {
                        shouldOverride = _client.shouldOverrideUrlLoadingInMyChart(url, true);
                    }
                    else {
                        _client.onMyChartLoginRedirect();
                    }
                    break;
                case LoginRedirectAbandonCurrent:
                    _client.onAbandonCurrentLoginRedirect();
                    shouldCancel = true;
                    break;
                case Error:
                    _client.onMyChartError();
                    shouldCancel = true;
                    break;
                case OtherAllowedWebsite:
                    shouldOverride = _client.shouldOverrideUrlLoadingInMyChart(url, false);
                    shouldCancel = true;
                    break;
                case AllowedPdf:
                    _client.downloadAndDisplayFile(url, MimeType.PDF.getRawValue());
                    shouldCancel = true;
                    break;
                case TrustedExternalApp:
                    _client.launchInExternalApp(url, true);
                    shouldCancel = true;
                    break;
                // shouldCancel stays false, so stopLoading is skipped here while shouldOverride
                // remains true.
                case EpicHttp:
                    _client.launchEpicHttpInMyChart(url);
                    break;
            }

            // If the client declines to override, the WebView loads the URL itself and must not be
            // stopped.
            if (shouldOverride && shouldCancel) {
                view.stopLoading();
            }
        }

        return shouldOverride;
    }

    // Converts a MyChart URL carrying a `destination` query parameter (other than the
    // AskFromPatientInitiated page) into a native driving directions deep link for that address.
    private Uri convertDestinationRedirect(Uri url) {
        // Applies only on the configured host, when a destination parameter exists and the URL
        // does not contain "askfrompatientinitiated?destination", matched case-insensitively.
        if (isMyChartSite(url) &&
                url.getQueryParameterNames().contains(DESTINATION_KEY) &&
                (StringUtils.isNullOrWhiteSpace(url.toString()) || !url.toString().toLowerCase().contains("askfrompatientinitiated?" + DESTINATION_KEY))
        ) {
            String address = url.getQueryParameter(DESTINATION_KEY);
            // When the parameter has no value or the deep-link component is not registered, the
            // URL is returned unchanged.
            if (address != null) {
                IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                if (deepLinkAPI != null) {
                    // The deep link carries a single "address" entry, e.g. "...?destination=A"
                    // builds a DRIVING_DIRECTIONS link with address "A".
                    String drivingDirectionsDeepLink = deepLinkAPI.constructEpicHttpDeepLink(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS, new HashMap<String, String>() {{
                        put("address", address);
                    }}).getUrl();
                    url = Uri.parse(drivingDirectionsDeepLink);
                }
            }
        }
        return url;
    }

    private boolean isMyChartSite(Uri url) {
        if (url == null) {
            return false;
        }

        // Opaque URIs such as "mailto:x" have no host, so they never count as the configured site.
        if (url.getHost() == null) {
            return false;
        }
        //Host comparison is not case sensitive.
        return url.getHost().equalsIgnoreCase(_myChartHost);
    }

    private boolean isPdf(Uri url) {
        // Case-sensitive, so "report.pdf" matches and "report.PDF" does not; query strings are not
        // part of the path segment.
        String path = url.getLastPathSegment();
        if (path == null) {
            return false;
        }
        return path.endsWith(".pdf");
    }

    private boolean isKeepAlive(Uri url) {
        // Covers both the "keepalive.asp" page and a path ending in "/home/keepalive", compared
        // case-insensitively.
        boolean path1 = url.getLastPathSegment() != null && url.getLastPathSegment().equalsIgnoreCase("keepalive.asp");
        boolean path2 = url.getPath() != null && url.getPath().toLowerCase().endsWith("/home/keepalive");

        return path1 || path2;
    }

    private boolean isMyChartError(Uri url) {
        return MyChartWebErrorPages.isMyChartWebErrorPage(url);
    }

    private boolean isAbandonCurrentRedirect(Uri url) {
        if (!isMyChartSite(url)) {
            return false;
        }

        String lastPathSegment = url.getLastPathSegment();

        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }

        // getBooleanQueryParameter would throw on an opaque URI, hence the isHierarchical guard.
        // It reads any value except "false" or "0" as true, and a missing key as false.
        boolean skipAbandonCurrent = false;

        if (url.isHierarchical())
        {        
            skipAbandonCurrent = url.getBooleanQueryParameter(SKIP_ABANDON_KEY, false); 
        }
        
        return lastPathSegment.equalsIgnoreCase(BYE_PAGE) && skipAbandonCurrent;    
    }

    private boolean isByePageWithPostLogoutWelcomeWizard(Uri url) {
        // Checks only the query parameter, not the page, so any URL with postlogoutmode set to
        // either value matches.
        String postLogoutMode = url.getQueryParameter("postlogoutmode");

        if (postLogoutMode != null) {
            return postLogoutMode.equalsIgnoreCase("intentredirect") || postLogoutMode.equalsIgnoreCase("welcomewizardoverview");
        }

        return false;
    }

    private boolean isLoginPage(Uri url) {
        if (!isMyChartSite(url)) {
            return false;
        }

        String lastPathSegment = url.getLastPathSegment();

        String token = null;

        String action = null;

        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }

        // Reading query parameters would throw on an opaque URI, so those fall through with null
        // token and action.
        if (url.isHierarchical()) {
            token = url.getQueryParameter("token");

            action = url.getQueryParameter("action");
        }

        // bye.asp and a logout action count as login redirects even with a token. After them, a
        // token rules out the rest, e.g. "login?token=abc" is false while "login" is true.
        if (lastPathSegment.equalsIgnoreCase(BYE_PAGE)) {
            return true;
        }

        if (ACTION_VALUE_LOGOUT.equalsIgnoreCase(action)) {
            return true;
        }

        // With a token present, the login and default pages don't count as login redirects.
        if (!StringUtils.isNullOrWhiteSpace(token)) {
            return false;
        }

        if (lastPathSegment.equalsIgnoreCase(LOGIN_PAGE)) {
            return true;
        }

        return lastPathSegment.equalsIgnoreCase(DEFAULT_PAGE);
    }

    private boolean isMyChartHomePage(Uri url) {
        if (!isMyChartSite(url)) {
            return false;
        }

        String lastPathSegment = url.getLastPathSegment();
        String mode = null;

        String action = null;

        // Stays NONE for opaque URIs, so for them only the page name decides.
        MyChartWebViewFragmentManager.MyChartWebWorkflowStep step = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;

        if (url.isHierarchical()) {
            mode = url.getQueryParameter("mode");

            action = url.getQueryParameter("action");

            step = MyChartWebViewFragmentManager.MyChartWebWorkflowStep.fromUrl(url);
        }

        // home page like:
        //
        // .../MyChart/inside.asp

        if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
            return false;
        }

        // "inside.asp" counts only with no mode, no action and no workflow step;
        // "inside.asp?mode=x" is not the home page.
        boolean homepage1 = lastPathSegment.equalsIgnoreCase(INSIDE_PAGE) && mode == null && action == null && step == MyChartWebViewFragmentManager.MyChartWebWorkflowStep.NONE;

        // home page like:
        //
        // .../MyChart/home
        // .../MyChart/home#mychartapp

        boolean homepage2 = lastPathSegment.equalsIgnoreCase(HOMEPAGE_PAGE) && step != MyChartWebViewFragmentManager.MyChartWebWorkflowStep.COMPLETE_AND_CLOSE;

        return homepage1 || homepage2;
    }

    private boolean isHostInAllowedList(Uri url) {
        // The configured host is always allowed. Any other URL is allowed only when
        // WebUtil.applicationShouldHandleUrlWithAllowedHosts returns false for it against the
        // stored list.
        boolean validHost = true;

        if (isMyChartSite(url))
        {
            //no op
        }
        else if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(url.toString(), _allowedHosts))
        {
            validHost = false;
        }

        return validHost;
    }

    private boolean isMimeTypePdf(String mimeType) {
        return mimeType != null && mimeType.equalsIgnoreCase("application/pdf");
    }

    private boolean isMimeTypeHtml(String mimeType) {
        // Drops parameters before comparing, e.g. "text/html; charset=utf-8" becomes "text/html"
        // and matches.
        return mimeType != null && mimeType.split(";")[0].trim().equalsIgnoreCase("text/html");
    }

    private String getResponseMimeType(Response response) {
        // getResponse returns null when the request failed
        if (response == null) {
            return null;
        }

        int statusCode = response.code();
        ResponseBody responseBody = response.body();

        // A type is reported only for a 200 response whose body declares one; redirects followed
        // by OkHttp end in the final response's code.
        if (statusCode == OK_HTTP_STATUS_CODE && responseBody != null && responseBody.contentType() != null) {
            return Objects.requireNonNull(responseBody.contentType()).toString();
        }
        else {
            return null;
        }
    }

    private Response getResponse(WebResourceRequest request) {
        try {
            // Copies the WebView's request headers so the separate fetch goes out with the same
            // headers; the builder sends a GET.
            Request.Builder requestBuilder = new Request.Builder().url(request.getUrl().toString());

            for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }

            Request okHttpRequest = requestBuilder.build();

            return OkHttpClientSingleton.getClient()
                    .newCall(okHttpRequest)
                    .execute();
        }
        catch (IOException e) {
            // A failed call is logged and turned into null, which the caller reads as "no MIME
            // type" and falls through.
            e.printStackTrace();
        }

        return null;
    }

    @VisibleForTesting
    public boolean testIsMyChartHomePage(Uri uri) {
        return isMyChartHomePage(uri);
    }
}
