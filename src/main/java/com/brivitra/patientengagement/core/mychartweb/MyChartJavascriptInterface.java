package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.brivitra.patientengagement.core.utilities.GooglePayUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Basic interface for Javascript to call into the Android code for DOM manipulation and checks.
 */
public class MyChartJavascriptInterface {
    /**
     * Used to post scripts to the UI thread and as the context for toasts.
     */
    private final Activity _activity;
    private final WebView _webView;
    private final Listener _listener;
    /**
     * Every script here is wrapped in a function by runJavascript, which is why bare return
     * statements are legal at top level.
     */
    private final String _jsGetLogoutPath = "try { return makeLink('Home/Logout'); } catch(err) { return ''; }";
    private final String _jsCheckIfMobileBackImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileBack) { return true } return false";
    private final String _jsTriggerMobileBack = "window.EpicPx.MobileIntegration.onMobileBack()";
    private final String _jsCheckIfMobileCloseImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onMobileClose) { return true } return false";
    private final String _jsTriggerMobileClose = "window.EpicPx.MobileIntegration.onMobileClose()";
    private final String _jsCheckIfNavigateAwayImplemented = "if(window.EpicPx && window.EpicPx.MobileIntegration && window.EpicPx.MobileIntegration.onNavigateAway) { return true } return false";
    private final String _jsTriggerNavigateAway = "window.EpicPx.MobileIntegration.onNavigateAway()";
    /**
     * Uses jQuery's internal $._data to look up bound window events. It only returns true when a
     * 'mobile_back' handler is registered.
     */
    private final String _jsCheckIfLegacyMobileBackImplemented = "if($._data(window, \"events\") && $._data(window, \"events\")['mobile_back']) {return true;}return false;";
    private final String _jsTriggerLegacyMobileBack = "$afe.jq(window).trigger(\"mobile_back\");";
    /**
     * Returns 1 or 0 rather than a boolean. javascriptStringToBoolean turns "0" into false.
     */
    private final String _jsExistPreviousStep = "try {var n=0;$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    /**
     * Returning false from the each() callback stops the loop, so at most one visible previous
     * step button is clicked.
     */
    private final String _jsGoPreviousStep = "try {$('.button.previousstep').filter(':visible').each( function() {if($(this).css('display')==='none') {return;}$(this).click();return false;});} catch(err) {return false;}return true;";
    /**
     * Returns a count. A count of 0 arrives as "0" and maps to false.
     */
    private final String _jsExistPopup = "return document.getElementsByClassName('Popup').length;";
    /**
     * Clicks every visible lightbox overlay, then the first 'button cancel'. If no cancel button
     * exists, indexing [0] throws and the script returns false.
     */
    private final String _jsClosePopup = "try {$('.lightbox_overlay:visible').each(function(index) {$(this).click();});document.getElementsByClassName('button cancel')[0].click();} catch(err) { return false;}return true;";
    private final String _jsExistCancelWorkflow = "try {var n=0;$('.button.cancelworkflow').filter(':visible').each( function() {if($(this).css('display')!=='none') {n=1;return;}});return n;} catch(err) {return 0;}";
    /**
     * With no cancel workflow button, [0] is undefined and the click throws, so the script returns
     * false instead of failing silently.
     */
    private final String _jsDoCancelWorkflow = "try {document.getElementsByClassName('button cancelworkflow')[0].click();} catch(err) {return false;}return true;";
    private final String _jsExistContinueLater = "return document.getElementsByClassName('button continuelater').length;";
    private final String _jsDoContinueLater = "try {document.getElementsByClassName('button continuelater')[0].click();} catch(err) {return false;}return true;";
    private final String _jsSetActivity = "try {$$WPUtil.setActivity();} catch(err) {return false;}return true;";
    /**
     * Returns nothing on success. The error text is returned only if the push throws.
     */
    private final String _jsConfirmDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: true});}} catch(err) { return String(err); }";
    private final String _jsDisallowDigitalWallet = "try {if ($$WP && $$WP.Payments && $$WP.Payments.MobileSupportedDigitalWallets != null) {$$WP.Payments.MobileSupportedDigitalWallets.push({digitalWallet: 2, isSupported: false});}} catch(err) { return String(err); }";
    private final String _jsCheckIfConnectedToVideoCall = "try {return window.IsConnectedToVideoCall()} catch(err) { return null }";

    /**
     * Sets up the interface with references to certain components.
     * @param activity The activity containing the webview
     * @param webView The Webview into which this is injecting its methods.
     * @param listener The listener to listen for method triggers
     */
    public MyChartJavascriptInterface(Activity activity, WebView webView, Listener listener) {
        _activity = activity;
        _webView = webView;
        _listener = listener;
    }

    /**
     * Interface for transferring data between here and a listener.
     */
    public interface Listener {
        void onJavascriptRequestsClose();
        void setWebViewTitle(String newTitle);
        void setWebViewStateChanged(String newState);
        void setSearchBarInputValue(String value);
        void focusSearchBarInput();
        void onEpicPxMobileIntegrationReady();
        void resetIdleTimer();

        /**
         * Sets the icon for the webview.
         * @param mediaUrl the url of the icon image
         */
        default void setWebViewIcon(String mediaUrl) {}

        /**
         * Disables the Close button for the webview.
         * This MUST eventually be specifically reenabled by some other function.
         */
        void disableCloseButton();

        /**
         * Reenables the disabled Close button.
         */
        void reenableCloseButton();

        /**
         * Launch the Share Sheet
         * @param shareText The text to share
         */
        void launchShareSheet(String shareText);
    }

    /**
     * Tells the webpage that downloads are enabled in this webview.
     */
    @JavascriptInterface
    public boolean webViewDownloadEnabled() {
        // Always true, since this interface is only present where downloads are supported.
        return true;
    }

    /**
     * Closes the window. Usually called by a javascript triggered onclick listener on the button.
     */
    @JavascriptInterface
    public void closeWindow() {
        // Both overloads are exposed, so page script may call closeWindow with or without a
        // message.
        closeWindow(null);
    }

    @JavascriptInterface
    public void webViewIsActive() {
        this._listener.resetIdleTimer();
    }

    /**
     * Closes the window with a message. Usually called by a javascript triggered onclick listener on the button.
     */
    @JavascriptInterface
    public void closeWindow(String msg) {
        // A null or blank message skips the toast but still closes.
        if (!StringUtils.isNullOrWhiteSpace(msg)) {
            Toast.makeText(_activity, msg, Toast.LENGTH_SHORT).show();
        }
        _listener.onJavascriptRequestsClose();
    }

    /**
     * Sets the webview's title to the desired title.
     */
    @JavascriptInterface
    public void setWebViewTitle(String webview_title) {
        _listener.setWebViewTitle(webview_title);
    }

    @JavascriptInterface
    public void setWebViewIcon(String mediaUrl) {
        _listener.setWebViewIcon(mediaUrl);
    }

    /**
     * Displays a toast with the given string.
     */
    @JavascriptInterface
    public void displayToast(String toast_content) {
        if (!StringUtils.isNullOrWhiteSpace(toast_content)) {
            Toast.makeText(_activity, toast_content, Toast.LENGTH_SHORT).show();
        }
    }

    @JavascriptInterface
    public void checkDigitalWalletSupport() {
        // The support check may answer later, on any thread. Both replies go through
        // runJavascript, which moves them onto the UI thread.
        GooglePayUtil.checkGooglePaySupport(_activity, success -> {
            if(success) {
                confirmDigitalWallet();
            } else {
                disallowDigitalWallet();
            }
        });
    }

    /**
     * Disables the webview close button.
     */
    @JavascriptInterface
    public void disableCloseButton() {
        this._listener.disableCloseButton();
    }

    /**
     * Reenables the disabled Close button.
     */
    @JavascriptInterface
    public void reenableCloseButton() {
        this._listener.reenableCloseButton();
    }

    /**
     * Tells the integration the value (as a string) for it to use when web state has changed
     */
    @JavascriptInterface
    public void setWebViewStateChanged(String newDialogs) {
        this._listener.setWebViewStateChanged(newDialogs);
    }

    /**
     * Called by javascript inside the webview to alert the process that the search value has changed
     * @param query The new query value
     */
    @JavascriptInterface
    public void setSearchBarInputValue(String query) {
        this._listener.setSearchBarInputValue(query);
    }

    /**
     * Called by javascript inside the webview to alert the process that the focus is right for the searchbar
     */
    @JavascriptInterface
    public void focusSearchBarInput() {
        this._listener.focusSearchBarInput();
    }

    /**
     * Called once the webview's EpicPx object explicity illustrates that it can handle certain special functions (back, dialogs, etc).
     */
    @JavascriptInterface
    public void onEpicPxMobileIntegrationReady() {
        this._listener.onEpicPxMobileIntegrationReady();
    }

    /**
     * Called by javascript inside the webview to share the given text through the share sheet.
     */
    @JavascriptInterface
    public void launchShareSheet(String shareText) {
        this._listener.launchShareSheet(shareText);
    }

    /**
     * Gets the path MyChart's Epic PX Interface would expect to see if calling the Logout method externally
     * This method takes the callback directly in order to avoid any possibility of window and webView
     * mismatch. (eg callback to a webview which is different from the one which called this method)
     * @param callback The callback to receive the relative path
     */
    void getLogoutPath(ValueCallback<String> callback) {
        // evaluateJavascript returns the result JSON-encoded. The path therefore arrives wrapped
        // in quotes, and a missing makeLink gives the two-character string "".
        this.runJavascript(_jsGetLogoutPath, callback);
    }


    /**
     * Checks if the mobile back method has been setup yet.
     * @param callback The callback to receive the value. True if its available, false otherwise.
     */
    void checkIfMobileBackImplemented(ValueCallback<Boolean> callback) {
        // A missing EpicPx object makes the script return false rather than throw, so the callback
        // always gets a definite answer.
        this.runJavascript(_jsCheckIfMobileBackImplemented, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Checks activity to see if the webview is in an active video call.
     * @param callback A callback to receive whether the webview is active in a video call.
     */
    public void checkIfConnectedToVideoCall(ValueCallback<Boolean> callback) {
        runJavascript(_jsCheckIfConnectedToVideoCall, (valueReceived) -> {
            callback.onReceiveValue(!valueReceived.equals("false")); //Anything but false is true
        });
    }

    /**
     * Calls the mobile back method. If it has not been properly setup yet, nothing happens.
     */
    void tryCallMobileBack() {
        // No callback is passed; if onMobileBack is not defined, the script throws inside WebView
        // and nothing comes back.
        this.runJavascript(_jsTriggerMobileBack, null);
    }

    /**
     * Attempts to determine if MyChart is listening for the mobile_back event. This is a deprecated event, but MyChart
     * can implement it.
     */
    @Deprecated
    void checkIfLegacyMobileBackImplemented(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsCheckIfLegacyMobileBackImplemented, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Trigger the legacy mobile back event. This is a deprecated event, but MyChart can implement it.
     */
    @Deprecated
    void tryCallLegacyMobileBack() {
        this.runJavascript(_jsTriggerLegacyMobileBack, null);
    }

    /**
     * Checks if a visible previous step button exists.
     */
    void checkIfPreviousStepExists(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsExistPreviousStep, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Takes the user to the previous step.
     * There must be one accessible 'previousstep' button for this to work.
     */
    void goToPreviousStep() {
        // Pair with checkIfPreviousStepExists first. This call reports nothing back about whether
        // a click happened.
        this.runJavascript(_jsGoPreviousStep, null);
    }

    /**
     * Checks if an old-style popup is currently present on the webpage.
     */
    void checkIfPopupExists(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsExistPopup, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Closes the old-style popup.
     */
    void closePopup() {
        this.runJavascript(_jsClosePopup, null);
    }

    /**
     * Checks to see if a visible 'Cancel' button is present on the page.
     */
    void checkIfCancelExists(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsExistCancelWorkflow, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Hits the Cancel button.
     * Only the first cancel button on the page is clicked.
     */
    void cancelWorkflow() {
        this.runJavascript(_jsDoCancelWorkflow, null);
    }

    /**
     * Attempts to determine if MyChart is listening for the mobile_close event.
     */
    void checkIfMobileCloseImplemented(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsCheckIfMobileCloseImplemented, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Trigger the mobile close event.
     */
    void tryCallMobileClose() {
        this.runJavascript(_jsTriggerMobileClose, null);
    }

    /**
     * Attempts to determine if MyChart is listening for the navigate away event.
     */
    void checkIfNavigateAwayImplemented(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsCheckIfNavigateAwayImplemented, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Trigger the navigate away event.
     */
    void tryCallNavigateAway() {
        this.runJavascript(_jsTriggerNavigateAway, null);
    }


    /**
     * Checks to see if the 'Continue Later' button exists on the webpage.
     */
    void checkIfContinueLaterExists(ValueCallback<Boolean> callback) {
        this.runJavascript(_jsExistContinueLater, (valueReceived) -> {
            callback.onReceiveValue(javascriptStringToBoolean(valueReceived));
        });
    }

    /**
     * Hits the continue later button.
     * Only the first continue later button on the page is clicked.
     */
    void continueLater() {
        this.runJavascript(_jsDoContinueLater, null);
    }

    /**
     * Calls the webpage's setActivity function.
     */
    void setActivity() {
        this.runJavascript(_jsSetActivity, null);
    }

    /**
     * Javascript which informs MyChart that the Android device supports Google Pay
     */
    void confirmDigitalWallet() {
        this.runJavascript(_jsConfirmDigitalWallet, null);
    }

    /**
     * Javascript which informs MyChart that the Android device does not support Google Pay
     */
    void disallowDigitalWallet() {
        this.runJavascript(_jsDisallowDigitalWallet, null);
    }

    /**
     * Immediately runs given queries on the main UI thread.
     * Some objects require this, and so for simplicity we force this on all calls.
     * @param script The javascript to execute
     * @param callback The callback which receives the result. Optional.
     */
    private void runJavascript(String script, ValueCallback<String> callback) {
        // WebView methods must be called on the UI thread. Interface methods run on the JavaScript
        // bridge thread, so every script is posted.
        _activity.runOnUiThread(() -> {
            // The wrap lets scripts use return and keeps their var declarations out of the page's
            // global scope.
            String wrappedScript = "(function(){" + script + "})();";
            // A null callback simply discards the result.
            _webView.evaluateJavascript(wrappedScript, callback); //This can pass null for callback without changing function
        });
    }

    /**
     * Quick and dirty method to take a javascript value string (usually from evaluateJavascript) and turn it into a meaningful boolean.
     * Rather than rely on this being perfect, invert our usual expression. Only known bad values will return false. Otherwise we'll call it true.
     */
    private boolean javascriptStringToBoolean(String jsResult) {
        // Examples: "0", "false", "null" (what undefined becomes) and "" map to false. "1", "true"
        // and "\"false\"" (a JS string arrives quoted) all map to true.
        return jsResult != null && !jsResult.equals("false") && !jsResult.equals("0") && !jsResult.equals("null") && !jsResult.equals("");
    }

}
