/*
 * Runs one account workflow (sign-up, password or username recovery, or password reset) in a
 * WebView before the user has signed in, and turns server redirects into native actions.
 * createIntent packs the server, workflow type, optional theme, query parameters and destination
 * URL into extras, and onCreate reads them back. setUpContent configures the WebView, clears
 * cookies and calls loadStartUrl, which picks the server URL for the type and appends language and
 * version parameters. Navigations pass through shouldLoadInWebView, whose handlers may open a link
 * outside the app, show an alert, broadcast a post-signup sign-in or close the screen; a true
 * result keeps shouldOverrideUrlLoading from loading that URL in place. Closing after success goes
 * through logout, which asks the page for its logout path over the "Android" script bridge, loads
 * it and sets pendingFinish so onPageFinished ends the activity.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.UserAgentProvider;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.ActivityLayoutHelper;
import epic.mychart.android.library.customactivities.PreLoginMyChartActivity;
import epic.mychart.android.library.general.MyChartTheme;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.ActivityUtils;
import epic.mychart.android.library.utilities.CropIntentBuilder;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.MyChartRefComponentAPI;
import epic.mychart.android.library.utilities.UriParamAppender;
import epic.mychart.android.library.webapp.WebAppJsBridge;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AccountManagementWebViewActivity extends PreLoginMyChartActivity {

    /**
     * Script bridge registered under the name "Android". logout installs a window callback on it
     * to learn the page's logout path, or to close when the page can't supply one.
     */
    private WebAppJsBridge jsBridge;
    /**
     * Theme from the launch intent, or null when the caller gave none or gave one that is not
     * Serializable; getThemeOrDefault substitutes the shared default.
     */
    private IPETheme theme;
    /**
     * Organization server for the workflow. It supplies the start URLs, the username and password
     * terms used in messages, and the fallback org id, and it is the only field kept in the saved
     * instance state.
     */
    private WebServer server;
    /**
     * Workflow chosen by the caller; it selects the title, the start URL and the leave-dialog
     * message. Each of those switches needs it non-null.
     */
    private AcctManagementType acctManagementType;

    /**
     * Set once by loadStartUrl; checkErrorUrl compares failing URLs against it.
     */
    private Uri currentUri;
    /**
     * Deep link sent with the post-signup broadcast. captureActivationUrl fills it from an
     * activation page, and handleSignupComplete defaults it to the welcome wizard feature string
     * when no org was resolved.
     */
    private String postLoginUrl;
    /**
     * Org id for the post-signup broadcast, set only when the returnOrg parameter matches a
     * phonebook entry; while empty, the current server's org id is sent instead.
     */
    private String orgId;
    /**
     * Set right after the logout redirect is loaded, so that onPageFinished closes the screen once
     * that page is done.
     */
    private boolean pendingFinish;
    /**
     * Set by moworkflow=complete; from then on, leaving skips the confirmation dialog and logs
     * out.
     */
    private boolean workflowComplete;
    /**
     * True only when the sign-up URL contains the welcome wizard feature string. It turns on
     * activation URL capture, the bypass checks, external portal links, auto-confirmed unload
     * prompts and the org lookup after sign-up.
     */
    private boolean welcomeWizardMode;
    /**
     * Extra query parameters from the intent; loadStartUrl casts each key and value to String, so
     * the map must hold only strings.
     */
    private HashMap queryParams;
    /**
     * Optional replacement for the sign-up URL; loadStartUrl uses it only in welcome wizard mode.
     */
    private String destinationUrl;
    /**
     * Marks a sign-up URL as welcome wizard, and serves as the default post-login deep link.
     */
    private static final String welcomeWizardFeature = DeepLinkFeatureIdentifier.WELCOME_WIZARD.getFeatureString();

    /**
     * Extra keys shared by createIntent and onCreate; EXTRA_SERVER is also the key in the saved
     * instance state.
     */
    private final static String EXTRA_SERVER = "extrasserver";
    private final static String EXTRA_SERVER_THEME = "extrasserver_theme";
    private final static String EXTRA_ACCT_MGMT_TYPE = "AcctMgmtType";
    private final static String EXTRA_DESTINATION_URL = "destinationurl";

    private WebView webView = null;
    private View loadingContainer;
    private View webViewOverlay;

    /**
     * Workflow kinds with stable integer codes. getEnum maps a code back, for example 4 to
     * ResetPassword, and returns Unknown for a code such as 9 that no constant carries.
     */
    public enum AcctManagementType {
        Unknown(0),
        SignUp(1),
        PasswordRecovery(2),
        UsernameRecovery(3),
        ResetPassword(4),
        ResetPasswordOnMaxPasswordAttemptsExceeded(5); // Max failed password attempts.

        private final int _value;

        AcctManagementType(int intVal) {
            _value = intVal;
        }

        public static AcctManagementType getEnum(int value) {
            for (AcctManagementType type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Outcome codes carried in the moaction query parameter of a login redirect;
     * handleLoginRedirect shows a specific alert for each listed code. The codes are not
     * contiguous, so getEnum scans every constant and falls back to Unknown, for example for 8.
     */
    enum LoginResult {
        Unknown(0),             // MOACTION unknown
        LoginInactive(4),       // Account inactive
        LoginDeleted(5),        // Account deleted
        LoginExpired(6),        // Login expired
        UnauthWebsite(7),       // Unauthorized website
        ProxyOnly(15);          // Proxy invalid account

        private final int _value;

        LoginResult(int intVal) {
            _value = intVal;
        }

        public static LoginResult getEnum(int value) {
            for (LoginResult type : values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return Unknown;
        }

        public int getValue() {
            return _value;
        }
    }


    /**
     * Back is always reported as handled. It walks back through the WebView history and offers to
     * leave only from the first page.
     */
    @Override
    public boolean isBackHandled() {
        goBackOrExit();
        return true;
    }

    /**
     * The close item is inflated only when it isn't already in the menu, so a repeated call
     * doesn't add a second one.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if(menu.findItem(com.brivitra.patientengagement.core.R.id.wp_mychartweb_close) == null) {
            getMenuInflater().inflate(com.brivitra.patientengagement.core.R.menu.wp_mychart_close, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Close asks for confirmation, or logs out at once if the workflow is complete; the
        // superclass still sees the selection.
        if (item.getItemId() == R.id.wp_mychartweb_close) {
            showLeaveDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    // region Private Functions

    // Closes the webView.
    private void closeWorkflow() {
        // Hides the page and both loading views, then ends the activity. The leave dialog,
        // onCloseWindow, the logout callbacks and several redirect handlers all end here.
        webView.setVisibility(View.INVISIBLE);
        webViewOverlay.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
        finish();
    }

    /**
     * Reports a failure with a short toast and ends the activity. It runs for an empty start URL,
     * an error page title, and a load error on the start URL.
     */
    private void showServerError() {
        Context context = AccountManagementWebViewActivity.this;
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Uses the theme from the intent when there is one, else the shared default theme instance.
     */
    private IPETheme getThemeOrDefault() {
        IPETheme theme = this.theme;
        if (this.theme == null) {
            theme = MyChartTheme.getInstance();
        }

        return theme;
    }

    private void goBackOrExit(){
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showLeaveDialog();
        }
    }

    private void showLeaveDialog(){
        // Once the workflow is flagged complete, leaving means logging out without asking.
        // Otherwise the message depends on the type, and Unknown sets none, so only the title
        // shows. Stay dismisses the dialog; Leave closes the workflow without logging out.
        if (workflowComplete) {
            logout();
        } else {
            AlertDialog leaveConfirmationDialog = new AlertDialog.Builder(this).create();
            leaveConfirmationDialog.setTitle(getString(R.string.wp_prelogin_leave_workflow_title));
            switch(acctManagementType) {
                case SignUp:
                {
                    leaveConfirmationDialog.setMessage(getString(R.string.wp_prelogin_leave_signup));
                }
                break;

                // Password recovery.  Show the password recovery message.
                case PasswordRecovery:
                case ResetPassword:
                case ResetPasswordOnMaxPasswordAttemptsExceeded:
                {
                    // The message embeds the server's own password term; the username branch below
                    // does the same with the username term.
                    String message = getString(R.string.wp_prelogin_leave_password_recovery, server.getPasswordTerm(this));
                    leaveConfirmationDialog.setMessage(message);
                }
                break;

                // Username recovery.  Show the username recovery message.
                case UsernameRecovery:
                {
                    String message = getString(R.string.wp_prelogin_leave_username_recovery, server.getUsernameTerm(this));
                    leaveConfirmationDialog.setMessage(message);
                }
                break;
            }
            leaveConfirmationDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.wp_prelogin_workflow_stay_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            leaveConfirmationDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_prelogin_workflow_leave_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    closeWorkflow();
                }
            });
            leaveConfirmationDialog.show();
        }
    }

    // Attempts logout, then closes the webView.
    private void logout(){
        // Without a start URL there is no host for the logout redirect, so the screen is closed.
        if (currentUri == null || StringUtils.isNullOrWhiteSpace(currentUri.toString())){
            closeWorkflow();
        }

        // Get the uri path for closing the window.  Redirect on error.
        if (jsBridge!= null) {
            // The callback is replaced on each call, so the latest logout decides what happens.
            // Bridge calls from page script don't arrive on the UI thread, which is why the
            // redirect load below is posted to it.
            jsBridge.setWindowCallback(new WebAppJsBridge.WindowCallback() {
                @Override
                public void onCloseWindow() {
                    closeWorkflow();
                }

                @Override
                public void onUriPath(String uriPath) {
                    final String url = currentUri.getScheme() + "://" + currentUri.getHost() + uriPath;

                    // Load redirect url.
                    runOnUiThread(new Runnable() {
                        @Override
                            public void run() {
                                if (webView != null) {
                                    // Wait for the redirect to complete to close the browser.
                                    webView.loadUrl(url);
                                    // Set after loadUrl, so onPageFinished for the logout page
                                    // closes the screen.
                                    pendingFinish = true;
                                }
                            }
                        });
                }
            });
        }

        // The injected script first calls the page's makeLink inside a try, calling
        // Android.closeWindow on failure, then passes makeLink's logout path to
        // Android.getUriPath. It needs the bridge that setUpContent registers.
        runOnUiThread(new Runnable() {
            @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:(function(){try{makeLink('Home/Logout');}catch(err){Android.closeWindow();}Android.getUriPath(makeLink('Home/Logout'));})()");
                    }
                }
            });
    }

    /**
     * Runs for moworkflow=signupcomplete. Without a token it shows a generic message, and
     * dismissing that alert logs out. With a token it sends a local broadcast carrying the token,
     * an org id and an optional deep link for post-signup authentication, then logs out. In
     * welcome wizard mode a branded app instead opens the URL outside the app and sends nothing.
     */
    private void handleSignupComplete(Uri currentUri) {
        final String postSignupAuthToken = currentUri.getQueryParameter("token");
        final String signupOrgId = currentUri.getQueryParameter("returnOrg");

        if (StringUtils.isNullOrEmpty(postSignupAuthToken)) {
            // Show a generic signup complete message.
            String title = getString(R.string.wp_prelogin_signup_complete_title);
            String message = getString(R.string.wp_prelogin_signup_complete_message,
                    server.getUsernameTerm(this),
                    server.getPasswordTerm(this));
            showAlert(title, message);
        } else {
            // Broadcast an intent to auth to the new org.
            Intent i = new Intent("com.brivitra.patientengagement.authentication.broadcast.POST_SIGNUP_AUTH");
            i.putExtra("IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_TOKEN", postSignupAuthToken);
            if (welcomeWizardMode) {
                // Branded apps open the link externally instead.
                IApplicationComponentAPI applicationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                if (applicationComponentAPI != null && applicationComponentAPI.isBrandedApp()) {
                    Intent intent = CropIntentBuilder.buildIntent(currentUri, null);
                    ActivityUtils.startExternalActivity(this, intent, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                    // Close current workflow.
                    logout();
                    return;
                }
                // returnOrg holds a dxo id; when it matches a phonebook entry, that entry's org id
                // becomes orgId for the broadcast.
                if (!StringUtils.isNullOrEmpty(signupOrgId)) {
                    WebServer webServer = findServerByDxoId(signupOrgId);
                    if (webServer != null) {
                        orgId = webServer.getOrgId();
                    }
                }

                // If no post intent is set, set the default.
                if (StringUtils.isNullOrWhiteSpace(postLoginUrl) && StringUtils.isNullOrWhiteSpace(orgId)) {
                    postLoginUrl = welcomeWizardFeature;
                }
            }
            // Example: with returnOrg unmatched and orgId still empty, the current server's org id
            // is sent.
            i.putExtra("IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_ORG_ID", StringUtils.isNullOrEmpty(orgId) ? server.getOrgId() : orgId);
            if (!StringUtils.isNullOrWhiteSpace(postLoginUrl)) {
                i.putExtra("IAuthenticationComponentAPI#EXTRA_POST_SIGNUP_AUTH_DEEP_LINK_URL", postLoginUrl);
            }
            BroadcastManager.sendLocalBroadcast(this, i);

            // Close current workflow.
            logout();
        }
    }

    /**
     * Handles a welcome wizard overview redirect to another org. This applies when
     * activationjumpdest names a dxo id that differs, ignoring case, from the current server's,
     * and postlogoutmode is welcomewizardoverview. A known org gets a fresh sign-up activity with
     * its own login theme and the current URL as its destination, after logging out here. An
     * unknown org has the URL opened outside the app. Returns true whenever it acted.
     */
    private boolean handleWelcomeWizardOverview(Uri currentUri) {
        String postLogoutMode = currentUri.getQueryParameter("postlogoutmode");
        String dxoIdParam = currentUri.getQueryParameter("activationjumpdest");
        String currentUrl = currentUri.toString();
        String currentDxoId = server.getDxoId();
        // A server without a dxo id compares as an empty string, so any non-empty
        // activationjumpdest counts as another org.
        if (currentDxoId == null) {
            currentDxoId = "";
        }

        // Create an intent for a deep link, in-case the destination org is not found.
        Intent intentDeepLink = CropIntentBuilder.buildIntent(currentUri, null);

        // Check for a signup with a different org.
        if (dxoIdParam != null &&
                !currentDxoId.equalsIgnoreCase(dxoIdParam) &&
                postLogoutMode != null &&
                postLogoutMode.equalsIgnoreCase("welcomewizardoverview")) {

            // Check for the destination org.
            WebServer newServer = findServerByDxoId(dxoIdParam);

            // No server was found.  Open the link externally.
            if (newServer == null) {
                ActivityUtils.startExternalActivity(this, intentDeepLink, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
                return true;
            }

            // Logout.
            logout();

            // Create a new login's theme for correct styles.
            LoginTheme loginTheme = new OrganizationLogin(newServer, false).getLoginTheme(null);

            // currentUrl travels as the destination URL, which the new activity loads in place of
            // the org's sign-up URL if that sign-up URL turns on welcome wizard mode.
            Intent signup = createIntent(this, newServer, AcctManagementType.SignUp, loginTheme, currentUrl);
            startActivity(signup);
            return true;
        }
        return false;
    }

    /**
     * Routes one navigation; true means a handler consumed the URL and it should not load in
     * place. The activation URL is captured first, so a later handler that consumes the URL cannot
     * skip that capture. Contact schemes are tested before any path check, and handleMoWorkflow
     * runs last. A null URI is let through.
     */
    private boolean shouldLoadInWebView(Uri uri) {
        if (uri == null) {
            // Allow this to load.
            return true;
        }

        // Capture the activation url if available.
        if (welcomeWizardMode) {
            captureActivationUrl(uri);
        }

        if (handleContactLink(uri)) {
            return false;
        }

        if (handleLoginRedirect(uri)) {
            return false;
        }

        if (handleWelcomeWizardOverview(uri)) {
            return false;
        }

        if (handleExternalLink(uri)) {
            return false;
        }

        if (handleMoWorkflow(uri)) {
            return false;
        }
        return true;
    }

    /**
     * Acts on the moworkflow parameter, matching values case-sensitively. complete only sets the
     * flag and lets the page load. completeandclose logs out, and signupcomplete and
     * passwordresetcomplete show their outcome. Any other value loads normally.
     */
    private boolean handleMoWorkflow(Uri uri) {
        // Opaque URIs such as mailto: have no query to read, and getQueryParameterNames would
        // throw on them.
        if (!uri.isHierarchical())
            return false;

        // Close the window if the workflow is successfully completed or errored out.
        if (uri.getQueryParameterNames().contains("moworkflow")) {
            String moWorkflow = uri.getQueryParameter("moworkflow");
            // An empty moworkflow value loads as usual.
            if (StringUtils.isNullOrWhiteSpace(moWorkflow)) {
                // Allow loading.
                return false;
            }

            switch (moWorkflow) {
                case "complete": {
                    // Only flag the workflow as complete.
                    workflowComplete = true;
                    return false;
                }
                case "completeandclose":
                    logout();
                    return true;
                case "signupcomplete":
                    handleSignupComplete(uri);
                    return true;
                // Shows the success alert, whose dismissal logs out, then drops the current
                // restricted access session when the authentication component is present.
                case "passwordresetcomplete": {
                    String message = getString(R.string.wp_prelogin_password_recover_complete_message, server.getPasswordTerm(this));
                    showAlert(getString(R.string.wp_prelogin_password_recover_complete_title), message);

                    // Clear current temporary session.
                    IAuthenticationComponentAPI authAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
                    if (authAPI != null) {
                        authAPI.clearCurrentRestrictedAccessSession();
                    }
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * mailto, tel and sms links, in any letter case, go to an outside app; URLs without a scheme
     * fall through.
     */
    private boolean handleContactLink(Uri uri) {
        String scheme = uri.getScheme();

        if (StringUtils.isNullOrWhiteSpace(scheme)) {
            return false;
        }

        if (scheme.equalsIgnoreCase("mailto") || scheme.equalsIgnoreCase("tel") || scheme.equalsIgnoreCase("sms")) {
            Intent intent = CropIntentBuilder.buildIntent(uri, null);
            ActivityUtils.startExternalActivity(this, intent, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
            return true;
        }

        return false;
    }

    /**
     * Reacts to sign-in pages the workflow redirects to. The file name is the text after the last
     * slash, so /a/b/Default.asp gives Default.asp, compared ignoring case. A default.asp without
     * a token ends the workflow: moaction picks an alert, and a missing, non-numeric or unlisted
     * code closes the screen. With a token the page loads. action=novalidoptions shows an alert
     * with the server's brand name. A bye.asp path closes the screen but still returns false.
     */
    private boolean handleLoginRedirect(Uri uri){
        String uriPath = uri.getPath();

        if (StringUtils.isNullOrWhiteSpace(uriPath)) {
            return false;
        }

        String title = getString(R.string.wp_generic_alert_title);

        String fileName = uriPath.substring(uriPath.lastIndexOf('/') + 1);
        String action = uri.getQueryParameter("action");
        if (fileName.equalsIgnoreCase("default.asp")) {
            // In welcome wizard mode, a default.asp carrying a bypass mode loads in place instead
            // of ending the workflow.
            if (welcomeWizardMode && isWelcomeWizardBypass(uri)) {
                return false;
            }
            // Without a "token" query parameter, the workflow has ended; handle any error and close.
            if (StringUtils.isNullOrWhiteSpace(uri.getQueryParameter("token"))) {
                // If the MOACTION was populated, use it to help with error handling.
                String moAction = uri.getQueryParameter("moaction");
                if (!StringUtils.isNullOrWhiteSpace(moAction)) {
                    try {
                        // Example: moaction=6 maps to LoginExpired and shows the expired message,
                        // moaction=9 maps to Unknown and closes, and moaction=abc throws
                        // NumberFormatException and closes.
                        LoginResult loginResult = LoginResult.getEnum(Integer.parseInt(moAction));

                        switch (loginResult) {
                            case LoginInactive:
                                showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_inactive));
                                break;
                            case LoginDeleted:
                                showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_deleted));
                                break;
                            case LoginExpired:
                                showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_expired));
                                break;
                            case UnauthWebsite:
                                showAlert(title, getString(R.string.wp_prelogin_recover_password_error_unauth));
                                break;
                            case ProxyOnly: // Proxy invalid account
                                showAlert(title, getString(R.string.wp_prelogin_recover_password_error_login_proxy_only));
                                break;
                            default:
                                closeWorkflow();
                        }
                    } catch (NumberFormatException e) {
                        closeWorkflow();
                    }

                } else {
                    closeWorkflow();
                }

                // Every token-less default.asp is consumed, whether it alerted or closed, so that
                // page never loads.
                return true;
            }
        } else if (!StringUtils.isNullOrWhiteSpace(action)) {
            if (action.equalsIgnoreCase("novalidoptions")) {
                showAlert(title, getString(R.string.wp_prelogin_no_valid_options, server.getMyChartBrandName()));
                return true;
            }
        } else {
            // Checked on the lower-cased path, so Bye.ASP also matches; unlike default.asp, the
            // URL is not consumed.
            if (uriPath.toLowerCase().contains("bye.asp")) {
                if (welcomeWizardMode && isWelcomeWizardBypass(uri)) {
                    return false;
                }
                closeWorkflow();
            }
        }

        return false;
    }

    /**
     * Sends certain links to an outside app. The whole URL is lower-cased and searched for the
     * fixed privacy policy and SMS terms addresses anywhere in it, so extra query text still
     * matches. In welcome wizard mode, any URL mentioning the portal domain also leaves the app,
     * except the central portal path.
     */
    private boolean handleExternalLink(Uri uri) {
        // Check for privacy and sms view links.  These should be opened as external.
        // In welcome wizard mode, also check for links to an external portal.
        String uriText = uri.toString().toLowerCase();
        final String url = "https://www.vendor.example/privacypolicies/?privacy-policy=vendor-privacy-policy";
        final String smsUrl = "https://www.vendor.example/vendor/page/mychart-central-sms-terms-and-conditions";
        boolean isPrivacyView = uriText.contains(url);
        boolean isSmsView = uriText.contains(smsUrl);
        boolean isExternalLink = welcomeWizardMode &&
                uriText.contains("portal.example") &&
                !uriText.contains("central.portal.example/mychart"); // Exclude the central portal.
        if (isPrivacyView || isSmsView || isExternalLink) {
            Intent intent = CropIntentBuilder.buildIntent(uri, null);
            ActivityUtils.startExternalActivity(this, intent, "UNKNOWN", false, 0, CustomFeature.WPFeatureType.UNKNOWN);
            return true;
        }
        return false;
    }

    // endregion
    @Override
    protected void setUpContent() {

        // Get the title and description.
        switch (acctManagementType) {

            // Titles embed the server's password or username term; Unknown leaves the title
            // unchanged. The rest tints the action bar, configures the WebView and loads the start
            // URL.
            case SignUp:
                setTitle(getString(R.string.wp_prelogin_signup_title));
                break;

            // Password recovery.  Show the password recovery message.
            case PasswordRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, server.getPasswordTerm(this)));
                break;

            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
                setTitle(getString(R.string.wp_alert_option_reset_password_on_invalid_credentials, server.getPasswordTerm(this)));
                break;

            // Username recovery.  Show the username recovery message.
            case UsernameRecovery:
                setTitle(getString(R.string.wp_prelogin_recover_username_or_password, server.getUsernameTerm(this)));
                break;
        }

        // The bar uses the intent's theme if given, else the default theme.
        if (actionBar != null) {
            int brandColor = getThemeOrDefault().getBrandedColor(this, IPETheme.BrandedColor.BAR_TINT_COLOR);
            actionBar.setBackgroundDrawable(new ColorDrawable(brandColor));
        }

        webView = (WebView)findViewById(R.id.WebView_WebView);
        loadingContainer = findViewById(R.id.Loading_Container);
        webViewOverlay = findViewById(R.id.wp_webview_overlay);

        webView.setVisibility(View.VISIBLE);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Modify the default web view settings.
        WebSettings settings = webView.getSettings();

        // Allow Javascript
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false); // Disable pinching to zoom
        settings.setDomStorageEnabled(true); // Enable local storage
        settings.setUserAgentString(UserAgentProvider.getInstance().getUserAgentString()); // Override the user agent.

        // Disable long-tap, selection, copy, etc.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) { return true; }
        });

        // Custom WebChromeClient implementation.
        WebChromeClient chromeClient = createChromeClient();
        // Both factory methods are protected, so a subclass may return null and keep the WebView's
        // default client.
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }

        // Custom WebViewClient implementation.
        WebViewClient webViewClient = createWebViewClient();
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);

        }
        // Set up the jsBridge.  This provides a callback to check the current document url.
        jsBridge = new WebAppJsBridge(this);

        // Attach the bridge to the web view.
        webView.addJavascriptInterface(jsBridge, "Android");

        // Removes cookies from the app's shared cookie store before the first load, so the
        // workflow starts without an earlier session. The bridge is added before loadUrl because a
        // script interface becomes visible to a page only from the next load.
        clearCookies();
        loadStartUrl();
    }

    /**
     * Closes the screen when the page closes its window, and auto-confirms unload prompts in
     * welcome wizard mode so no dialog holds up navigation. It also treats error-like page titles
     * as a server error.
     */
    protected WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                closeWorkflow();
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                if (welcomeWizardMode) {
                    result.confirm();
                    return true;
                } else {
                    return super.onJsBeforeUnload(view, url, message, result);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String newtitle) {
                super.onReceivedTitle(view, newtitle);
                // Looks for a three-digit number starting with 4 or 5 with no digit right next to
                // it. "Error 503" and "404" match, while "Page 12345" does not. The title Service
                // Unavailable, in any case, also counts.
                if (newtitle.matches("(^|.*\\D)[45]\\d\\d(\\D.*|$)") || newtitle.equalsIgnoreCase("Service Unavailable")) {
                    showServerError();
                }
            }
        };
    }

    /**
     * Shows the loading views while a routed page loads and hides them when it finishes. It passes
     * navigations through shouldLoadInWebView and load errors through checkErrorUrl.
     */
    protected WebViewClient createWebViewClient() {
        return new CoreWebViewClient() {
            // A load error ends the workflow only when it is for the start URL, compared ignoring
            // case, or when either URL is unknown. For example, a failed image at another URL is
            // ignored, while a failure of the start URL shows the server error.
            private void checkErrorUrl(String url) {
                String currentUrl = null;
                if (currentUri != null) {
                    currentUrl = currentUri.toString();
                }

                if (url != null && currentUrl != null && !url.equalsIgnoreCase(currentUrl)) {
                    return;
                }
                showServerError();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hide the loading spinner.
                webViewOverlay.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.GONE);

                // Close once the logout redirect has finished loading.
                if (pendingFinish) {
                    closeWorkflow();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs the same routing as shouldOverrideUrlLoading, which the WebView doesn't
                // call for loads the app starts with loadUrl, such as the start URL and the logout
                // redirect. Only a URL the routing lets through shows the loading views here.
                Uri uri = Uri.parse(url);
                boolean loadInPlace = shouldLoadInWebView(uri);
                if (loadInPlace) {
                    super.onPageStarted(view, url, favicon);
                    webViewOverlay.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors without a failing url are handled without a check.
                checkErrorUrl(failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                boolean loadInPlace = shouldLoadInWebView(uri);
                // In welcome wizard mode the user agent string is set again before each in-place
                // load.
                if (loadInPlace) {
                    webViewOverlay.setVisibility(View.VISIBLE);
                    loadingContainer.setVisibility(View.VISIBLE);
                    if (welcomeWizardMode) {
                        // Set the user agent again.
                        webView.getSettings().setUserAgentString(UserAgentProvider.getInstance().getUserAgentString());
                    }
                }
                // Deny all external links.
                return !loadInPlace;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request and its URL may be null; a null failing URL reaches checkErrorUrl
                // and is treated as a start page failure.
                String failingUrl = request != null && request.getUrl() != null ? request.getUrl().toString() : null;
                checkErrorUrl(failingUrl);
            }
        };
    }

    @Override
    protected boolean hasToolbar() { return true; }

    @Override
    protected void onPreSetup(){

    }

    @Override
    protected void onPostSetup(){

    }

    /**
     * Neither a session nor a signed-in user is needed to open this screen.
     */
    @Override
    protected boolean isSessionRequired() {
        return false;
    }

    @Override
    protected boolean isLoginRequired(){ return false; }

    @Override
    protected Object getAdditionalData() {
        return null;
    }

    @Override
    protected boolean isEnabled(Object feature){
        return false;
    }


    /**
     * Reads the server, type, query parameters, optional theme and optional destination URL from
     * the launch intent, then sets the layout with its loader views. The theme and destination
     * fields stay null unless their extras exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        if (intent != null) {
            server = (WebServer) intent.getParcelableExtra(EXTRA_SERVER);
            acctManagementType = (AcctManagementType) intent.getSerializableExtra(EXTRA_ACCT_MGMT_TYPE);
            queryParams = (HashMap)intent.getSerializableExtra("queryparams");
            //If a theme was posted, use it. otherwise, just use the static Mychartthem
            if(intent.hasExtra(EXTRA_SERVER_THEME)){
                this.theme = (IPETheme)intent.getSerializableExtra(EXTRA_SERVER_THEME);
            }
            if (intent.hasExtra(EXTRA_DESTINATION_URL)) {
                destinationUrl = intent.getStringExtra(EXTRA_DESTINATION_URL);
            }
        }

        setContentView(R.layout.wp_web_view_with_loader);

        ActivityLayoutHelper.setUpLayout(this, findViewById(R.id.wp_sudo_status_bar),
                findViewById(R.id.wp_sudo_action_bar),
                findViewById(R.id.wp_root_component_view),
                findViewById(R.id.wp_main_layout_view),
                findViewById(R.id.wp_web_view_container));
    }

    /**
     * Only the server comes back from saved state; the other launch values are read from the
     * intent again in onCreate.
     */
    @Override
    protected void restoreSavedState(Bundle savedInstanceState) {
        server = savedInstanceState.getParcelable(EXTRA_SERVER);
    }

    @Override
    protected void saveState(Bundle outState) {
        outState.putParcelable(EXTRA_SERVER, server);
    }

    /**
     * Clears every cookie in the app's WebView cookie store and flushes the change to storage; the
     * null argument means no callback reports when removal ends.
     */
    public void clearCookies() {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    /**
     * True when the URL carries a post-login or post-logout mode, matched ignoring case, that lets
     * handleLoginRedirect load a default.asp or bye.asp page in place. Example:
     * postlogoutmode=ActivationComplete gives true, and postloginmode=other gives false.
     */
    private boolean isWelcomeWizardBypass(Uri uri) {
        String postLoginMode = uri.getQueryParameter("postloginmode");
        String postLogoutMode = uri.getQueryParameter("postlogoutmode");
        return (postLoginMode != null && (
                postLoginMode.equalsIgnoreCase("myccsignupintent") ||
                postLoginMode.equalsIgnoreCase("autolinkintent") ||
                postLoginMode.equalsIgnoreCase("welcomewizardbypass"))) ||
               (postLogoutMode != null && (
                postLogoutMode.equalsIgnoreCase("intentredirect") ||
                postLogoutMode.equalsIgnoreCase("welcomewizardoverview") ||
                postLogoutMode.equalsIgnoreCase("activationcomplete") ||
                postLogoutMode.equalsIgnoreCase("centralsignup")));
    }

    /**
     * Chooses the start URL for the workflow type. For sign-up, a URL containing the feature
     * string turns on welcome wizard mode and may be swapped for the destination URL. Recovery and
     * reset types use the server's recovery URLs, while Unknown gives an empty URL that ends in a
     * server error.
     */
    private void loadStartUrl() {
        String baseAcctMgmtUrl;
        switch (acctManagementType) {
            case SignUp: {
                // Get the sign up url.
                baseAcctMgmtUrl = server.getSignupUrl();

                // Mark as welcome wizard only when a feature string is encountered.
                if (baseAcctMgmtUrl.contains(welcomeWizardFeature)) {
                    welcomeWizardMode = true;
                    // Use a custom url if set.
                    if (!StringUtils.isNullOrEmpty(destinationUrl)) {
                        baseAcctMgmtUrl = destinationUrl;
                    }
                    final String baseAcctMgmtUrlLowerCase = baseAcctMgmtUrl.toLowerCase();

                    // Force loading the wizard in mobile mode with central signup.
                    if (baseAcctMgmtUrlLowerCase.contains("welcome-wizard/central-signup") && baseAcctMgmtUrlLowerCase.contains("mobile=0")) {
                        baseAcctMgmtUrl = baseAcctMgmtUrl.replace("mobile=0", "mobile=1");
                    }

                }
            }
            break;

            // Password recovery.  Use the password recovery url.
            case PasswordRecovery:
            case ResetPassword:
            case ResetPasswordOnMaxPasswordAttemptsExceeded:
            {
                baseAcctMgmtUrl = server.getPasswordRecoveryUrl();
            }
            break;

            // Username recovery.  Use the username recovery url.
            case UsernameRecovery:
            {
                baseAcctMgmtUrl = server.getUsernameRecoveryUrl();
            }
            break;

            default:
            {
                baseAcctMgmtUrl = "";
            }
            break;

        }

        // Show an error.
        if (StringUtils.isNullOrWhiteSpace(baseAcctMgmtUrl)) {
            showServerError();
            return;
        }

        // After UriParamAppender has processed the URL, the caller's parameters are appended, then
        // lang and AppVersion. Appending never replaces, so a key already in the URL appears
        // twice. Example: with maxpassfail=1 from createIntent, the query ends maxpassfail=1, then
        // lang, then AppVersion.
        baseAcctMgmtUrl = UriParamAppender.appendParameters(baseAcctMgmtUrl);
        String sysLangCode = LocaleUtil.getCommandLocale().getCommandCode();

        Uri baseUrl = Uri.parse(baseAcctMgmtUrl);

        Uri.Builder uriBuilder = baseUrl.buildUpon();

        if (queryParams != null) {
            for (String key : (Set<String>) queryParams.keySet()) {
                uriBuilder = uriBuilder.appendQueryParameter(key, (String) queryParams.get(key));
            }
        }

        baseUrl = uriBuilder.appendQueryParameter("lang", sysLangCode)
                .build()
                .buildUpon()
                .appendQueryParameter("AppVersion", "11.5.3")
                .build();

        // currentUri keeps the full start URL, with the caller's query params, "lang" and
        // "AppVersion". logout builds its redirect from its scheme and host.
        this.currentUri = baseUrl;

        webView.loadUrl(baseUrl.toString());
    }

    /**
     * Passes a new empty map, so only the max-attempts type ends up with a queryparams extra.
     */
    public static Intent createIntent(Context context, WebServer server, AcctManagementType acctManagementType, IPETheme theme){
        return createIntent(context, server, acctManagementType, theme, new HashMap());
    }

    /**
     * Adds the destination URL only when it is non-empty.
     */
    public static Intent createIntent(Context context, WebServer server, AcctManagementType acctManagementType, IPETheme theme, String destinationUrl){
        Intent intent = createIntent(context, server, acctManagementType, theme);
        if (!StringUtils.isNullOrEmpty(destinationUrl)) {
            intent.putExtra(EXTRA_DESTINATION_URL, destinationUrl);
        }
        return intent;
    }

    /**
     * Builds the launch intent, attaching the theme only if it is Serializable. For the
     * max-attempts type, maxpassfail=1 is put into the given map, so the map must be non-null and
     * writable, and the caller's map keeps that entry. The map goes into the intent only when it
     * isn't empty.
     */
    public static Intent createIntent(Context context, WebServer server, AcctManagementType acctManagementType, IPETheme theme, HashMap queryParams) {
        Intent signup = new Intent(context, AccountManagementWebViewActivity.class);
        signup.putExtra(EXTRA_SERVER, server);
        signup.putExtra(EXTRA_ACCT_MGMT_TYPE, acctManagementType);
        if (theme instanceof Serializable) {
            signup.putExtra(EXTRA_SERVER_THEME, (Serializable) theme);
        }
        if (acctManagementType == AcctManagementType.ResetPasswordOnMaxPasswordAttemptsExceeded) {
            queryParams.put("maxpassfail", "1");
        }
        if (!queryParams.isEmpty()) {
            signup.putExtra("queryparams", queryParams);
        }

        return signup;
    }

    /**
     * On an activation page (last path segment activation, in any case), postloginurl becomes the
     * post-signup deep link. getQueryParameter has already decoded the value once and URLDecoder
     * decodes it again, so %252F ends as / and a plus sign becomes a space. A missing or empty
     * value leaves postLoginUrl unchanged.
     */
    private void captureActivationUrl(Uri uri) {
        final String lastSegment = Objects.toString(uri.getLastPathSegment(), "");
        if (lastSegment.equalsIgnoreCase("activation")) {
            // Get the activation url.
            String encodedActivationUrl = uri.getQueryParameter("postloginurl");
            if (!StringUtils.isNullOrEmpty(encodedActivationUrl)) {
                try {
                    postLoginUrl = URLDecoder.decode(encodedActivationUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Fall back to the default link.
                    postLoginUrl = welcomeWizardFeature;
                }
            }
        }
    }

    /**
     * Shows a message the user must acknowledge, since a tap outside does not cancel it. OK calls
     * onAlertAcknowledged, and any dismissal, including the one after OK, starts logout. The page
     * and loading views are hidden behind the dialog.
     */
    private void showAlert(String title, String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.wp_generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                onAlertAcknowledged();
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                logout();
            }
        });
        alertDialog.show();
        webView.setVisibility(View.INVISIBLE);
        webViewOverlay.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.GONE);
    }

    /**
     * Finds the phonebook entry whose dxo id equals the given one exactly, case-sensitive. The
     * first match wins and entries that are not WebServer are skipped. Null comes back when the
     * component, the list or a match is missing.
     */
    private WebServer findServerByDxoId(String dxoId) {
        MyChartRefComponentAPI refAPI = (MyChartRefComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        if (refAPI == null) {
            return null;
        }

        // Submitted apps look in the MyChart Central phonebook, others in the cached phonebook.
        List<? extends IPEPhonebookEntry> webServers = refAPI.isEpicSubmittedApp() ? refAPI.getCachedMyChartCentralPhonebookEntries() : refAPI.getCachedPhonebookEntries();
        if (webServers == null) {
            return null;
        }

        for(IPEPhonebookEntry entry : webServers) {
            if (entry instanceof WebServer &&
                    entry.getDxoId() != null &&
                    entry.getDxoId().equals(dxoId)) {
                return (WebServer) entry;
            }
        }
        return null;
    }
}
