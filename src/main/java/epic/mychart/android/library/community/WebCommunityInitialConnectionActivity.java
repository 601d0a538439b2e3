/*
 * Runs the first community connection as a web workflow. Reading the intent extras loads the
 * organization's "communityinitial" page with a blank title, and each navigation goes through
 * handleUrl. When the workflow reports completion, onWorkflowCompleteAndClose either opens
 * CommunityOnboardingActivity, if the result URI carries nextstep=true, or shows a toast. It then
 * forces a community update, logs out and marks the connection complete. That flag gates
 * isLogoutUrl, so logout URLs can only end the activity after completion.
 */
package epic.mychart.android.library.community;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Web workflow for the initial community connection.
 * <p>
 * Opens {@link CommunityOnboardingActivity} when the workflow reports a next step.
 */

public class WebCommunityInitialConnectionActivity extends JavaScriptWebViewActivity {

    /**
     * Set only at the end of onWorkflowCompleteAndClose; until then isLogoutUrl always returns
     * false.
     */
    private boolean connectionCompleted = false;

    @Override
    protected void initViews() {
        this.setTitle(title);
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        super.readIntentExtras(extras);

        // Back button type 0 and a single-space title are set before loading, and initViews later
        // applies that title.
        buttonType = 0;
        title = " ";
        loadingContainer = findViewById(R.id.Loading_Container);
        // Loads the initial-connection page with no query parameters, for the session context
        // chosen by getSessionContextType.
        loadUrlForOrganization("communityinitial", null, true, getSessionContextType());
    }

    @Override
    protected void onWorkflowCompleteAndClose(Uri uri) {
        super.onWorkflowCompleteAndClose(uri);
        String nextStepExtra = uri.getQueryParameter("nextstep");
        // Any other value, including a missing parameter or "TRUE", takes the toast branch.
        if (!StringUtil.isNullOrEmpty(nextStepExtra) && nextStepExtra.equals("true")) {
            // The title shows the connection-update text and the subtitle the link-my-accounts
            // prompt. Community status is updated before the onboarding screen starts.
            Intent completeUpdateIntent = CommunityOnboardingActivity.createIntent(this, R.string.wp_community_onboarding_title_connection_update, R.string.wp_community_onboarding_go_to_link_my_accounts);
            CommunityUtil.updateCommunityStatus(this);
            startActivity(completeUpdateIntent);
        } else {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
        // Both branches force a community update and log out; the completion flag is set only
        // after logoutAndExit returns.
        CommunityUtil.forceCommunityUpdate(this);
        logoutAndExit();
        connectionCompleted = true;
    }

    @Override
    protected boolean isNotErrorPage(String url) {
        return CommunityUtil.isCommunityUrl(url);
    }

    @Override
    protected boolean isLogoutUrl(String url) {
        return connectionCompleted && super.isLogoutUrl(url);
    }

    @Override
    protected int getSessionContextType() {
        // A patient user gets the current patient index as context; any other user gets -1.
        return MyChartSession.getCurrentUser().isPatient() ?
                MyChartSession.getCurrentPatientIndex() : -1;
    }

    @Override
    protected boolean isExternalUrl(String url) {
        return false;
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        // Every call marks the page as loaded once. If the previous URL was a logout URL, this one
        // finishes the activity without further checks. Otherwise it records whether this URL is a
        // logout URL and passes it to handleWorkflowParam.
        didLoadOnce = true;
        if (finishOnLoad) {
            finish();
        } else {
            finishOnLoad = isLogoutUrl(url);
            handleWorkflowParam(url);
        }
        // Returns false whichever branch ran.
        return false;
    }

    /**
     * The dialog offers only a close button, which cancels the handler so the request does not
     * continue; there is no option to proceed.
     */
    @Override
    protected void onSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
        // logic that reports insecure ssl error if encountered within community webview
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this)
                .setTitle(R.string.wp_community_untrusted_ssl_certificate_title)
                .setMessage(R.string.wp_community_untrusted_ssl_certificate_body_text)
                .setPositiveButton(R.string.wp_generic_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    protected boolean isBackEnabled() {
        return true;
    }
}
