/*
 * Shows the Letters feature in a web view opened at the "Letters" URL. It records each loaded URL
 * so it can tell letter pages apart: opening a specific letter drops the current patient's cached
 * alerts, and only letter pages go through the base class's error-page check. Back moves through
 * the web view's history before falling back to the activity's default handling. createIntent
 * offers the screen only to users with Letters access for the alert's patient.
 */
package epic.mychart.android.library.letters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.brivitra.patientengagement.authentication.login.models.MyChartPatient;
import com.brivitra.patientengagement.authentication.login.models.MyChartUser;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.alerts.models.AlertItem;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.List;

public class WebLettersActivity extends JavaScriptWebViewActivity {
    /**
     * Starts empty so that neither URL check matches before the first page loads.
     */
    private String currentUrl = "";

    // Specifies whether we are at a Letters URL with an ID parameter
    private boolean isLettersLinkWithId() {
        Uri urlToLoadUri = Uri.parse(currentUrl);
        String menuEntryName = urlToLoadUri.getLastPathSegment();
        String entryMode = urlToLoadUri.getQueryParameter("mode");
        String entryId = urlToLoadUri.getQueryParameter("id");
        // For example, ".../inside.asp?mode=Letters&id=12" matches, since the name and mode are
        // compared ignoring case. With "id=" left blank, the without-ID check matches instead.
        return "inside.asp".equalsIgnoreCase(menuEntryName)
                && "letters".equalsIgnoreCase(entryMode)
                && !StringUtil.isNullOrEmpty(entryId);
    }

    // Specifies whether we are at a Letters URL without an ID parameter
    private boolean isLettersLinkWithoutId() {
        Uri urlToLoadUri = Uri.parse(currentUrl);
        String menuEntryName = urlToLoadUri.getLastPathSegment();
        String entryMode = urlToLoadUri.getQueryParameter("mode");
        String entryId = urlToLoadUri.getQueryParameter("id");
        return "inside.asp".equalsIgnoreCase(menuEntryName)
                && "letters".equalsIgnoreCase(entryMode)
                && StringUtil.isNullOrEmpty(entryId);
    }

    @Override
    protected void setupViews() {
        // title is assigned in readIntentExtras.
        setTitle(title);
    }

    @Override
    protected void checkPreviousStepButton() {
        // Keeps the menu's previous-step option in step with the web view's back history.
        this.stepBackOptionAvailable = webView.canGoBack();
        refreshOptionsMenu();
    }

    @Override
    public boolean handleBackPress(){
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    protected void readIntentExtras(Intent fromIntent) {
        super.readIntentExtras(fromIntent);

        title = BaseFeatureType.LETTERS.getName(this);
        loadingContainer = findViewById(R.id.Loading_Container);
        buttonType = 1;
        loadUrl("Letters", (List) null, true);
    }

    @Override
    protected void markLoadedOnce (WebView view, String url) {
        // currentUrl must be updated first, because both URL checks read this field rather than a
        // parameter.
        currentUrl = url;
        // Invalidate the patient's alerts when a specific letter is shown
        if(isLettersLinkWithId()) {
            AlertCache.getInstance().invalidatePatient(WebLettersActivity.this, MyChartSession.getCurrentPatient());
        }
        super.markLoadedOnce(view, url);
    }

    @Override
    protected boolean isNotErrorPage(String url) {
        // Both checks read currentUrl, not the url argument, so they reflect the last page passed
        // to markLoadedOnce.
        if (isLettersLinkWithoutId() || isLettersLinkWithId()) {
           return super.isNotErrorPage(url);
        }

        // Pages outside Letters are never treated as error pages here.
        return true;
    }

    public static Intent createIntent(Context context, AlertItem item) {
        // The check is made against the alert's patient. Without any Letters security point for
        // that patient the method returns null, so callers must handle a missing intent.
        if (MyChartUser.hasAtLeastOneOf(BaseFeatureType.LETTERS.getSecurityPointStrings(), (MyChartPatient) item.getPatient())) {
            return new Intent(context, WebLettersActivity.class);
        }
        return null;
    }

}
