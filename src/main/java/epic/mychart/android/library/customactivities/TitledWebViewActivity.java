/*
 * Hosts one web page in a WebView inside a titled activity. The start URL, title, menu button,
 * allowed hosts, optional POST body and the WebRTC and external-link flags arrive as intent
 * extras, and onInitialize configures the WebView and loads the page. Two anonymous clients route
 * WebView events back into the activity. The chrome client handles titles, permissions,
 * geolocation and file choosers; the web client filters navigation through handleUrl, intercepts
 * same-host PDF and blob requests, and turns home-page loads into a server-error toast that closes
 * the activity. File picking is a relay: the page's callback is stored, a chooser-type dialog
 * leads to one of five launchers, and handleFileResult or cancelFileChooser answers the callback
 * and clears it.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.pdfviewer.PdfFragment;
import com.brivitra.patientengagement.core.permissions.PermissionGroup;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.PrintUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileChooserType;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsApi;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.location.LocationFetcher;
import epic.mychart.android.library.location.interfaces.LocationResultCallback;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CropIntentBuilder;
import epic.mychart.android.library.utilities.PermissionUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UriParamAppender;
import epic.mychart.android.library.webapp.WebAppCapabilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * An activity to load a url from a web page.
 */
public class TitledWebViewActivity extends TitledMyChartActivity implements FileUtil.FileChooserTypeSelectionListener, LocationResultCallback, MyChartJavascriptInterface.Listener {
    /**
     * Intent extra holding the start URL. createIntent writes it and readIntentExtras reads it
     * into baseUrl.
     */
    public static final String EXTRA_TITLED_WEB_URL = "titled web url";
    /**
     * Bundle keys for the fields that saveCustomState writes and restoreCustomState reads back.
     * Both methods must use the same five keys.
     */
    private static final String SAVEDSTATE_BASE_URL = "epic.mychart.android.library.customactivities.TitledWebViewActivity#baseurl";
    private static final String SAVEDSTATE_OUT_URL = "epic.mychart.android.library.customactivities.TitledWebViewActivity#outurl";
    private static final String SAVEDSTATE_DID_LOAD_ONCE = "epic.mychart.android.library.customactivities.TitledWebViewActivity#didloadonce";
    private static final String SAVEDSTATE_POST_DATA = "epic.mychart.android.library.customactivities.TitledWebViewActivity#postdata";
    private static final String SAVEDSTATE_ALLOWED_HOSTS = "epic.mychart.android.library.customactivities.TitledWebViewActivity#allowedhosts";

    /**
     * Starts as no-cache. setCacheMode stores the value here so that a mode chosen before the
     * WebView exists is applied when onInitialize calls setCacheMode(cacheMode).
     */
    private int cacheMode = WebSettings.LOAD_NO_CACHE;

    /**
     * Null until onInitialize finds it in the layout. It also stays null when the start URL is
     * sent to the browser instead, so most users of this field check for null first.
     */
    protected WebView webView = null;
    /**
     * Start URL after UriParamAppender has added its parameters. Its host decides which requests
     * count as base-host requests, and its full string decides which HTTP and load errors are
     * reported.
     */
    protected String baseUrl;
    /**
     * URL waiting for the user to confirm opening it in the browser. onConfirmed,
     * onNegativeClicked and onCancelled reset it to an empty string.
     */
    protected String outUrl;
    protected boolean didLoadOnce = false; // True once a page has been let through to load.
    protected int buttonType; // Menu button type passed in the intent
    /**
     * Raw list of extra host strings passed to WebUtil when deciding whether a URL leaves the app.
     * It stays null when the intent carries no list or an empty one.
     */
    protected ArrayList allowedHosts = null; // Stores the additional allowable hosts
    /**
     * When non-empty, onInitialize sends these bytes as a POST body instead of loading the URL
     * with headers.
     */
    protected String postData = null;
    /**
     * Title from the intent. When it is set, titles reported by the page do not replace it.
     */
    protected String title = null;

    /**
     * Origin and callback of a pending page geolocation request. They are stored only after the
     * location permission is granted, and later answered by onLocationSettingsSatisfied or
     * onResolutionFailed.
     */
    protected String geolocationOrigin = null;
    protected GeolocationPermissions.Callback geolocationCallback = null;

    protected boolean printEnabled = false;

    /**
     * One-shot flag. When handleUrl claims a URL while this is set, the flag is cleared and the
     * WebView is not told to stop loading.
     */
    protected boolean ignoreNextUrl = false;
    protected boolean loadFlag = false;
    /**
     * Reset at the start of each webkit permission request. It lets only the first result callback
     * pass the request on.
     */
    private boolean permissionRequested = false;
    /**
     * Set from the "is WebRTC" extra. It hides the system bars and stops the idle timer. Together
     * with showWebRtcWarning, it makes close, back and logout ask the page about an active video
     * call first.
     */
    private boolean isWebRtc = false;
    private boolean showWebRtcWarning = false;
    /**
     * When set, user-tapped links open a leave-the-app dialog, and beforeunload prompts are
     * confirmed without asking.
     */
    private boolean openLinksExternally = false;
    /**
     * GET connection opened by interceptRequest for HTML served at a PDF or blob URL.
     * onPageFinished closes its stream and disconnects it. interceptRequest disconnects any
     * earlier one before replacing it.
     */
    private HttpURLConnection connection;
    /**
     * The page's pending file-chooser callback. It is answered once, with a one-element or empty
     * Uri array, and then set to null.
     */
    private ValueCallback filePathCallback;
    /**
     * MIME types the page accepts. The image and video chooser intents are built from them.
     */
    private String[] fileAcceptTypes;

    /**
     * File created before launching the camera. For ImageTaker and VideoTaker, handleFileResult
     * returns this URI instead of reading the result intent.
     */
    private Uri tempFileUri;


    // region Activity Result Launchers

