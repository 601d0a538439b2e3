/*
 * Hosts a web workflow in a web view, gets a signed-in address for it and steers the page with
 * JavaScript. loadUrl and its variants wait on the session queue, then either request a direct
 * address for a reusable session or fetch a login token through loadLoginToken. On success both
 * end in onUrlReady, which sets baseUrl and allowed hosts and calls initWebSession so that
 * onSessionReady can build the views and the Android bridge. Back and close presses probe the page
 * through bridge callbacks and the popup and mobile-back callback classes, and
 * navigationInProgress blocks overlapping probes.
 */
package epic.mychart.android.library.customactivities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.mychartweb.FileDownloadArgs;
import com.brivitra.patientengagement.core.mychartweb.GetMyChartUrlResponse;
import com.brivitra.patientengagement.core.mychartweb.IWebSessionEventListener;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebErrorPages;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.mychartweb.WebSessionWebServiceAPI;
import com.brivitra.patientengagement.core.mychartweb.cache.WebViewDeepCache;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.DeviceUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.google.android.material.appbar.AppBarLayout;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UriParamAppender;
import epic.mychart.android.library.utilities.XmlParserUtils;
import epic.mychart.android.library.webapp.GetLoginTokenResponse;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebAppCapabilities;
import epic.mychart.android.library.webapp.WebAppJsBridge;
import epic.mychart.android.library.webapp.WebSessionContextStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class JavaScriptWebViewActivity extends TitledWebViewActivity implements WebAppJsBridge.TitleListener, WebAppJsBridge.PageStateListener, IRemoteOrganizationSupport {
    /**
     * Returns 1 when any visible element with classes button and previousstep is not display none,
     * else 0. Any script error, for example jQuery being absent, also gives 0, so the probe then
     * acts as if there were no back button.
     */
    protected final String previousStepCheckScript = "(function(){try{var n=0;$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')!=='none'){n=1;return;}});return n;}catch(err){return 0;}})()";
    /**
     * Clicks the first displayed previous-step button; returning false stops the jQuery each loop
     * after that one click. If the script throws, it closes the window through the bridge instead.
     */
    protected final String previousStepClickScript = "try{$('.button.previousstep').filter(':visible').each(function(){if($(this).css('display')==='none'){return;}$(this).click();return false;});}catch(err){Android.closeWindow();}";
    /**
     * Each count script is handed to Android.findElement, and the answer comes back through the
     * FindElementCallback set on jsBridge just before.
     */
    protected final String cancelWorkflowCountScript = "document.getElementsByClassName('button cancelworkflow').length";
    /**
     * The click scripts press only the first matching button. With none on the page, index 0 is
     * undefined, the click throws, and the catch closes the window through the bridge.
     */
    protected final String cancelWorkflowClickScript = "try{document.getElementsByClassName('button cancelworkflow')[0].click();}catch(err){Android.closeWindow();}";
    protected final String continueLaterCountScript = "document.getElementsByClassName('button continuelater').length";
    protected final String continueLaterClickScript = "try{document.getElementsByClassName('button continuelater')[0].click();}catch(err){Android.closeWindow();}";
    /**
     * Counts elements with class Popup. PopupCheckCallback acts only on an exact result of 1.
     */
    protected final String popupCountScript = "document.getElementsByClassName('Popup').length";
    /**
     * Counts elements with class childOrgPopup or editrelpopup. dismissPopups sends the
     * mobile_back event when exactly one is present instead of closing lightboxes.
     */
    protected final String childOrgPopupCountScript = "document.querySelectorAll('.childOrgPopup, .editrelpopup').length";
    /**
     * Clicks each visible lightbox overlay in turn; a script error closes the window through the
     * bridge.
     */
    protected final String lightboxCloseScript = "try{$(\".lightbox_overlay:visible\").each(function(index){$(this).click();});}catch(err){Android.closeWindow();}";

    /**
     * Navigates to the logout link with community logout skipped. logoutLinkScript builds the same
     * link so that Android.getUriPath can pass its path to the window callback set in
     * logoutAndExit.
     */
    protected final String logoutScript = "try{makeLink('Home/Logout?skipCommunityLogout=1');}catch(err){Android.closeWindow();}";
    protected final String logoutLinkScript = "makeLink('Home/Logout?skipCommunityLogout=1')";

    /**
     * Fires the page's mobile_back event through the page's own jQuery handle under $afe.
     */
    protected final String mobileBackTriggerScript = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns the string true only when jQuery's internal event data shows a mobile_back handler
     * bound on window. Otherwise the function returns nothing, which never matches the quoted true
     * that MobileBackResultCallback looks for.
     */
    protected final String mobileBackRegisteredScript = "(function(){if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return \"true\"}})();";
    /**
     * Returns the string true or false, depending on whether the page's mobile-integration object
     * defines onMobileBack. MobileBackCheckCallback runs onMobileBackScript only on true.
     */
    protected final String mobileBackSupportedScript = "(function() {if(window.EpicPx != null && window.EpicPx.MobileIntegration != null && window.EpicPx.MobileIntegration.onMobileBack) {return \"true\"}return \"false\";})();";
    protected final String onMobileBackScript = "window.EpicPx.MobileIntegration.onMobileBack();";

    /**
     * Appends a wallet entry with isSupported true to the page's list of mobile-supported digital
     * wallets, and only when that list exists; disableWalletScript appends the same entry with
     * isSupported false. The bare return is valid only because loadJavascript wraps these in a
     * function.
     */
    private final String enableWalletScript = "try {"
            + "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {"
            + "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});"
            + "}} catch(err) { return String(err); }";

    private final String disableWalletScript = "try {"
            + "if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {"
            + "$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});"
            + "}} catch(err) { return String(err); }";

    /**
     * Set in onSessionReady and null before then, which onOffsetChanged checks for.
     */
    protected RelativeLayout webViewContainer;
    /**
     * Loading overlay that the progress timer shows after one second of loading and that is hidden
     * again at 100 percent.
     */
    protected View loadingContainer;
    /**
     * Null until onSessionReady runs. logoutAndExit can be reached earlier through
     * showServerError, which is why it checks for null.
     */
    protected WebAppJsBridge jsBridge;
    /**
     * Set by the first completed page load and cleared by a moworkflow=complete link. While it is
     * false, back and close simply finish the activity.
     */
    protected boolean workflowStarted = false;
    /**
     * Set when back or close starts leaving the workflow, and cleared by the next successful page
     * load.
     */
    protected boolean exitRequested = false;
    /**
     * Set by handleUrl when the page navigates to a logout address. The next unhandled navigation
     * or page load then finishes the activity.
     */
    protected boolean finishOnLoad = false;
    /**
     * Scheme, then ://, then host of the first page that loads; onDestroy clears this origin's
     * cookies.
     */
    private String sessionOrigin;
    /**
     * Last address seen carrying moworkflow=start.
     */
    protected String workflowStartUrl;
    /**
     * Drives whether the options menu is enabled. When buttonType is 2, checkPreviousStepButton
     * keeps it in step with the page's continue-later button.
     */
    protected boolean backEnabled = true;
    /**
     * The page can step back (the web view has history the screen steps through before it closes).
     */
    protected boolean stepBackOptionAvailable = false;
    /**
     * True from the moment the download prompt opens until it is cancelled or dismissed; web view
     * load errors in that window are only logged.
     */
    protected boolean downloadInProgress = false;
    /**
     * Guards back and close: getAndSet(true) lets only one probe start, and loadJavascript or a
     * history step sets it back to false.
     */
    protected final AtomicBoolean navigationInProgress = new AtomicBoolean(false);
    /**
     * Restarted at each page start, and cancelled when the page loads or the activity is
     * destroyed.
     */
    private Timer pageTimeoutTimer = null;
    /**
     * Non-null from the first progress report below 100 until progress reaches 100 or the activity
     * is destroyed.
     */
    private Timer progressTimer = null;

    /**
     * Replaced by each initWebSession call, which registers a new listener.
     */
    private IWebSessionEventListener sessionQueueListener;
    private IWebSessionEventListener loginQueueListener;
    /**
     * Set when a direct address was obtained. If that page then lands on a login page,
     * handleDeepLink retries once with a login token instead of closing.
     */
    private boolean redirectPending;
    /**
     * True when the request names no external organization and direct URLs are supported,
     * whichever path then loads the page. In that case logout just finishes, and destroy keeps
     * cookies and saves the patient index.
     */
    private boolean headlessSession = false;
    /**
     * Makes loadLoginToken clear the current web session only once per activity; its second pass
     * sends the token request.
     */
    private boolean sessionCleared;
    /**
     * The request that loadLoginToken will send. It is cleared after sending, so a further token
     * request finds none and closes the screen with an error toast.
     */
    private LoginRequest pendingLoginRequest;

    /**
     * Replaced by the h2g_org_id extra, a token response or onUrlReady. A non-empty organization
     * id makes loadUrl request an external-organization session.
     */
    protected OrganizationInfo organizationInfo = new OrganizationInfo();

    private ImageView orgIconView;
    private TextView orgNameView;
    private LinearLayout orgInfoView;

    /**
     * Called from onSessionReady and again when a token response brings organization info; the
     * name and logo strip are shown only for external organizations.
     */
    private void initOrgInfoViews() {
        orgInfoView = (LinearLayout) findViewById(R.id.webview_orgInfoView);
        orgIconView = (ImageView)findViewById(R.id.webview_orgIconView);
        orgNameView = (TextView)findViewById(R.id.webview_orgNameView);

        if (organizationInfo.isExternal()) {
            orgInfoView.setVisibility(View.VISIBLE);
            CommunityUtil.loadOrganizationLogo(this, organizationInfo, orgIconView);
            orgNameView.setText(organizationInfo.getOrganizationName());
        }
    }

    private void showServerErrorToast() {
        Toast.makeText(JavaScriptWebViewActivity.this, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclasses return false to skip both the download listener and the bridge's download
     * support.
     */
    protected boolean supportsDownloads() { return true; }

    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    /**
     * Checks if a given URI is pointing to the login action without a token.
     *
     * @param uri The URI to query
     * @return True if the uri points to the login page.
     */
    private boolean isLoginUri(Uri uri) {
        // Example: a path ending in login with no token is a login page, but login?action=logout
        // is not, and neither is Login?token=abc.
        String defaultPage = uri.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(defaultPage))
            return false;
        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");
        return defaultPage.equalsIgnoreCase("login") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    /**
     * Clears the cookies for the current web session.
     */
    private void clearSessionCookies() {
        UriParamAppender.clearCookies(sessionOrigin, true);
    }

    /**
     * @return True if the application supports printing
     */
    protected boolean isPrintingSupported() {
        // Without a registered application component, printing counts as unsupported.
        IApplicationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (api != null) {
            return api.isPrintingSupported();
        }
        return false;
    }

    /**
     * The current patient index serves as the session context type. canResumeSession compares it,
     * and onDestroy saves it for headless sessions.
     */
    protected int getSessionContextType() {
        return MyChartSession.getCurrentPatientIndex();
    }

    /**
     * True for a tokenless login or default.asp page on baseUrl's host (compared ignoring case),
     * or for an address on any host whose status is ErrorDuringLogin.
     */
    private boolean isSameSiteLink(Uri uri) {
        if (baseUrl != null) {
            Uri defaultUri = Uri.parse(baseUrl);
            if (defaultUri != null && defaultUri.getHost() != null && defaultUri.getHost().equalsIgnoreCase(uri.getHost())) {
                if (isLoginUri(uri)) { // If the activity is accessing a login uri
                    return true;
                }
                if (isDefaultAspLogin(uri)) { // If the activity is accessing the default.asp uri
                    return true;
                }
            }
        }
        return hasLoginError(uri);
    }

    private boolean isDefaultAspLogin(Uri uri) {
        // Same rule as isLoginUri, but for a path ending in default.asp.
        String defaultPage = uri.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(defaultPage))
            return false;
        String token = uri.getQueryParameter("token");
        String action = uri.getQueryParameter("action");
        return defaultPage.equalsIgnoreCase("default.asp") && !"logout".equalsIgnoreCase(action) && StringUtils.isNullOrWhiteSpace(token);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wp_web_view_with_loader;
    }

    @Override
    protected void onInitialize() {
        // Fetched first so that the progress handler already has the overlay once loads begin.
        loadingContainer = findViewById(R.id.Loading_Container);
        // A page whose address is still being requested starts its session in onUrlReady; starting
        // it now would find no address and close the screen.
        if (!StringUtil.isNullOrEmpty(baseUrl)) {
            initWebSession();
        }
    }

    @Override
    protected void readIntentExtras(Intent intent) {
        super.readIntentExtras(intent);
        // Only the first parameter named h2g_org_id (any case) is used, because the loop stops
        // there.
        if (intent.hasExtra("queryparameters")) {
            List<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters != null && !parameters.isEmpty()) {
                for (Parameter param : parameters) {
                    if ("h2g_org_id".equalsIgnoreCase(param.getName())) {
                        organizationInfo = new OrganizationInfo(param.getValue(), "", true);
                        break;
                    }
                }
            }
        }
    }

    protected void checkPreviousStepButton() {
        // Only for buttonType 2 does the menu follow the page, and the callback refreshes the menu
        // only when backEnabled actually flips.
        if (buttonType == 2) {
            jsBridge.setFindElementCallback(new WebAppJsBridge.FindElementCallback() {
                @Override
                public void onElementFound() {
                    if (!backEnabled) {
                        backEnabled = true;
                        refreshOptionsMenu();
                    }
                }

                @Override
                public void onElementNotFound() {
                    if (backEnabled) {
                        backEnabled = false;
                        refreshOptionsMenu();
                    }
                }
            });

            loadJavascript("javascript:(function(){Android.findElement(" + getContinueLaterCountScript() + ");})()");
        }
    }

    protected final void initWebSession() {
        // Each call registers a new listener. The completion flag is ignored, so onSessionReady
        // runs whenever the queue reports completion.
        sessionQueueListener = queueComplete -> onSessionReady();
        WebSessionManager.addWebSessionQueueCompleteListener(sessionQueueListener);
    }

    protected void onSessionReady() {
        // Runs the parent's initialization, skipped in onInitialize, only now that the session
        // queue is done.
        JavaScriptWebViewActivity.super.onInitialize();

        initOrgInfoViews();

        webViewContainer = (RelativeLayout) findViewById(R.id.wp_web_view_container);

        // With no allowed hosts supplied, the base address's host becomes the only allowed one; an
        // address without a host leaves the list null.
        if (allowedHosts == null) {
            Uri current = Uri.parse(baseUrl);
            if (current != null) {
                String host = current.getHost();
                if (!StringUtil.isNullOrEmpty(host)) {
                    allowedHosts = new ArrayList<>();
                    allowedHosts.add(host);
                }
            }
        }

        jsBridge = new WebAppJsBridge(this);

        if (supportsDownloads()) {
            webView.setDownloadListener(createDownloadListener());
            jsBridge.setDownloadsEnabled(true);
        }

        // The page asks through the bridge whether wallets are enabled, and the answer is sent
        // back to it as one of the wallet scripts.
        jsBridge.setGooglePayListener(enabled -> {
            if (enabled) {
                enableDigitalWallets();
            } else {
                disableDigitalWallets();
            }
        });

        jsBridge.setTitleListener(this);
        jsBridge.setPageStateListener(this);

        // Registered after all the listeners, under the name Android that the injected scripts
        // call.
        webView.addJavascriptInterface(jsBridge, "Android");
    }

    /**
     * Marks the workflow as no longer started.
     * @param uri the return uri, not used in this class
     */
    protected void onWorkflowComplete(Uri uri) {
        workflowStarted = false;
    }

    /**
     * Logs out and closes the activity.
     * @param uri the return uri, not used in this class
     */
    protected void onWorkflowCompleteAndClose(Uri uri) {
        logoutAndExit();
    }

    /**
     * Handles the moworkflow parameter in a URL if it exists.
     *
     * @param url The URL to test
     */
    protected void handleWorkflowParam(String url) {
        Uri uri = Uri.parse(url);
        // Example: ?moworkflow=CompleteAndClose logs out and closes. A value other than complete,
        // completeandclose or start is ignored.
        if (uri.getQueryParameterNames().contains("moworkflow")) {
            String workflowStep = uri.getQueryParameter("moworkflow");
            if (workflowStep != null) {
                if (workflowStep.equalsIgnoreCase("complete")) {
                    onWorkflowComplete(uri);
                } else if (workflowStep.equalsIgnoreCase("completeandclose")) {
                    onWorkflowCompleteAndClose(uri);
                } else if (workflowStep.equalsIgnoreCase("start")) {
                    workflowStartUrl = uri.toString();
                }
            }
        }
    }

    /**
     * Returns true if the given URL is a login link that is handled by this activity,
     * false if the URL should behave normally.
     *
     * @param url The URL to test
     * @return True if the URL was handled by this activity, and false otherwise.
     */
    protected boolean handleDeepLink(String url) {
        Uri uri = Uri.parse(url);

        if (uri != null) {
            String uriScheme = uri.getScheme();

            // Only http and https links are checked; other schemes fall through to
            // super.handleUrl.
            if (uriScheme != null && (uriScheme.equals("http") || uriScheme.equals("https"))) {
                // The webview has landed on a login page, the default.asp page or a login error
                if (isSameSiteLink(uri)) {
                    // The first login-page landing after a direct address retries with a login
                    // token. Any other landing shows an error toast and closes the screen.
                    if (redirectPending) {
                        redirectPending = false;

                        loadLoginToken();
                    } else {
                        Toast.makeText(JavaScriptWebViewActivity.this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();

                        finish();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * These getters are overridable so that subclasses can change the scripts used to find and
     * click buttons.
     */
    protected String getCancelWorkflowClickScript() {
        return cancelWorkflowClickScript;
    }

    protected String getCancelWorkflowCountScript() {
        return cancelWorkflowCountScript;
    }

    protected String getContinueLaterCountScript() {
        return continueLaterCountScript;
    }

    /**
     * With no cancel button on the page, the default is to log out and close.
     */
    protected void onCancelWorkflowDone() {
        logoutAndExit();
    }

    private void checkForPopup() {
        // WebView calls must run on the UI thread. The count result starts the PopupCheckCallback
        // chain.
        runOnUiThread(() -> webView.evaluateJavascript(popupCountScript, new PopupCheckCallback(this)));
    }

    /**
     * Reached when exactly one Popup element exists. If exactly one childOrgPopup or editrelpopup
     * element is present, the page gets the mobile_back event; otherwise visible lightboxes are
     * closed, or with no Popup left the workflow steps back.
     */
    protected void dismissPopups() {
        webView.evaluateJavascript(childOrgPopupCountScript, new ValueCallback() {
            @Override
            public void onReceiveValue(Object value) {
                String result = (String) value;
                // Any result other than 1, including null or empty, takes the lightbox path.
                if (StringUtil.isNullOrEmpty(result) || !result.equals("1")) {
                    jsBridge.setFindElementCallback(new WebAppJsBridge.FindElementCallback() {
                        @Override
                        public void onElementFound() {
                            loadJavascript("javascript:(function(){" + lightboxCloseScript + "})()");
                        }

                        @Override
                        public void onElementNotFound() {
                            goBackInWorkflow();
                        }
                    });

                    loadJavascript("javascript:(function(){Android.findElement(" + popupCountScript + ");})()");
                } else {
                    loadJavascript("javascript:(function(){" + mobileBackTriggerScript + "})()");
                }
            }
        });
    }

    /**
     * Clicks the first cancel-workflow button if one exists. With none, onCancelWorkflowDone runs
     * on the UI thread, which by default logs out and closes.
     */
    protected void cancelWorkflow() {
        jsBridge.setFindElementCallback(new WebAppJsBridge.FindElementCallback() {
            @Override
            public void onElementFound() {
                loadJavascript("javascript:(function(){" + getCancelWorkflowClickScript() + "})()");
            }

            @Override
            public void onElementNotFound() {
                runOnUiThread(() -> {
                    onCancelWorkflowDone();
                });
            }
        });

        loadJavascript("javascript:(function(){Android.findElement(" + getCancelWorkflowCountScript() + ");})()");
    }

    /**
     * Clicks the first continue-later button if one exists; with none, logs out and closes on the
     * UI thread.
     */
    protected void continueLater() {
        jsBridge.setFindElementCallback(new WebAppJsBridge.FindElementCallback() {
            @Override
            public void onElementFound() {
                loadJavascript("javascript:(function(){" + continueLaterClickScript + "})()");
            }

            @Override
            public void onElementNotFound() {
                runOnUiThread(() -> {
                    logoutAndExit();
                });
            }
        });

        loadJavascript("javascript:(function(){Android.findElement(" + continueLaterCountScript + ");})()");
    }

    /**
     * Steps back with the previous-step button when one is visible, else falls to cancelWorkflow.
     * Example chain for a back press: no single popup, no mobile-back hook, no history and no
     * previous-step button lead to cancel, then to logout and close.
     */
    protected void goBackInWorkflow() {
        jsBridge.setFindElementCallback(new WebAppJsBridge.FindElementCallback() {
            @Override
            public void onElementFound() {
                loadJavascript("javascript:(function(){" + previousStepClickScript + "})()");
            }

            @Override
            public void onElementNotFound() {
                cancelWorkflow();
            }
        });

        loadJavascript("javascript:(function(){Android.findElement(" + previousStepCheckScript + ");})()");
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();

        ActivityLayoutHelper.setUpLayout(this, findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_web_view_container));
    }

    protected void refreshOptionsMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected boolean isOptionsMenuEnabled() {
        // The menu's enabled state follows backEnabled, which checkPreviousStepButton updates.
        return backEnabled;
    }

    @Override
    protected void closeActivity() {
        // Outside a workflow the screen just finishes. Inside one, only a press made while no
        // probe is running sends the page to continue later, and other presses are dropped until a
        // script load clears navigationInProgress.
        if (!workflowStarted) {
            finish();
        } else if (!navigationInProgress.getAndSet(true)) {
            exitRequested = true;
            continueLater();
        }
    }

    @Override
    protected void handleClose() {
        // Unlike closeActivity, this skips both the navigationInProgress guard and the
        // continue-later step, and logs out at once.
        if (!workflowStarted) {
            finish();
        } else {
            exitRequested = true;
            logoutAndExit();
        }
    }

    @Override
    public boolean isBackHandled() {
        // Reports the back press as handled every time, even when a probe is already running and
        // the press is dropped.
        if (!workflowStarted) {
            finish();
        } else if (!navigationInProgress.getAndSet(true)) {
            exitRequested = true;
            checkForPopup();
        }

        return true;
    }

    @Override
    protected void onPageLoadStarted(WebView view, String url, Bitmap favicon) {
        // After a logout link no timeout is started, because the screen will finish on load.
        if (!finishOnLoad) {
            if (pageTimeoutTimer != null) {
                pageTimeoutTimer.cancel();
            }

            // If we aren't loaded after 20 seconds, show a message that the page couldn't be loaded.
            pageTimeoutTimer = new Timer();
            // The timer runs on its own thread, so the error display is posted to the UI thread.
            pageTimeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                // Calls the parent's error display directly, skipping this class's override that
                // logs out and exits.
                JavaScriptWebViewActivity.super.showServerError();
            });
        }
    }, 20 * DateUtils.SECOND_IN_MILLIS);   // 20 seconds
        }
    }

    /**
     * Called when a page has finished loading.
     *
     * @param view WebView that is initiating the callback.
     * @param url  Target url.
     */
    @Override
    protected void markLoadedOnce(WebView view, String url) {
        // Cancelled first, so that a late timer cannot show an error for a page that did load.
        if(pageTimeoutTimer != null)
            pageTimeoutTimer.cancel();

        // A blank address counts as a failed load and uses the parent's error display.
        if(StringUtils.isNullOrWhiteSpace(url)) {
            super.showServerError();
            return;
        }

        // After a logout address the page is hidden and the screen closes. The toast appears only
        // when the logout landed on an error page.
        if (finishOnLoad) {
            webView.setVisibility(View.GONE);
            if (!isNotErrorPage(url)) {
                showServerErrorToast();
            }

            this.finish();
            return;
        }

        // The first load marks the workflow started, which switches back and close onto the
        // probing path.
        if (!workflowStarted) {
            workflowStarted = true;
        }

        didLoadOnce = true;

        // Error pages go through the overriding showServerError, which shows a toast and logs out.
        if (!isNotErrorPage(url)) {
            showServerError();
            return;
        }

        // A normal load drops any pending exit request and re-checks the menu's back state.
        exitRequested = false;
        checkPreviousStepButton();

        if (StringUtil.isNullOrEmpty(sessionOrigin)) {
            Uri currentUri = Uri.parse(url);
            sessionOrigin = currentUri.getScheme() + "://" + currentUri.getHost();
        }
    }

    /**
     * Overrides the parent's error display, so errors routed here end with a toast and a logout.
     */
    @Override
    protected void showServerError() {
        showServerErrorToast();

        logoutAndExit();
    }

    protected boolean isNotErrorPage(String url) {
        return !MyChartWebErrorPages.isMyChartWebErrorPage(url);
    }

    @Override
    protected void onLoadProgressChanged(WebView view, int progress) {
        // At 100 percent the pending timer is cancelled, and an overlay that was already shown is
        // hidden with the page restored to full opacity. Clicks are re-enabled either way.
        if (progress == 100) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            if (loadingContainer.getVisibility() == View.VISIBLE) {
                loadingContainer.setVisibility(View.GONE);
                setWebViewLoading(true);
            }

            view.setClickable(true);
        } else {
            // Only the first report below 100 starts a timer, because later reports see it
            // non-null. A load that finishes within a second cancels it before the overlay
            // appears.
            if (progressTimer == null) {
                // If we've been loading for at least 1 second, show the progress bar.
                view.setClickable(false);
                progressTimer = new Timer();

                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(() -> {
                    setWebViewLoading(false);
                    loadingContainer.setVisibility(View.VISIBLE);
                });
            }
        }, DateUtils.SECOND_IN_MILLIS);    // 1 second
            }
        }
    }

    /**
     * Called with true when loading finishes (opacity 1) and with false while the overlay shows
     * (opacity 0.5). Either way the web view is made visible.
     */
    protected void setWebViewLoading(boolean isLoading) {
        if (this.webView.getVisibility() != View.VISIBLE)
            this.webView.setVisibility(View.VISIBLE);

        this.webView.setAlpha(isLoading ? 1f : 0.5f);
    }

    @Override
    protected void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
        // While the download prompt is open, errors the web view reports are only logged.
        if (downloadInProgress) {
            Log.d("JavaScriptWebView", "ReceivedError called while downloading:" + description);
        } else if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            handleNetworkError(true, new ErrorInfo(), false);
        } else {
            showServerError();
        }
    }

    @Override
    protected void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Every HTTP error the parent passes here ends the workflow with a toast and a logout.
        showServerError();
    }

    private boolean hasLoginError(Uri url) {
        // Matches any status value equal to ErrorDuringLogin, ignoring case;
        // ?status=ok&status=errorduringlogin counts.
        List<String> status = url.getQueryParameters("status");
        if (status == null) {
            return false;
        }
        for (String aStatus : status) {
            if (!StringUtils.isNullOrWhiteSpace(aStatus) && "ErrorDuringLogin".equalsIgnoreCase(aStatus)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hosts are stored lowercased in the US locale so they compare the same whatever their case;
     * duplicates are not filtered.
     */
    protected boolean addAllowedHost(String host) {
        if(StringUtils.isNullOrWhiteSpace(host)) {
            return false;
        }

        if(this.allowedHosts == null) {
            this.allowedHosts = new ArrayList<>();
        }

        this.allowedHosts.add(host.toLowerCase(Locale.US));
        return true;
    }

    protected void setResultFlag(boolean loadFlag) {
        setResultWithIntent(loadFlag, null);
    }

    /**
     * loadFlag true gives RESULT_OK and false gives RESULT_CANCELED; the intent is attached only
     * when one is given.
     */
    protected void setResultWithIntent(boolean loadFlag, Intent intent) {
        this.loadFlag = loadFlag;
        int resultCode = loadFlag ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (intent == null) {
            this.setResult(resultCode);
        } else {
            this.setResult(resultCode, intent);
        }
    }

    protected void loadUrl(String url, List parameters, boolean isSsoPost) {
        // Uses the current patient index as the organization index.
        loadUrlForOrganization(url, parameters, isSsoPost, getSessionContextType());
    }

    protected void loadUrlForOrganization(String url, List parameters, boolean isSsoPost, int orgIndex) {
        // A non-empty organization id, from the extras, a token response or onUrlReady, turns the
        // request into an external-organization one.
        if (organizationInfo != null && !StringUtil.isNullOrEmpty(organizationInfo.getOrganizationID())) {
            requestSessionUrl(url, parameters, isSsoPost, orgIndex, true, organizationInfo.getOrganizationID());
        } else {
            requestSessionUrl(url, parameters, isSsoPost, orgIndex, false, "");
        }
    }

    protected void loadUrlWithOrgId(String url, List parameters, boolean isSsoPost, boolean org, String orgId) {
        requestSessionUrl(url, parameters, isSsoPost, getSessionContextType(), org, orgId);
    }

    /**
     * Does no network work immediately. It drops any earlier pending request and registers a
     * listener that acts when the session queue reports completion.
     */
    protected void requestSessionUrl(String url, final List parameters, final boolean isSsoPost, final int orgIndex, final boolean org, final String orgIdString) {
        pendingLoginRequest = null;
        loginQueueListener = sessionQueueComplete -> {
            // Saved first, so that every fallback to loadLoginToken has a request to send.
            pendingLoginRequest = new LoginRequest(url, parameters, isSsoPost, orgIndex, org, orgIdString);

            // Set before the reuse check, so it reflects organization and direct-URL support even
            // when the token path is taken.
            headlessSession = !org && WebSessionManager.isDirectUrlSupported(ContextProvider.get().getContext());
            // The direct path needs a completed queue, a reusable session and headless mode;
            // failing any one of these sends the request through the login token.
            if (sessionQueueComplete && canResumeSession(org) && headlessSession) {
                UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getCurrentUser());
                PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getCurrentUser(), MyChartSession.getInstance().getPatient(orgIndex));
                IWebService webService = null;
                ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> webParameters = null;
                // Converts the parameters to the web service's Parameter type. Precondition: the
                // list holds only webapp Parameter objects, or the cast fails.
                if (parameters != null) {
                    webParameters = new ArrayList<>();
                    for (Object parameterItem : parameters) {
                        Parameter webappParameter = (Parameter)parameterItem;
                        com.brivitra.patientengagement.core.mychartweb.Parameter webParameter = new com.brivitra.patientengagement.core.mychartweb.Parameter(webappParameter.getName(), webappParameter.getValue());
                        webParameters.add(webParameter);
                    }
                }
                // Without a user context no web service is created, and the token path is used.
                if (userContext != null) {
                    webService = WebSessionWebServiceAPI.requestMyChartUrl(new MyChartWebArgs(userContext, patientContext, url, webParameters));
                }
                if (webService != null) {
                    webService.setCompleteListener((OnWebServiceCompleteListener<GetMyChartUrlResponse>) getMyChartUrlResponse -> {
                        if (isPrintingSupported()) {
                            setPrintEnabled(true);
                        }
                        // A blank redirect address, like any service error, falls back to the
                        // login token.
                        if (StringUtils.isNullOrWhiteSpace(getMyChartUrlResponse.getRedirectURL())) {
                            loadLoginToken();
                        } else {
                            // Marks the redirect so that a later bounce to the login page retries
                            // with a token instead of closing.
                            redirectPending = true;
                            onUrlReady(getMyChartUrlResponse.getRedirectURL(), getMyChartUrlResponse.getAllowedHosts(), false, "", null);
                        }
                    }).setErrorListener(e -> {
                        loadLoginToken();
                    }).run();
                } else {
                    loadLoginToken();
                }
            } else {
                loadLoginToken();
            }
        };
        WebSessionManager.addWebSessionQueueCompleteListener(loginQueueListener);
    }

    /**
     * Returns true if the existing web session can be reused for the current patient.
     *
     * @return true if session can be resumed
     */
    private boolean canResumeSession(boolean isExternalOrg) {
        // Example: a session set up for patient index 0 cannot be reused while index 1 is
        // selected.
        if (isExternalOrg) {
            return false;
        }
        if (!WebSessionManager.isDirectUrlSupported(ContextProvider.get().getContext())) {
            return false;
        }
        if (!WebSessionManager.hasSessionSetUp()) {
            return false;
        }
        if (WebSessionContextStore.getPatientIndex() != getSessionContextType()) {
            return false;
        }
        return true;
    }

    protected void onUrlReady(String url, List hosts, final boolean isSsoPost, String uriEncodedData, OrganizationInfo organizationInfo) {
        // A null organization keeps the current one; the direct path always passes null.
        if (organizationInfo != null) {
            this.organizationInfo = organizationInfo;
        }

        // Response hosts are added to any existing ones, lowercased, and the address's own host is
        // then added too.
        if(hosts != null) {
            for (Object host : hosts) {
                addAllowedHost((String) host);
            }
        }

        baseUrl = url;
        Uri uri = Uri.parse(url);
        addAllowedHost(uri.getHost());

        // Post data is stored only for SSO posts; otherwise any earlier value stays.
        if (isSsoPost) {
            postData = uriEncodedData;
        }

        WebUtil.setMobileOptimizedCookie(uri);

        // The session starts only for a valid URL; an invalid one shows a toast and logs out.
        if (URLUtil.isValidUrl(baseUrl)) {
            initWebSession();
        } else { // The URL isn't valid, so show an error
            showServerError();
        }
    }

    protected void navigateBack() {
        // Stepping back in history ends this navigation, so the guard is released here; with no
        // history the workflow probe continues.
        if (webView.canGoBack()) {
            webView.goBack();
            navigationInProgress.set(false);
        } else {
            goBackInWorkflow();
        }
    }

    protected void enableDigitalWallets() {
        loadJavascript("javascript:(function(){" + enableWalletScript + "})()");
    }

    protected void disableDigitalWallets() {
        loadJavascript("javascript:(function(){" + disableWalletScript + "})()");
    }

    @Override
    public void onTitleChanged(final String newTitle) {
        // The title reaches the views on the UI thread.
        runOnUiThread(() -> {
            JavaScriptWebViewActivity.this.setTitle(newTitle);
        });
    }

    protected void loadJavascript(String script) {
        // Loads a javascript: address on the UI thread and then clears navigationInProgress, so
        // every injected script ends the current back or close probe.
        runOnUiThread(() -> {
            if (webView != null) {
                webView.loadUrl(script);
            }
            navigationInProgress.set(false);
        });
    }

    /**
     * A path ending in bye.asp (any case), or a URL whose decoded form contains action=logout,
     * counts as a logout.
     */
    protected boolean isLogoutUrl(String url) {
        Uri uri = Uri.parse(url);
        String defaultPage = uri.getLastPathSegment();
        if (StringUtil.isNullOrEmpty(defaultPage))
            return false;
        if (defaultPage.equalsIgnoreCase("bye.asp")) {
            return true;
        }

        String decodedUrl = StringUtil.decodeUrl(url);
        return decodedUrl.contains("action=logout");
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        // Login-page links are handled here first, and the parent gets the rest.
        boolean handled = handleDeepLink(url);
        if (!handled) {
            handled = super.handleUrl(view, url);
        }
        // For a link nobody handled: if a logout link was already seen, this navigation closes the
        // screen; otherwise it records whether this link is a logout and reacts to moworkflow.
        if (!handled) {
            if (finishOnLoad) {
                finish();
                return handled;
            }
            finishOnLoad = isLogoutUrl(url);
            handleWorkflowParam(url);
        }
        return handled;
    }

    protected void logoutAndExit() {
        if (jsBridge != null) {
            jsBridge.setWindowCallback(new WebAppJsBridge.WindowCallback() {
                @Override
                public void onCloseWindow() {
                    finish();
                }

                @Override
                public void onUriPath(String redirectUrl) {
                    Uri domainUri = Uri.parse(baseUrl);
                    loadJavascript(domainUri.getScheme() + "://" + domainUri.getHost() + redirectUrl);
                }
            });
        }

        // A headless session, whether this activity's own or one reported by the authentication
        // component, skips the page logout and just finishes.
        boolean isHeadless = Optional.ofNullable(ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class))
                .map(IAuthenticationComponentAPI::isCurrentSessionHeadlessAuth)
                .orElse(false);

        if (headlessSession  || isHeadless) {
            finish();
        } else {
            loadJavascript("javascript:(function(){" + logoutScript + "Android.getUriPath(" + logoutLinkScript + ");})()");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both timers are cancelled so that neither fires into a destroyed activity.
        if (pageTimeoutTimer != null) {
            pageTimeoutTimer.cancel();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // A non-headless session's cookies are cleared. A headless one keeps them and records the
        // patient index so that canResumeSession can reuse it later.
        if (!headlessSession) {
            clearSessionCookies();
        } else {
            WebSessionContextStore.savePatientIndex(getApplicationContext(), getSessionContextType());
        }

        // Notify the home page that its feed is invalidated
        IHomePageComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        if(componentAPI != null) {
            componentAPI.notifyFeedInvalidated(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Page titles may contain HTML, which is stripped before display.
        super.setTitle(StringUtils.removeHtml(title.toString()));
    }

    @Override
    public void onOffsetChanged(AppBarLayout mAppBarLayout, int verticalOffset) {
        super.onOffsetChanged(mAppBarLayout, verticalOffset);

        if (webViewContainer != null && mAppBarLayout != null) {
            // As Collapsing the toolbar changes the height of the AppVarLayout,
            // We use verticalOffset and the height of appBarLayout to change the margin of the webview
            ((ViewGroup.MarginLayoutParams) webViewContainer.getLayoutParams()).setMargins(0, 0, 0, mAppBarLayout.getMeasuredHeight() + verticalOffset);
            ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).setMargins(0, 0, 0, 0);
            webViewContainer.requestLayout();
        }
    }

    @Override
    protected void onResume() {
        // Resets the custom-tabs flag on return to this screen, before the parent's resume runs.
        if (DeviceUtil.getCustomTabsOpened()) {
            DeviceUtil.setCustomtabsOpened(false);
        }
        super.onResume();
    }

    /**
     * The user answered No to the download prompt: nothing is downloaded and the page stays.
     */
    void onDownloadCancelled() {
        downloadInProgress = false;
    }

    protected DownloadListener createDownloadListener() {
        return (url, userAgent, contentDisposition, mimetype, contentLength) -> {
            // Offers the prompt only for downloads on baseUrl's host that are not in
            // customer-service mode; all other downloads are silently ignored.
            if (url != null) {
                Uri downloadUri = Uri.parse(url);

                if (downloadUri != null && !DeepLinkFeatureIdentifier.CUSTOMER_SERVICE.getFeatureString().equalsIgnoreCase(downloadUri.getQueryParameter("mode"))) {
                    String requestHost = downloadUri.getHost();

                    if (!StringUtil.isNullOrEmpty(requestHost) && requestHost.equalsIgnoreCase(Uri.parse(baseUrl).getHost())) {
                        // Set before the dialog so that load errors caused by the download are
                        // only logged; the cancel and dismiss listeners clear it.
                        downloadInProgress = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(JavaScriptWebViewActivity.this);

                        FileDownloadArgs downloadArgs = new FileDownloadArgs(downloadUri, userAgent, contentDisposition, mimetype, contentLength);
                        OrganizationContext organizationContext = ContextProvider.get().getContext();

                        builder.setMessage(getString(R.string.wp_webview_download_prompt))
                                .setPositiveButton(getString(R.string.wp_generic_yes), new DownloadConfirmListener(this, downloadArgs, organizationContext))
                                .setNegativeButton(getString(R.string.wp_generic_no), new DownloadCancelListener(this))
                                .setOnDismissListener(new DownloadDismissListener(this));

                        builder.show();
                    }
                }
            }
        };
    }

    /**
     * Holds the arguments of one requestSessionUrl call until loadLoginToken sends them.
     */
    private class LoginRequest {
        private final boolean ssoPost;
        private final int orgIndex;
        private final String orgId;
        private final String url;
        private final List parameters;
        private final boolean externalOrg;

        public boolean isSsoPost() {
            return ssoPost;
        }

        public String getUrl() {
            return url;
        }

        public String getOrgId() {
            return orgId;
        }

        public List getParameters() {
            return parameters;
        }

        public int getOrgIndex() {
            return orgIndex;
        }

        public boolean isExternalOrg() {
            return externalOrg;
        }

        public LoginRequest(String url, List parameters, boolean isSsoPost, int orgIndex, boolean org, String orgIdString) {
            this.url = url;
            this.parameters = parameters;
            ssoPost = isSsoPost;
            this.orgIndex = orgIndex;
            externalOrg = org;
            orgId = orgIdString;
        }
    }

    /**
     * Runs in two passes. The first clears the current web session and re-enters when the session
     * queue completes; the second sends the stored request for a login token and then drops it.
     */
    private void loadLoginToken() {
        // A finishing activity starts no new request.
        if (isFinishing()) {
            return;
        }
        // With no request left, for example after a token was already requested, the screen closes
        // with an error toast.
        if (pendingLoginRequest != null && this.getBaseContext() != null) {
            redirectPending = false;

            try {
                if (!sessionCleared) {
                    sessionCleared = true;
                    WebSessionManager.clearCurrentSession(this.getBaseContext());
                    WebSessionManager.addWebSessionQueueCompleteListener(true, (sessionQueueComplete) -> {
                        loadLoginToken();
                    });
                } else {
                    WebAppCapabilities.LoginTokenListener deferredListener = new WebAppCapabilities.LoginTokenListener() {
                        @Override
                        public void onTokenReceived(String xml, boolean isSsoPost) {
                            // The token arrives as XML and is parsed into the response object.
                            GetLoginTokenResponse response = XmlParserUtils.parse(xml, "GetMyChartLoginTokenResponse", GetLoginTokenResponse.class);
                            boolean printEnabled = isPrintingSupported();

                            if (response.getOrganizationInfo() != null) {
                                organizationInfo = response.getOrganizationInfo();
                                initOrgInfoViews();
                                // External organizations can forbid printing; otherwise printing
                                // follows the application's setting.
                                if (organizationInfo != null && organizationInfo.isExternal() && !response.isPrintingAllowed()) {
                                    printEnabled = false;
                                }
                            }

                            setPrintEnabled(printEnabled);
                            // The login URL is registered with the deep cache before onUrlReady
                            // loads it.
                            WebViewDeepCache.addCacheableSiteForJumpTokenUrl(response.getLoginUrl());
                            onUrlReady(response.getLoginUrl(), response.getAllowedHosts(), response.isSsoPost(), response.getUriEncodedSsoPostData(), response.getOrganizationInfo());
                        }

                        @Override
                        public void onTokenError(ErrorInfo executionError) {
                            JavaScriptWebViewActivity.this.handleError(executionError, true);
                        }
                    };
                    WebAppCapabilities.requestLoginToken(null, pendingLoginRequest.getUrl(), pendingLoginRequest.getParameters(), pendingLoginRequest.isSsoPost(), pendingLoginRequest.getOrgIndex(), deferredListener, pendingLoginRequest.isExternalOrg(), pendingLoginRequest.getOrgId());

                    // Cleared once sent, so a repeated call falls into the error branch.
                    pendingLoginRequest = null;
                }
            } catch (IOException e) {
                // An I/O failure while requesting the token is passed to the parent's error
                // handling.
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setException(e);
                handleError(errorInfo, true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.wp_generic_servererror), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
