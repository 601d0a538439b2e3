/*
 * WebView with JavaScript enabled that takes over every link tap instead of letting the page
 * navigate. Links using the epichttp scheme go to DeepLinkManager with the organization fields
 * attached. Otherwise the link opens in the external browser when openExternally is set. Failing
 * that, it is checked against the current server's allowed hosts: links the app should not handle
 * open in TitledWebViewActivity, and http or https links it should handle bring up a prompt before
 * leaving for the browser. A console message from the page tells the images listener that loading
 * finished, and loadData reshapes HTML for inline display before loading it.
 */
package epic.mychart.android.library.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.HtmlUtil;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.CoreWebViewClient;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.ImagesLoadedListener;
import epic.mychart.android.library.dialogs.AlertDialogHelper;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;

/**
 * Extended WebView, adds some simple styling from the WebPortal
 */
public class InlineWebView extends WebView {

    public ImagesLoadedListener imageLoadListener;
    /**
     * Stays false, and the three organization fields stay null, when either attribute-set
     * constructor is used; only the six-argument constructor sets them.
     */
    private boolean openExternally = false;
    private String orgName;
    private String orgId;
    private String orgUrl;

    public InlineWebView(Context context, ImagesLoadedListener listener, boolean openExternally, String orgName, String orgId, String orgUrl) {
        super(context);
        imageLoadListener = listener;
        this.openExternally = openExternally;
        this.orgName = orgName;
        this.orgId = orgId;
        this.orgUrl = orgUrl;
        initWebViews();
    }

    public InlineWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViews();
    }

    public InlineWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebViews();
    }

    private void initWebViews() {
        getSettings().setJavaScriptEnabled(true);

        CoreWebViewClient webClient = new CoreWebViewClient() {
            // Every branch returns true, so the WebView never loads a tapped URL itself; any link
            // not routed elsewhere is simply dropped.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Check for null
                if (url == null) {
                    return true;
                }

                // if the url is an epichttp deeplink, handle it.
                if (url.startsWith("epichttp://")) {
                    MyChartDeepLink deepLink = new MyChartDeepLink(url);
                    // The organization info comes from the constructor fields, so a view built
                    // from XML attaches null id, name and url here.
                    deepLink.setExternalOrgInfo(new PEOrganizationInfo(orgId, orgName, orgUrl, 0, true));
                    handleDeepLink(getContext(), deepLink);
                    return true;
                } else if (openExternally) {
                    // if the flag to handle all urls externally is set, then handle the url...
                    Context context = getContext();
                    // With a non-Activity context the browser is not launched, yet the method
                    // still returns true, so the tap does nothing.
                    if (context instanceof Activity)
                    {
                        WebUtil.launchBrowser((Activity)context, url);
                    }
                } else {
                    // otherwise, determine if the app should handle the url
                    ArrayList allowedHosts = null;
                    // allowedHosts stays null when no server is current, and that null is passed
                    // to both the host check and the TitledWebViewActivity intent.
                    WebServer server = WebServer.currentServer;
                    if (server != null) {
                        allowedHosts = server.getOrganizationAllowedHosts();
                    }

                    if (!WebUtil.applicationShouldHandleUrlWithAllowedHosts(url, allowedHosts))  // if webportal shouldn't handle it, pass url onto our titled webview activity to handle
                    {
                        // A URL rejected by the allowed-host check opens in the titled web view
                        // activity instead of this inline view.
                        final Intent i = TitledWebViewActivity.createIntent(getContext(), url, allowedHosts);
                        getContext().startActivity(i);
                        return true;
                    }

                    // If it's a link, ask if they want to exit app and go to browser
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        // The message is filled with the tapped URL and the app's display name.
                        alert.setMessage(getContext().getString(R.string.wp_web_gotobrowser, url, getContext().getResources().getString(R.string.app_name)));
                        alert.setPositiveButton(R.string.wp_web_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                Context context = getContext();
                                if (context instanceof Activity)
                                {
                                    // Uses the url parameter captured from the enclosing method,
                                    // so the link that was tapped is the one opened after
                                    // confirmation.
                                    WebUtil.launchBrowser((Activity)context, url);
                                }
                            }
                        });
                        alert.setNegativeButton(R.string.wp_web_no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Do nothing if they just press back
                            }
                        });
                        alert.setTitle("");
                        Dialog dialog = alert.create();
                        // show() throws BadTokenException when the window it would attach to is no
                        // longer valid; the dialog is then cancelled instead of crashing the tap
                        // handler.
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            dialog.cancel();
                        }
                        return true;
                    }
                }

                return true;
            }
        };
        setWebViewClient(webClient);

        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                // The page reports that its images finished loading by writing exactly this text
                // to the console. The same onTimeout callback the timeout uses is called, and
                // returning true marks the message as handled.
                if (cm.message().equals("imagesFinishedLoadingMessage")) {
                    if (imageLoadListener != null) {
                        imageLoadListener.onTimeout();
                    }
                    return true;
                }
                // Any other console message is left to default handling.
                return false;
            }
        });
    }

    /**
     * Handle string variables
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // for RTL languages we need to style our HTML appropriately
        final boolean isRTL = getContext().getResources().getBoolean(R.bool.wp_is_right_to_left);
        // The HTML is prepared before encoding, with the right-to-left flag read from resources,
        // so callers pass raw HTML.
        data = HtmlUtil.prepareHtmlForInlineWebView(getContext(), data, isRTL);

        // The encoded form of the prepared HTML is what reaches the WebView, with the caller's
        // MIME type and encoding left unchanged.
        super.loadData(WebUtil.safeEncode(data), mimeType, encoding);
    }

    /**
     * Handle a deep link and show an error if it could not be executed.
     * @param deepLink The deep link to be executed
     */
    private void handleDeepLink(Context context, MyChartDeepLink deepLink) {
        // Only a result other than ExecuteSuccess leads to feedback, and an alert is shown only
        // when that result yields a non-empty error message; otherwise the failure passes
        // silently.
        WPAPIDeepLinkExecuteResult result = DeepLinkManager.executeDeepLink(context, deepLink);
        if (result != WPAPIDeepLinkExecuteResult.ExecuteSuccess) {
            String errorMessage = result.getErrorMessage(context);
            if (!StringUtil.isNullOrEmpty(errorMessage)) {
                // Show an error message
                AlertDialogHelper.showAlertDialog(context,
                                    context.getString(R.string.wp_generic_failure_title), errorMessage);
            }
        }
    }
}