    /** Handles the result of resolving the location settings */
    private final ActivityResultLauncher<IntentSenderRequest> intentSenderLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> {
                        // Results that arrive when there is no session or it is logged out are
                        // dropped without answering the pending geolocation callback.
                        if (MyChartSession.getInstance() == null || !MyChartSession.getInstance().isLoggedIn()) {
                            return;
                        }
                        // RESULT_OK means the location settings were fixed, so the stored
                        // geolocation request is granted. Any other code denies it.
                        if (result.getResultCode() == RESULT_OK) {
                            onLocationSettingsSatisfied();
                        } else {
                            onResolutionFailed();
                        }
                    }
            );

    /** Finishes this activity when the launched PDF viewer returns */
    private final ActivityResultLauncher<Intent> finishLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // With a logged-in session, any result code finishes this activity.
                        // Returning from the PDF viewer therefore also closes the page that led to
                        // it.
                        if (MyChartSession.getInstance() == null || !MyChartSession.getInstance().isLoggedIn()) {
                            return;
                        }
                        finish();
                    });

    /**
     * Used for handling taking photos
     */
    private final ActivityResultLauncher<Intent> imageTakerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleFileResult(FileChooserType.ImageTaker, result));

    /**
     * Used for handling getting a photo from the gallery
     */
    private final ActivityResultLauncher<Intent> imageChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleFileResult(FileChooserType.ImageChooser, result));

    /**
     * Used for handling taking video
     */
    private final ActivityResultLauncher<Intent> videoTakerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleFileResult(FileChooserType.VideoTaker, result));

    /**
     * Used for handling choosing a video
     */
    private final ActivityResultLauncher<Intent> videoChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleFileResult(FileChooserType.VideoChooser, result));

    /** Used for handling choosing a file */
    private final ActivityResultLauncher<Intent> fileChooserLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> handleFileResult(FileChooserType.FileChooser, result));

    // endregion

    //region Subclass Hooks

    /**
     * @return The WebChromeClient being used in this Activity
     */
    protected WebChromeClient createChromeClient() {
        // Chrome client that forwards page-level events (close, geolocation, permissions,
        // progress, icon, title, file chooser) into this activity.
        return new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // A script calling window.close() ends the whole activity, not just the page.
                TitledWebViewActivity.this.finish();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The page's geolocation request waits until the app permission flow answers the
                // callback.
                TitledWebViewActivity.this.requestLocationPermission(TitledWebViewActivity.this, origin, callback);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                // Returning true after confirm() lets the page unload without showing the
                // beforeunload dialog.
                if (openLinksExternally) {
                    result.confirm();
                    return true;
                }
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // All four outcomes below take the same path. The first one to arrive hands the
                // request to the core permission helper and sets the flag, so later callbacks for
                // the same request do nothing. The user's choice here does not pick which branch
                // grants.
                permissionRequested = false;
                PermissionUtil.requestWebkitPermissions(TitledWebViewActivity.this, request.getResources(), new PermissionUtil.PermissionResultListener() {
                    @Override
                    public void onPermissionDenied() {
                        if (!permissionRequested) {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionPermanentlyDenied() {
                        if (!permissionRequested) {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionRequestCancelled() {
                        if (!permissionRequested) {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionRequested = true;
                    }

                    @Override
                    public void onPermissionGranted() {
                        if (!permissionRequested) {
                            com.brivitra.patientengagement.core.permissions.PermissionUtil.webkitPermissionRequestGrantAllowedPermissions(TitledWebViewActivity.this, request);
                        }
                        permissionRequested = true;
                    }
                });
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 is passed to the onLoadProgressChanged hook, which does
                // nothing in this class.
                TitledWebViewActivity.this.onLoadProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                // The favicon becomes the action bar logo when an action bar exists.
                if (actionBar != null) {
                    actionBar.setLogo(new BitmapDrawable(TitledWebViewActivity.this.getResources(), icon));
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String receivedTitle) {
                super.onReceivedTitle(view, receivedTitle);
                // Titles containing a 4xx/5xx status code indicate a server error page
                if (!receivedTitle.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") && !receivedTitle.equalsIgnoreCase("Service Unavailable")) {
                    // A page title is used only when the intent gave no title.
                    if (StringUtil.isNullOrEmpty(TitledWebViewActivity.this.title)) {
                        TitledWebViewActivity.this.setTitle(receivedTitle);
                    }
                    return;
                }
                // Shows a toast and finishes the activity.
                TitledWebViewActivity.this.showServerError();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returns false when the page lists no accept types, so no chooser is opened and
                // the callback is not kept.
                return TitledWebViewActivity.this.startFileChooser(filePathCallback, fileChooserParams.getAcceptTypes());
            }
        };
    }

    /**
     * @return The WebViewClient being used in this Activity
     */
    protected WebViewClient createWebViewClient() {
        // Web client that applies navigation rules, request interception and error forwarding for
        // this activity.
        return new CoreWebViewClient() {
            /**
             * @return true if the url is the home page of the base host, which should not be shown here.
             */
            private boolean isHomePageUrl(Uri uri) {
                // Only base-host URLs can count as the home page. Examples: ".../inside.asp" with
                // no mode, action or moworkflow query returns true, and so does ".../Home".
                // ".../home?moworkflow=completeandclose" returns false.
                if (!isBaseHost(uri)) {
                    return false;
                }
                String lastPathSegment = uri.getLastPathSegment();
                String mode;
                String action;
                String workflow;
                // getQueryParameter throws on opaque URIs, so queries are read only from
                // hierarchical ones. Opaque URIs leave all three values null.
                if (uri.isHierarchical()) {
                    mode = uri.getQueryParameter("mode");
                    action = uri.getQueryParameter("action");
                    workflow = uri.getQueryParameter("moworkflow");
                } else {
                    mode = null;
                    workflow = null;
                    action = null;
                }
                if (StringUtils.isNullOrWhiteSpace(lastPathSegment)) {
                    return false;
                }
                boolean isInsidePage = lastPathSegment.equalsIgnoreCase("inside.asp") && mode == null
                        && action == null && workflow == null;
                boolean isHomePage = lastPathSegment.equalsIgnoreCase("home")
                        && (workflow == null || !workflow.equalsIgnoreCase("completeandclose"));
                return isInsidePage || isHomePage;
            }

            private boolean isBaseHost(Uri uri) {
                if (uri == null) {
                    return false;
                }
                if (uri.getHost() == null) {
                    return false;
                }
                // Host comparison ignores case. A URI without a host never matches.
                return uri.getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Any finished page, including an error page, marks the activity as having loaded
                // content.
                TitledWebViewActivity.this.markLoadedOnce(view, url);
                // Reads the shared connection into a local, then closes its stream and disconnects
                // it. This ends the HTML GET that interceptRequest handed to the WebView. An
                // IOException on close is printed and the disconnect still runs.
                HttpURLConnection pendingConnection = connection;
                if (pendingConnection != null) {
                    try {
                        pendingConnection.getInputStream().close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    pendingConnection.disconnect();
                }
                // Reaching the site's home page inside this activity counts as a server error, so
                // a toast is shown and the activity closes.
                if (isHomePageUrl(Uri.parse(url))) {
                    TitledWebViewActivity.this.showServerError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                TitledWebViewActivity.this.onPageLoadStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This four-argument callback passes every error to onLoadError without filtering.
                // The request-based overload further down passes only failures of the base URL.
                TitledWebViewActivity.this.onLoadError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only the request whose URL equals baseUrl, ignoring case, reaches onHttpError.
                // Errors on images, scripts and other pages are ignored here.
                if (baseUrl != null && request.getUrl() != null
                        && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    TitledWebViewActivity.this.onHttpError(view, request, errorResponse);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The SSL error and its handler go to the onSslError hook, which does nothing in
                // this class.
                TitledWebViewActivity.this.onSslError(view, handler, error);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                // Hide the keyboard when enter is pressed
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Enter that the page did not handle closes the soft keyboard. Focus then
                    // moves down from the WebView.
                    InputMethodManager inputMethodManager = (InputMethodManager) TitledWebViewActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(TitledWebViewActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                    }
                    webView.requestFocus(View.FOCUS_DOWN);
                }
                super.onUnhandledKeyEvent(view, event);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Only requests to baseUrl's host are inspected for PDFs and the customer-service
                // link. Other hosts go straight to the deep cache.
                if (TitledWebViewActivity.this.isBaseHostRequest(request)) {
                    // Non-null only for PDF or blob URLs whose HEAD type is PDF (an empty
                    // response) or HTML (a live GET stream).
                    WebResourceResponse response = TitledWebViewActivity.this.interceptRequest(request);
                    Uri url = request.getUrl();
                    if (response != null) {
                        // HTML found at a PDF or blob URL is served to the WebView from the GET
                        // stream.
                        if (TitledWebViewActivity.this.isHtml(response.getMimeType())) {
                            return response;
                        }
                        // Show PDFs in the PDF viewer instead of the web view
                        Handler handler = new Handler(TitledWebViewActivity.this.getMainLooper());
                        handler.post(view::stopLoading);
                        PdfFragment pdfFragment = PdfFragment.newInstance(url, null, true);
                        finishLauncher.launch(ComponentActivity.makeIntent(TitledWebViewActivity.this, pdfFragment));
                        return response;
                    }
                    DeepLinkFeatureIdentifier identifier = DeepLinkFeatureIdentifier.CUSTOMER_SERVICE;
                    if (identifier.getFeatureString().equalsIgnoreCase(url.getQueryParameter("mode"))) {
                        String deepLink = "epichttp://" + identifier.getFeatureString() + "?" + url.getQuery();
                        if (DeepLinkManager.executeDeepLink(TitledWebViewActivity.this, deepLink)
                                == WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
                            Handler handler = new Handler(TitledWebViewActivity.this.getMainLooper());
                            handler.post(view::stopLoading);
                            // After a deep link runs, the WebView gets an empty body and loading
                            // is stopped on the main thread. A failed deep link falls through to
                            // normal loading.
                            return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
                        }
                    }
                }
                // Applies to every host. The deep cache can answer the request before the WebView
                // goes to the network.
                WebResourceResponse cachedResponse = WebViewDeepCache.getResourceFromDeepCache(request, true);
                if (cachedResponse != null) {
                    return cachedResponse;
                }
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // hasGesture is false for redirects and script navigation. Only taps open the
                // leave-the-app dialog; everything else goes through handleUrl.
                if (request.hasGesture() && openLinksExternally) {
                    TitledWebViewActivity.showExternalLinkDialog(url, (FragmentActivity) view.getContext(), "",
                            view.getContext().getString(R.string.wp_web_gotobrowser, url,
                                    MyChartManager.getApplicationName(view.getContext())));
                    return true;
                }
                // True means the URL was dispatched elsewhere. Loading is stopped unless the
                // one-shot ignoreNextUrl flag is set, and that flag is cleared as it is used.
                if (TitledWebViewActivity.this.handleUrl(view, url)) {
                    if (ignoreNextUrl) {
                        ignoreNextUrl = false;
                    } else {
                        view.stopLoading();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Same filter as the HTTP-error callback. Only a failure of the exact base URL is
                // forwarded to onLoadError.
                if (baseUrl != null && request.getUrl() != null
                        && request.getUrl().toString().equalsIgnoreCase(baseUrl)) {
                    TitledWebViewActivity.this.onLoadError(view, error.getErrorCode(), error.getDescription().toString(),
                            request.getUrl().toString());
                }
            }
        };
    }

    /**
     * Override to perform an action when load fails.
     * @param view
     * @param errorCode
     * @param description
     * @param failingUrl
     */
    protected void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /**
     * Override to perform an action when onPageStarted.
     * @param view
     * @param url
     * @param favicon
     */
    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Override to perform an action when progress changes.
     * @param view
     * @param newProgress
     */
    protected void onLoadProgressChanged(WebView view, int newProgress) {
    }

    /**
     * Override to change whether javascript is enabled.
     * @return
     */
    protected boolean isJavaScriptEnabled() {
        // Read once in onInitialize. Changing the return value later has no effect on a WebView
        // that is already set up.
        return true;
    }

    /**
     * Override to change whether the built in zoom controls are enabled.
     * @return
     */
    protected boolean isBuiltInZoomEnabled() {
        // Enables pinch zoom. The on-screen zoom buttons are turned off separately in
        // onInitialize.
        return true;
    }

    /*
    MyChartJavascriptInterface callbacks that are not used here
     */
    @Override
    public void setWebViewStateChanged(String s){}
    @Override
    public void setWebViewTitle(String s){}
    @Override
    public void disableCloseButton(){}
    @Override
    public void reenableCloseButton(){}
    @Override
    public void setSearchBarInputValue(String s){}
    @Override
    public void focusSearchBarInput(){}
    @Override
    public void onEpicPxMobileIntegrationReady(){}
    @Override
    public void launchShareSheet(String s){

    }

    /**
     * Closes this activity when the page's javascript asks for it.
     */
    @Override
    public void onJavascriptRequestsClose() {
        // Called from the page through the JavaScript interface registered in onInitialize.
        finish();
    }

    //endregion

    //region Overrides

    /**
     * Reads the intent extras when the activity is created.
     */
    @Override
    @SuppressWarnings({"NullableProblems", "null"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // Fills baseUrl, title, buttonType, allowedHosts, postData and the WebRTC and
            // external-link flags that onInitialize and the menu use.
            readIntentExtras(intent);
        }
    }

    @Override
    protected void restoreCustomState(Bundle savedState) {
        // Missing keys give null or false. In particular, postData is written only when it was
        // non-null.
        baseUrl = savedState.getString(SAVEDSTATE_BASE_URL);
        outUrl = savedState.getString(SAVEDSTATE_OUT_URL);
        didLoadOnce = savedState.getBoolean(SAVEDSTATE_DID_LOAD_ONCE);
        postData = savedState.getString(SAVEDSTATE_POST_DATA);
        // Stored with putSerializable, so it comes back as the same raw list or null.
        allowedHosts = (ArrayList) savedState.getSerializable(SAVEDSTATE_ALLOWED_HOSTS);
    }

    @Override
    protected void saveCustomState(Bundle outState) {
        outState.putString(SAVEDSTATE_BASE_URL, baseUrl);
        outState.putString(SAVEDSTATE_OUT_URL, outUrl);
        outState.putBoolean(SAVEDSTATE_DID_LOAD_ONCE, didLoadOnce);
        // Omitted when null. restoreCustomState then reads null, which means a plain GET load.
        if (postData != null) {
            outState.putString(SAVEDSTATE_POST_DATA, postData);
        }
        outState.putSerializable(SAVEDSTATE_ALLOWED_HOSTS, allowedHosts);
    }

    /**
     * @return Layout resource id to use when creating this activity
     */
    @Override
    protected int getLayoutId() {
        // This layout must contain WebView_WebView and the container, root, main and pseudo bar
        // views used by setupLayout and onInitialize.
        return R.layout.wp_web_view_with_toolbar;
    }

    /**
     * @return true if the system bars should be shown
     */
    @Override
    protected boolean shouldShowSystemBars() {
        // if we are using webRTC, we don't need the system bars
        return !isWebRtc;
    }

    /**
     * Set up the activity layout.
     */
    @Override
    protected void setupLayout() {
        super.setupLayout();

        // Setup the action bar and site info bar before showing them.
        View rootView = findViewById(R.id.wp_root_component_view);
        View mainContentView = findViewById(R.id.wp_main_layout_view);
        View layoutToMove = findViewById(R.id.wp_web_view_container);

        // Arranges the pseudo status and action bars around the web view container inside the root
        // and main views.
        ActivityLayoutHelper.setUpLayout(this,
                findViewById(R.id.wp_sudo_status_bar), //System status bar
                findViewById(R.id.wp_sudo_action_bar), //System action bar
                rootView, mainContentView, layoutToMove);
    }

    /**
     * Handle the logout menu item.
     */
    @Override
    protected void handleLogoutMenuItem(MenuItem menuItem) {
        // The video-call check runs only when the page is a WebRTC session, the warning extra was
        // set and a WebView exists. Otherwise logout runs at once.
        if (isWebRtc && webView != null && showWebRtcWarning) {
            checkVideoCallAndLeave(menuItem);
        } else {
            super.handleLogoutMenuItem(menuItem);
        }
    }

    /**
     * There is no retained data to check.
     * @param retainedData
     */
    @Override
    protected boolean checkRetainedData(Object retainedData) {
        return false;
    }

    /**
     * Handle back press. Use WebView history to go back then perform a finish.
     */
    @Override
    public boolean isBackHandled() {
        // Back first walks the WebView history. With no history left, a WebRTC session with the
        // warning checks the call. Only then does the default back handling run. Every branch
        // except the last reports the back press as handled.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else if (isWebRtc && webView != null && showWebRtcWarning) {
            checkVideoCallAndLeave(null);
        } else {
            return super.isBackHandled();
        }
        return true;
    }

    @Override
    protected void onInitialize() {
        // Without a start URL there is nothing to show, so the activity closes before any WebView
        // setup.
        if (StringUtil.isNullOrEmpty(baseUrl)) {
            finish();
            return;
        }

        // Determine whether we should go to an external browser for the url.
        if (WebUtil.applicationShouldHandleUrlWithAllowedHosts(baseUrl, allowedHosts)) {
            outUrl = baseUrl;
            showConfirmDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, baseUrl, getString(R.string.app_name));
            return;
        }

        if (!StringUtil.isNullOrEmpty(title)) {
            setTitle(title);
        }

        // Settings are applied before the first load so that they affect the start page.
        webView = (WebView)findViewById(R.id.WebView_WebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(isJavaScriptEnabled());
        settings.setBuiltInZoomControls(isBuiltInZoomEnabled());
        settings.setDisplayZoomControls(false);
        // Compatibility mode lets some insecure subresources load on secure pages instead of
        // blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        settings.setDomStorageEnabled(true);
        // Audio and video may start without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // The WebView now exists, so the stored cache mode can be applied to it.
        setCacheMode(cacheMode);

        MyChartJavascriptInterface myChartJavascriptInterface = new MyChartJavascriptInterface(this, webView, this);
        // Pages reach the interface as window.Android. Its callbacks come back to this activity
        // through MyChartJavascriptInterface.Listener.
        webView.addJavascriptInterface(myChartJavascriptInterface, "Android");

        // Allow subclass to set a WebChromeClient
        WebChromeClient webChromeClient = createChromeClient();
        // A subclass hook that returns null keeps the WebView's default client.
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        WebViewClient webViewClient = createWebViewClient();
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }

        // A GET sends the app's WebAppCapabilities headers. A POST sends the body bytes in the
        // platform's default charset, which is UTF-8 on Android, and no custom headers.
        if (StringUtil.isNullOrEmpty(postData)) {
            webView.loadUrl(baseUrl, WebAppCapabilities.getHeaders());
        } else {
            webView.postUrl(baseUrl, postData.getBytes());
        }

        // Collapse the app bar once the page is scrolled.
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener(){
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver observer = webView.getViewTreeObserver();
                observer.removeOnGlobalLayoutListener(this);
                observer.addOnScrollChangedListener(() -> {
                    if (appBarLayout != null && toolbar != null)
                    {
                        if (webView.getScrollY() > 0 && !autoHideActionBar && !shouldShowEpicLogo())
                        {
                            autoHideActionBar = true;
                            appBarLayout.setExpanded(false, true);
                        }
                    }
                });

            }
        });

        // In branding-logo mode the toolbar and title are hidden from the start.
        if (shouldShowEpicLogo())
        {
            toolbar.setVisibility(View.GONE);
            titleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * @return true if this is a WebRTC session and the branding shows the Epic logo.
     */
    public boolean shouldShowEpicLogo() {
        // True only for WebRTC sessions whose branding resource flag is set.
        return isWebRtc && getApplicationContext().getResources().getBoolean(R.bool.Branding_ShowEpicLogo);
    }

    /**
     * Called when AppBar Layout offset is changed (used to resize webview to properly display content)
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        super.onOffsetChanged(appBarLayout, verticalOffset);

        if (webView != null && appBarLayout != null)
        {
            // Bottom margin equals app bar height plus offset. With a 56 px bar, an expanded bar
            // (offset 0) gives a 56 px margin, and a fully collapsed bar (offset -56) gives 0.
            // This keeps the page bottom on screen as the bar moves.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, appBarLayout.getMeasuredHeight() + verticalOffset);
            webView.requestLayout();

        }

    }

    @Override
    protected void loadContent() {

    }

    @Override
    protected void showEmptyState() {

    }

    /**
     * Handle the menu item clicked
     *
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matching item runs its action. The call then still falls through to the base
        // implementation.
        int itemID = item.getItemId();
        if (itemID == R.id.wp_webview_close) {
            handleClose();
        } else if (itemID == R.id.wp_webview_finishlater) {
            closeActivity();
        } else if (itemID == R.id.wp_webview_help) {
            onHelpClicked();
        } else if (itemID == R.id.wp_webview_back) {
            backPressedCallback.handleOnBackPressed();
        } else if (itemID == R.id.wp_mychartweb_print) {
            printPage();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A touch down or up that reaches the activity itself gives focus back to the WebView and is
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
            runOnUiThread(
                    () -> {
                        if (webView != null) {
                            webView.requestFocus();
                        }
                    }
            );
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Show the action menu
     *
     * @param menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // If printing is enabled, add a print icon to the menu
        if (printEnabled && menu.findItem(R.id.wp_mychartweb_print) == null) {
            getMenuInflater().inflate(R.menu.wp_mychart_print, menu);
        }

        // When the options menu is disabled, only the print item can appear.
        if (!isOptionsMenuEnabled()) {
            return super.onCreateOptionsMenu(menu);
        }

        // The button extra picks one item: 1 close, 2 finish later, 3 help, 4 back. Any other
        // value, including the default 0, adds nothing.
        switch (buttonType) {
            case 1:
                if (menu.findItem(R.id.wp_webview_close) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_close, menu);
                }
                break;
            case 2:
                if (menu.findItem(R.id.wp_webview_finishlater) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_finish_later, menu);
                }
                break;
            case 3:
                if (menu.findItem(R.id.wp_webview_help) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_help, menu);
                }
                break;
            case 4:
                if (menu.findItem(R.id.wp_webview_back) == null) {
                    getMenuInflater().inflate(R.menu.wp_web_view_back, menu);
                }
                break;
            default:
                break;
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected boolean isOptionsMenuEnabled() {
        return true;
    }

    /**
     * The page belongs to the signed-in account rather than to one of its patients: no patient is open.
     */
    public boolean isWebAccountContext() {
        // True only when a user is signed in and no patient is selected.
        return MyChartSession.getCurrentUser() != null && MyChartSession.getCurrentPatient() == null;
    }

    @Override
    public void onLocationSettingsSatisfied() {
        // Grant the pending geolocation request
        try {
            // Grants the page and stops further location updates. Any exception is swallowed, so a
            // failed grant or unsubscribe goes unreported.
            if (geolocationCallback != null && geolocationOrigin != null) {
                geolocationCallback.invoke(geolocationOrigin, true, false);

                // Unsubscribe from additional location updates now that we have one.
                LocationFetcher.getInstance(this).unsubscribe(this);
            }
        } catch (Exception ex) {
            // Do nothing
        }
    }

    @Override
    public void onResolutionFailed() {
        // Denies the stored geolocation request without caching that denial.
        if (geolocationCallback != null && geolocationOrigin != null) {
            geolocationCallback.invoke(geolocationOrigin, false, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // File permission results are passed on only when a user context exists for the current
        // server and user.
        UserContext currentContext = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getCurrentUser());
        if (currentContext != null) {
            FileUtil.onRequestPermissionsResultForActivity(requestCode, permissions, grantResults, this, currentContext);
        }
    }

    @Override
    public void resetIdleTimer(){
        // Reset the idle timer (if necessary).
        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);

        // Does nothing when no application component is registered.
        if (applicationComponentAPI != null){
            applicationComponentAPI.resetIdleTimer();
        }
    }

    @Override
    public void onResolutionRequired(ResolvableApiException ex) {
        // Starts the location-settings dialog. Its result comes back to intentSenderLauncher,
        // which grants or denies the geolocation request.
        IntentSenderRequest intentSenderRequest = new IntentSenderRequest.Builder(ex.getResolution().getIntentSender()).build();
        intentSenderLauncher.launch(intentSenderRequest);
    }

    @Override
    public void onLocationRetrieved(Location location) {
    }

    @Override
    protected Object getCustomRetainedState() {
        return null;
    }

    public static Intent createIntent(Context context, String url, ArrayList allowedHosts) {
        // Returns null instead of an intent when the context is null or the URL is null or empty.
        if (context == null || StringUtil.isNullOrEmpty(url)) {
            return null;
        }

        Intent intent = new Intent(context, TitledWebViewActivity.class);
        intent.putExtra(EXTRA_TITLED_WEB_URL, url);
        // Button type 1 gives the close item. readIntentExtras reads it from this same key.
        intent.putExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 1);
        if (allowedHosts != null) {
            // The host list is added only when given. readIntentExtras ignores it if it is empty.
            intent.putExtra("titled web allowed hosts", allowedHosts);
        }

        return intent;
    }

    //endregion Overrides

    //region Helpers

    /**
     * Cancels the pending file chooser when the user picks no type.
     */
    @Override
    public void onUserCanceledTypeSelection() {
        // The page's callback receives an empty array, which tells it nothing was picked.
        cancelFileChooser();
    }

    /**
     * This is used to handle which intent should be used based on file chooser type chosen
     * @param fileChooserType file chooser type
     */
    @Override
    public void onUserChoseType(FileChooserType fileChooserType) {
        // A null type does nothing, and the stored callback stays pending.
        if (fileChooserType != null) {
            switch (fileChooserType) {
                case ImageTaker:
                    // The camera writes into a temp file created beforehand. If that file cannot
                    // be made, the chooser is cancelled instead of starting the camera.
                    tempFileUri = FileUtil.makeTempImageFile(this);
                    if (tempFileUri != null) {
                        imageTakerLauncher.launch(FileUtil.getImageTakerIntent(tempFileUri));
                    } else {
                        cancelFileChooser();
                    }
                    break;
                case ImageChooser:
                    // The gallery intent is limited to the page's accept types.
                    imageChooserLauncher.launch(FileUtil.getImageChooserIntent(fileAcceptTypes));
                    break;
                case VideoTaker:
                    tempFileUri = FileUtil.makeTempVideoFile(this);
                    if (tempFileUri != null) {
                        videoTakerLauncher.launch(FileUtil.getVideoTakerIntent(tempFileUri));
                    } else {
                        cancelFileChooser();
                    }
                    break;
                case VideoChooser:
                    videoChooserLauncher.launch(FileUtil.getVideoChooserIntent(fileAcceptTypes));
                    break;
                case FileChooser:
                    // The general file chooser does not use the accept types.
                    fileChooserLauncher.launch(FileUtil.getFileChooserIntent());
                    break;
            }
        }
    }

    /**
     * Override this action close button is clicked.
     */
    protected void handleClose() {
        // Same gate as back and logout. A possible live video call is checked before closing.
        if (isWebRtc && webView != null && showWebRtcWarning) {
            checkVideoCallAndLeave(null);
        } else {
            finish();
        }
    }

    /**
     * Override this to alter close functionality.
     */
    protected void closeActivity() {
        finish();
    }

    /**
     * Override this to take an action if the help button is clicked.
     */
    protected void onHelpClicked() {
        return;
    }

    /**
     * Opens the pending url in the browser when the user confirms.
     */
    @Override
    public void onConfirmed() {
        // Opens the pending URL and clears it. The activity then closes only if no page has been
        // let through yet, as when the start URL itself was external.
        WebUtil.launchBrowser(this, outUrl);
        outUrl = "";

        // If we haven't ever loaded any content successfully, we should close this activity.
        if (!didLoadOnce) {
            finish();
        }
    }

    /**
     * Called when the user declines opening the url in the browser.
     */
    @Override
    public void onNegativeClicked() {
        outUrl = "";

        // If we haven't ever loaded any content successfully, we should close this activity.
        if (!didLoadOnce) {
            finish();
        }
    }

    /**
     * Override this to take an action when the alert is cancelled.
     */
    @Override
    protected void onCancelled() {
        outUrl = "";

        // If we haven't ever loaded any content successfully, we should close this activity.
        if (!didLoadOnce) {
            finish();
        }
    }

    @Override
    protected boolean isContentLoaded() {
        // Always reports content as loaded, so the base class never waits for a data load here.
        return true;
    }

    @Override
    protected boolean isDataAvailable() {
        return true;
    }

    private boolean isPdfMimeType(String mimeType){
        // Exact match ignoring case. A value with parameters, such as "application/pdf; qs=1", is
        // not treated as a PDF.
        if (mimeType != null && mimeType.equalsIgnoreCase("application/pdf")){
           return true;
        }
        return false;
    }

    private boolean isHtml(String mimeType){
        // Exact match ignoring case, so "text/html; charset=UTF-8" is not treated as HTML.
        if (mimeType != null && mimeType.equalsIgnoreCase("text/html")){
            return true;
        }
        return false;
    }

    /**
     * Sets a new cacheMode for the webview,
     * Override this to set the optimal cache mode for the context.
     */
    protected void setCacheMode(int cacheMode) {
        // The value is kept even without a WebView, so onInitialize can apply it later.
        this.cacheMode = cacheMode;
        if(webView != null)
            webView.getSettings().setCacheMode(this.cacheMode);
    }


    /**
     * Helper method to determine if URL should be opened using an external browser.
     *
     * @param url - should open in browser if the app should handle its host or it ends in .txt
     * @return true should open in external browser.
     */
    protected boolean isExternalUrl(String url) {
        return WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts)
                || url.toLowerCase().endsWith(".txt");
    }

    /**
     * Leaves right away unless a video call is connected, in which case the user is warned first.
     */
    private void checkVideoCallAndLeave(final MenuItem item) {
        // The script result comes back as a string. Only the literal "false" counts as no active
        // call; null or any other value shows the warning.
        webView.evaluateJavascript("window.IsConnectedToVideoCall()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                // This only works because value is a string in "true" or "false"
                if (value != null && value.equals("false")) {
                    // With no call active, the WebView is stopped and destroyed. A null item means
                    // close or back, so the activity finishes. Only the logout item goes on to log
                    // out; other items stop at the destroy.
                    webView.stopLoading();
                    webView.destroy();

                    //handle logout, back & close
                    if (item == null) {
                        finish();
                    } else {
                        if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                            TitledWebViewActivity.this.performLogout();
                        }
                    }
                } else {
                    // We're connected to a video call, so we want to check if they truly want to leave.
                    showLeaveWarning(webView.getContext(), item);
                }
            }
        });
    }

    private void showLeaveWarning(final Context context, final MenuItem item) {
        // The dialog needs an Activity context, because leaving finishes that activity.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        AlertDialogHelper.showAlertDialog(context,
                getString(R.string.wp_leaving_video_visit_warning_title),
                getString(R.string.wp_leaving_video_visit_warning_message),
                getString(R.string.wp_leaving_video_visit_warning_leave_button),
                getString(R.string.wp_leaving_video_visit_warning_stay_button),
                new AlertDialogHelper.AlertDialogListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        // "Leave" tears down the WebView the same way as the no-call path. "Stay"
                        // and dismiss do nothing.
                        webView.stopLoading();
                        webView.destroy();

                        //handle logout, back & close
                        if (item == null) {
                            ((Activity) (context)).finish();
                        } else {
                            if (item.getItemId() == R.id.myc_postloginmenu_logout) {
                                TitledWebViewActivity.this.performLogout();
                            }
                        }
                    }

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
    }

    /**
     * @param currentUrl Current pending URL.
     * @return true if this activity is still handling the URL, false if it should be handled by another activity or the browser.
     */
    protected boolean handleUrl(WebView view, String currentUrl) {
        // Check for certain pages that we might want to change the behavior of the back / X buttons.
        Uri uri = Uri.parse(currentUrl);

        // Any non-http or https scheme, or a missing scheme, is never loaded in the WebView.
        if (uri != null) {
            String scheme = uri.getScheme();

            // Not http or https -- try showing it in a custom activity.
            if (scheme == null || (!scheme.equals("http") && !scheme.equals("https"))) {
                // In case this is one of our deep links
                if (scheme != null && scheme.startsWith("epichttp")) {
                    IDeepLinkComponentAPI deepLinkApi = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
                    if (deepLinkApi != null) {
                        deepLinkApi.execute(view.getContext(), currentUrl);
                    }
                } else {
                    // Hand other schemes off to be launched outside the web view
                    Uri webUri = CropIntentBuilder.buildUri(uri, null);
                    ActivityUtils.startExternalActivity(this, new Intent(Intent.ACTION_VIEW, webUri), "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                }
                // The caller treats true as handled and stops the WebView's navigation.
                return true;
            }

            // Determine whether we should go to an external browser for the url.
            if (isExternalUrl(currentUrl)) {
                outUrl = currentUrl;
                showConfirmDialog(R.string.wp_web_gotobrowser, 0, R.string.wp_web_yes, R.string.wp_web_no, currentUrl, getString(R.string.app_name));
                return true;
            }

            // A URL ending in .pdf opens in the PDF viewer instead of the WebView.
            if (launchPdfViewer(uri)) {
                return true;
            }

        }

        // Reached only when the URL will load here. From now on, declining a browser dialog no
        // longer closes the activity.
        didLoadOnce = true;

        return false;
    }

    /**
     * Marks that a page has finished loading.
     */
    protected void markLoadedOnce(WebView view, String currentUrl) {
        // Also called from onPageFinished. Once set, browser-dialog outcomes leave the activity
        // open.
        didLoadOnce = true;
    }


    /**
     * Asks for the location permission and answers the web page's geolocation request.
     */
    public void requestLocationPermission(final MyChartActivity activity, final String origin, final GeolocationPermissions.Callback callback) {
        // The web request is answered directly on cancel or deny. On grant, the callback is stored
        // and a location fetch starts only if the location services check passes; otherwise the
        // callback stays pending.
        PermissionUtil.requestPermission(
                activity, PermissionGroup.LOCATION,
                PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN,
                0, 0,
                new PermissionUtil.PermissionResultListener() {
                    @Override
                    public void onPermissionRequestCancelled() {
                        // Denials are not cached, so the page may ask again.
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onPermissionGranted() {
                        // Stored before the services check so that the settings-resolution result
                        // can answer the request later.
                        geolocationCallback = callback;
                        geolocationOrigin = origin;
                        if (AccountSettingsApi.checkLocationServicesEnabled(TitledWebViewActivity.this, true)) {
                            LocationFetcher fetcher = LocationFetcher.getInstance(TitledWebViewActivity.this);
                            fetcher.observeLocation(TitledWebViewActivity.this, TitledWebViewActivity.this);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        callback.invoke(origin, false, false);
                    }

                    @Override
                    public void onPermissionPermanentlyDenied() {
                        callback.invoke(origin, false, false);
                    }
                });
    }

    /**
     * Print the current page.
     */
    protected void printPage() {
        // Printing needs the original base context. Without it, printing silently does nothing.
        Context context = getOriginalBaseContext();
        if (context == null) {
            return;
        }

        // The print job name is built from the title, so a missing WebView or a blank title shows
        // an error toast instead.
        if (webView == null || StringUtils.isNullOrWhiteSpace(getTitle())) {
            PrintUtil.displayPrintErrorToast(this);
            return;
        }

        String jobName = getString(R.string.wp_webview_print_job_name, WebServer.currentServer.getMyChartBrandName(), getTitle());
        PrintUtil.printWebView(context, webView, jobName);

    }

    /**
     * Helper method to set if print menu item should be shown.
     * @param value True if it should be enabled, false otherwise.
     */
    protected void setPrintEnabled(boolean value) {
        // Enabling print may first open the print onboarding screen, but only when a person is
        // signed in. The menu is rebuilt so that onCreateOptionsMenu can add the print item.
        printEnabled = value;
        if (value) {
            if (MyChartSession.getCurrentPerson() != null) {
                Fragment fragment = PrintUtil.makePrintOnboardingFragmentIfNeeded(this);
                if (fragment != null) {
                    Intent intent = ComponentActivity.makeIntent(this, fragment);
                    startActivity(intent);
                }
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Shows the print item when value is true (see setPrintEnabled).
     */
    protected void setPrintEnabledOrBack(boolean value) {
        // Forwards the value to setPrintEnabled and does nothing else.
        setPrintEnabled(value);
    }

    /**
     * @return true when the address is one of the app's deep links rather than a web page
     */
    protected boolean isDeepLink(String url) {
        // Parses the string as a deep link and reports whether it is valid.
        return new MyChartDeepLink(url).isValidDeepLink();
    }

    protected void showServerError() {
        // The toast uses the activity context and outlives it, because finish runs right after
        // show.
        Toast.makeText(this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    protected void readIntentExtras(Intent intent) {
        baseUrl = intent.getStringExtra(EXTRA_TITLED_WEB_URL);
        // Parameters are appended once at read time. The stored and restored baseUrl already
        // contains them.
        baseUrl = UriParamAppender.appendParameters(baseUrl);
        title = intent.getStringExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#title");
        // Defaults to 0, which shows no extra menu item.
        buttonType = intent.getIntExtra("epic.mychart.android.library.customactivities.JavaScriptWebViewActivity#button", 0);
        showWebRtcWarning = intent.getBooleanExtra("show popup warning for embedded WebRTC", false);
        ArrayList<String> allowedHostsList = intent.getStringArrayListExtra("titled web allowed hosts");
        // The list is copied only when non-empty. Otherwise allowedHosts keeps its current value,
        // which is null on a fresh activity.
        if (allowedHostsList != null && !allowedHostsList.isEmpty()) {
            allowedHosts = new ArrayList(allowedHostsList.size());
            allowedHosts.addAll(allowedHostsList);
        }
        postData = intent.getStringExtra("titled web post data");

        // WebRTC sessions stop the idle timer so that a long call does not time out.
        if (intent.getBooleanExtra("is WebRTC", false)) {
            // If this is a Web RTC context, don't allow a timeout and logout
            this.isWebRtc = true;
            IApplicationComponentAPI applicationComponentAPI =
                    ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
            if (applicationComponentAPI != null) {
                applicationComponentAPI.stopIdleTimer();
            }
        }

        if (intent.getBooleanExtra("open links externally", false)) {
            // For links that have the gesture, we'll listen for them and launch the external browser for those
            this.openLinksExternally = true;
        }
    }

    private boolean startFileChooser(ValueCallback filePathCallback, String[] acceptTypes) {
        // Nothing is stored in this case, and returning false tells the WebView that no chooser
        // was shown.
        if (acceptTypes == null || acceptTypes.length == 0) {
            return false;
        }

        // A new request replaces any earlier callback still stored here.
        this.filePathCallback = filePathCallback;
        fileAcceptTypes = acceptTypes;
        Set<FileChooserType> allowedChooserTypes = FileUtil.fileChooserTypesForAllowedMIMETypes(acceptTypes);
        // If no chooser type fits the accept types, the user sees a toast and the page receives an
        // empty array.
        if (allowedChooserTypes.isEmpty()) {
            Toast.makeText(this, R.string.wp_no_attachment_allowed_error, Toast.LENGTH_SHORT).show();
            cancelFileChooser();
        } else {
            FileUtil.getFileChooserTypeSelectionForActivity(this, allowedChooserTypes);
        }

        return true;
    }

    private void handleFileResult(FileChooserType chooserType, ActivityResult result) {
        // Results after logout are dropped without answering the page's callback.
        if (MyChartSession.getInstance() == null || !MyChartSession.getInstance().isLoggedIn()) {
            return;
        }
        // A cancelled or failed picker answers the page with an empty array.
        if (chooserType == null || result.getResultCode() != RESULT_OK) {
            cancelFileChooser();
            return;
        }
        // Might be null if JavaScript context has been destroyed
        if (filePathCallback == null) {
            Toast.makeText(this, R.string.wp_attachment_generic_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // For certain chooser types, we need to use the file URI that we created prior to starting the file chooser.
        // Otherwise, extract the URI from the result.
        Uri result1 = null;
        // Camera results use the temp file URI made before launch. Picker results take the URI
        // from the returned intent, which can be absent.
        if (chooserType == FileChooserType.ImageTaker || chooserType == FileChooserType.VideoTaker) {
            result1 = tempFileUri;
        } else if (result.getData() != null) {
            result1 = result.getData().getData();
        }
        if (result1 != null) {
            // The page receives exactly the one chosen URI, or an empty array when none came back.
            filePathCallback.onReceiveValue(new Uri[] {result1});
        } else {
            // This indicates failure
            filePathCallback.onReceiveValue(new Uri[0]);
        }
        // Cleared so that a late or duplicate result cannot answer the page twice.
        filePathCallback = null;
        fileAcceptTypes = null;
    }

    private void cancelFileChooser() {
        if (filePathCallback != null) {
            // An empty array tells the page nothing was chosen.
            filePathCallback.onReceiveValue(new Uri[0]);
            filePathCallback = null;
        }
        // Accept types are cleared even when no callback was pending.
        fileAcceptTypes = null;
    }

    // Interception

    protected boolean launchPdfViewer(android.net.Uri uri){
        if (uri.toString().toLowerCase().endsWith(".pdf")) {
            Fragment pdfFragment = PdfFragment.newInstance(uri, null, true);
            // The viewer is opened with a plain startActivity, so this activity stays open behind
            // it.
            Intent intent = ComponentActivity.makeIntent(getBaseContext(), pdfFragment);
            startActivity(intent);
            return true;
        }
        return false;
    }


    private String fetchContentType(Uri url) {

            // Uses a local connection, separate from the shared field. A HEAD request reads only
            // the headers.
            HttpURLConnection connection = null;
            try {
                URL urlObj = new URL(url.toString());
                connection =
                        (HttpURLConnection) urlObj.openConnection();
                connection.setRequestMethod("HEAD");
                connection.connect();

                // Only a 200 response gives a content type. Other codes and IOExceptions give
                // null. The finally block disconnects in every case.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return connection.getContentType();
                }


        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        finally{
            if (connection != null)
                connection.disconnect();
        }

        return null;
    }

    private boolean isBaseHostRequest(WebResourceRequest request) {
        if (request == null) {
            return false;
        }
        if (request.getUrl() == null) {
            return false;
        }
        if (request.getUrl().getHost() == null) {
            return false;
        }
        // Same host rule as isBaseHost. Matching ignores case, and a missing request, URL or host
        // never matches.
        return request.getUrl().getHost().equalsIgnoreCase(Uri.parse(baseUrl).getHost());
    }

    private WebResourceResponse interceptRequest(WebResourceRequest request) {

        Uri url = request.getUrl();
        String lowUrl = url.toString().toLowerCase();

        if (lowUrl.contains("webblobfile.asp?") || lowUrl.contains(".pdf")) {
            // Check the content type: PDFs are blocked here, HTML is loaded and passed through.

            String mimeType = fetchContentType(url);

            // Null, after a failed HEAD or a non-200 response, lets the WebView load the URL
            // itself.
            if(mimeType == null){

              return null;
            }
            if (isPdfMimeType(mimeType)){
                // A PDF gets an empty response with a null MIME type. The caller's isHtml check
                // then fails and the URL opens in the PDF viewer.
                return new WebResourceResponse(null, null, new ByteArrayInputStream(new byte[0]));
            }

            else if(isHtml(mimeType)){

                // Any earlier shared connection is disconnected before the field is replaced.
                if (connection != null)
                    connection.disconnect();

                try {
                    URL urlObj = new URL(request.getUrl().toString());
                    // A second request, this time a GET, fetches the page body. Its open stream
                    // goes to the WebView, and onPageFinished closes it.
                    connection =
                            (HttpURLConnection) urlObj.openConnection();
                    connection.setRequestMethod("GET");
                    connection.connect();

                    // A non-200 GET gives no response here, so the WebView loads the URL itself.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return new WebResourceResponse(mimeType, null, connection.getInputStream());
                    }


                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            }
        }

        return null;
    }

    /**
    * Displays an alert fragment with the given title and message that gives users a warning that they are leaving the app
    * to an external website via an external browser.
    *
    */
    public static void showExternalLinkDialog(String urlString,  FragmentActivity activity, String title, String message) {
        Uri url = Uri.parse(urlString);
        // Built before the dialog so that the positive button can start it. "Stay here" only
        // closes the dialog.
        Intent externalIntentOut = IntentUtil.getExternalBrowserIntent(url);

        AlertUtil.AlertDialogFragment popup =
                AlertUtil.makeAlertFragment(activity, ContextProvider.getThemeForCurrentOrganization(),title, message, true);
        popup.addPositiveButton(activity.getString(R.string.wp_generic_continue),
                (DialogInterface.OnClickListener) (dialog, which) -> {
                    activity.startActivity(externalIntentOut);
                });
        popup.addNegativeButton(activity.getString(R.string.wp_generic_stay_here), null);
        // Shown through the activity's fragment manager with no tag.
        popup.show(activity.getSupportFragmentManager(), null);

    }

    /**
     * Override to handle SSL errors.
     * @param view
     * @param handler
     * @param error
     */
    protected void onSslError(WebView view, SslErrorHandler handler, SslError error){

    }

    /**
     * Override to handle HTTP errors for the base url.
     * @param view
     * @param request
     * @param error
     */
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse error){

    }
}
