/*
 * Hosts the page for linking and managing community accounts in a web view. readIntentExtras picks
 * the manage or refresh action from intent flags, builds query parameters and loads the page for
 * the current session context; the static factories write those flags. handleUrl routes each
 * navigation through deep links, linked-organization saves, epichttp links, logout detection and
 * browser launches. A local broadcast receiver registered in onCreate and removed in onDestroy
 * reloads manage and update pages when a community data refresh stops loading. On completion,
 * onWorkflowCompleteAndClose settles any pending refresh, updates community state, logs out and
 * sets dataReady.
 */
package epic.mychart.android.library.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.IntentCompat;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshInfo;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView.CommunityDataRefreshStatus;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastGlobalsKt;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.webapp.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Web workflow for managing the user's connected community accounts.
 */

public class WebCommunityManageMyAccountsActivity extends JavaScriptWebViewActivity {

    /**
     * Becomes true only after the workflow completes, so isLogoutUrl stays false before that.
     */
    private boolean dataReady = false;
    /**
     * Read from the showToastWhenClose extra; decides whether completion shows the
     * link-my-accounts toast.
     */
    private boolean showToastOnClose = false;
    /**
     * Starts from the refreshWebviews extra and is cleared once a non-community page is seen. If
     * still set, finish reloads the web views through WebViewUtil.
     */
    private boolean refreshOnFinish = false;

    /**
     * Read from communityUpdateContextURL, defaulting to the manage-my-account context. handleUrl
     * uses it to build the update context for a newly linked organization, and the subclass sets
     * it too.
     */
    protected DeepLinkFeatureIdentifier featureIdentifier;

    private final BroadcastReceiver refreshBannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The unwrapped action is compared with the same string passed at registration, so
            // other actions are ignored.
            if ("epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER".equals(BroadcastGlobalsKt.unwrapAction(intent))) {
                CommunityDataRefreshInfo refreshInfo = IntentCompat.getParcelableExtra(intent, "IMyChartRefComponentAPI#EXTRA_COMMUNITY_REFRESH_BANNER_INFO", CommunityDataRefreshInfo.class);
                // Reload the current page unless the refresh is still loading.
                CommunityDataRefreshStatus status = refreshInfo != null ? refreshInfo.getStatus() : null;
                // A missing info extra yields a null status, which is not LOADING and so still
                // triggers the reload.
                if (status != CommunityDataRefreshStatus.LOADING) {
                    // Nothing happens when the web view has no current URL.
                    Optional.ofNullable(WebCommunityManageMyAccountsActivity.this.webView.getUrl()).ifPresent(currentUrl -> {
                        Uri currentUri = Uri.parse(currentUrl);
                        // A page counts only when it has no query string at all.
                        // ".../Community/Manage" matches, but ".../Community/Manage?tab=linked"
                        // does not, so pages already carrying parameters are left alone.
                        boolean isNullManageUrl = currentUrl.contains("/Community/Manage") && currentUri.getQuery() == null;
                        boolean isNullInitialUpdateDataUrl =  currentUrl.contains("/Community/UpdateData") && currentUri.getQuery() == null;
                        if (isNullManageUrl) {
                            // Reloads the bare manage page with the two flags readIntentExtras
                            // always adds, plus the linked tab.
                            WebCommunityManageMyAccountsActivity.this.webView.loadUrl(currentUrl+"?showDXROrgInMO=1&tab=linked&canLaunchLinkInBrowser=1");
                        } else if (isNullInitialUpdateDataUrl) {
                            // The bare update-data page is reloaded as it is.
                            WebCommunityManageMyAccountsActivity.this.webView.reload();
                        }

                    });
                }
            }
        }
    };

    @Override
    protected void initViews() {
        this.setTitle(title);
    }

    @Override
    protected boolean isBackEnabled() {
        // Back is enabled when there is no organization context or when its organization lacks the
        // home page feature.
        return ContextProvider.get().getContext() == null || !ContextProvider.get().getContext().getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
    }

    @Override
    protected void onHelpClicked() {
        // Help opens onboarding with the generic title and no subtitle.
        startActivity(CommunityOnboardingActivity.createIntent(this, R.string.wp_community_onboarding_title_generic, 0));
    }

    @Override
    public void finish() {
        // The flag is read just before super.finish(), so a clear made by isNotErrorPage during
        // browsing suppresses the reload.
        if (refreshOnFinish) {
            WebViewUtil.reloadWebViews(this);
        }
        super.finish();
    }

    @Override
    protected void onWorkflowCompleteAndClose(final Uri uri) {
        // Any pending refresh is finished first, then community data and status are updated, then
        // the session logs out. dataReady is set only after logoutAndExit returns, and the toast
        // comes last.
        if (CommunityUtil.isRefreshPending()) {
            CommunityUtil.finishPendingRefresh(this);
        }
        CommunityUtil.forceCommunityUpdate(this);
        CommunityUtil.updateCommunityStatus(this);
        logoutAndExit();
        dataReady = true;
        if (showToastOnClose) {
            Toast.makeText(this, getString(R.string.wp_community_onboarding_go_to_link_my_accounts), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void handleWorkflowParam(String url) {
        super.handleWorkflowParam(url);
        // After the base handling, every URL passed here also calls setPrintEnabledOrBack(true).
        setPrintEnabledOrBack(true);
    }

    @Override
    protected boolean isNotErrorPage(String url) {
        // Once cleared, refreshOnFinish is never set back to true for this activity instance.
        boolean isValidPage = CommunityUtil.isCommunityUrl(url);
        if (!isValidPage) {
            // Outside community pages, don't reload web views when the activity finishes.
            refreshOnFinish = false;
        }
        return isValidPage;
    }

    @Override
    protected boolean isLogoutUrl(String url) {
        return dataReady && super.isLogoutUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the activity's lifetime; onDestroy unregisters it before the base teardown.
        BroadcastManager.registerLocalReceiver(this, refreshBannerReceiver, "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_UPDATE_COMMUNITY_REFRESH_BANNER");
    }

    @Override
    protected void onDestroy() {
        BroadcastManager.unregisterReceiver(this, refreshBannerReceiver);
        // After unregistering, full feature access information is requested from the
        // authentication component when one is registered, with null as the second argument.
        IAuthenticationComponentAPI authenticationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);
        if (authenticationComponentAPI != null) {
            authenticationComponentAPI.getFullFeatureAccessInformation(getApplicationContext(), null);
        }
        super.onDestroy();
    }

    @Override
    protected int getSessionContextType() {
        OrganizationContext organizationContext = ContextProvider.get().getContext();
        // Organizations with the home page feature use the base class's context type. Otherwise a
        // patient gets 0 and anyone else gets -1, unlike the initial-connection activity, which
        // uses the current patient index.
        if (organizationContext != null && organizationContext.getOrganization() != null && organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
            return super.getSessionContextType();
        }
        return MyChartSession.getCurrentUser().isPatient() ?
                0 :
                -1;
    }

    /**
     * Marks an intent to load the refresh action instead of manage, and to reload web views when
     * this activity finishes.
     */
    public static void addUpdateExtras(Intent intent) {
        intent.putExtra("updateAccounts", true);
        intent.putExtra("refreshWebviews", true);
    }

    @Override
    protected void readIntentExtras(Intent extras) {
        // A null intent loads nothing, leaving the title, button type and flags at their defaults.
        if (extras == null) {
            return;
        }
        // Set the type of back button for this Activity.
        if (!MyChartSession.isServiceAvailable(EpicServicesAvailable2019.NewCommunityConnectionAlert)) {
            // Button type 3 applies only when the new connection alert service is unavailable;
            // otherwise the inherited value stays.
            buttonType = 3;
        }

        // If specified, display a toast to indicate when the Activity is completed.
        showToastOnClose = extras.getBooleanExtra("showToastWhenClose", false);

        refreshOnFinish = extras.getBooleanExtra("refreshWebviews", false);

        // The updateAccounts flag selects the refresh page; without it the manage page loads.
        String action = extras.getBooleanExtra("updateAccounts", false) ? "communityrefresh" : "communitymanage";
        title = getString(R.string.wp_community_link_my_accounts_title);
        loadingContainer = findViewById(R.id.Loading_Container);

        boolean shouldLinkOrg = extras.getBooleanExtra("linkOrg", false);

        // The extra must be a DeepLinkFeatureIdentifier or absent; any other serializable type
        // fails the cast.
        featureIdentifier = (DeepLinkFeatureIdentifier) extras.getSerializableExtra("communityUpdateContextURL");
        if (featureIdentifier == null) {
            featureIdentifier = CommunityUpdateContext.MANAGEMYACCOUNT.getValue();
        }

        List<Parameter> queryParamList = new ArrayList<>();

        // Caller-supplied parameters come first. A null or empty list is replaced with a new one
        // so the fixed parameters below can be appended.
        if (extras.hasExtra("queryparameters")) {
            queryParamList = extras.getParcelableArrayListExtra("queryparameters");
            if (queryParamList != null && !queryParamList.isEmpty()) {
                for (Parameter queryParameter : queryParamList) {
                    queryParameter.setValue(queryParameter.getValue());
                }
            } else {
                queryParamList = new ArrayList<>();
            }

        }

        // These two flags are always added after any caller parameters; tab=linked is added only
        // with the linkOrg extra.
        queryParamList.add(new Parameter("showDXROrgInMO", "1"));
        queryParamList.add(new Parameter("canLaunchLinkInBrowser", "1"));
        if (shouldLinkOrg) {
            queryParamList.add(new Parameter("tab", "linked"));
        }

        IMyChartRefComponentAPI myChartRefComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
        // Without the MyChartRef component, the dynamic access list flag is sent as 0.
        boolean hasDynamicPatientAccessList = myChartRefComponentAPI != null && myChartRefComponentAPI.hasDynamicPatientAccessList(this);
        String dynamicPatientAccessListEnabled = hasDynamicPatientAccessList ? "1" : "0";
        queryParamList.add(new Parameter("mobileHasDynamicAccessList", dynamicPatientAccessListEnabled));

        // Loads through the base class with the chosen action, the combined parameters and the
        // context type from getSessionContextType.
        loadUrlForOrganization(action, queryParamList, true, getSessionContextType());
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, WebCommunityManageMyAccountsActivity.class);
    }

    /**
     * Sets linkOrg so the page opens on the linked tab, and stores the update context value that
     * readIntentExtras reads back as featureIdentifier.
     */
    public static Intent createLinkIntent(Context context, CommunityUpdateContext context1) {
        Intent intent = new Intent(context, WebCommunityManageMyAccountsActivity.class);
        intent.putExtra("linkOrg", true);
        intent.putExtra("communityUpdateContextURL", context1.getValue());
        return intent;
    }

    /**
     * Same as createIntent, plus the showToastWhenClose flag that readIntentExtras reads into
     * showToastOnClose.
     */
    public static Intent createIntentWithToast(Context context, boolean showToastOnClose) {
        Intent intent = createIntent(context);
        intent.putExtra("showToastWhenClose", showToastOnClose);
        return intent;
    }

    @Override
    protected boolean handleUrl(WebView view, String url) {
        // A null URL returns false at once, before any state changes.
        if (url == null) {
            return false;
        }

        // Deep links return true before the page is marked as loaded or checked for logout.
        if (isDeepLink(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        // handle linked org from link or pending link
        if (MyChartSession.isServiceAvailable(EpicServicesAvailable2019.H2GPP_ASYN_LOADING)) {
            // When asynchronous loading is available, a URL carrying linkedFhirOrgId saves that
            // organization as linked. The update context is built from featureIdentifier, the
            // current account and the server's org ID, and an organization change is broadcast
            // with "-1". The URL then continues through the checks below.
            String orgId = uri.getQueryParameter("linkedFhirOrgId");
            if (!StringUtils.isNullOrWhiteSpace(orgId)) {
                String updateContext = CommunityUtil.buildUpdateContext(featureIdentifier, MyChartSession.getCurrentAccount().accountId, WebServer.current.getOrgId());
                CommunityUtil.saveLinkedOrganization(this, Boolean.TRUE, orgId, updateContext);
                CommunityBroadcaster.init(this);
                CommunityBroadcaster.getInstance().notifyOrganizationChanged("-1");
            }
        }
        // Handle deep links
        if (url.toLowerCase().startsWith("epichttp://")) {
            // The scheme check is case-insensitive. When no deep link component is registered, the
            // URL falls through and is handled like a normal page.
            IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkComponentAPI != null) {
                deepLinkComponentAPI.execute(this, url);
                return true;
            }
        }

        // Same logout handling as the initial connection: the URL that follows a logout URL
        // finishes the activity.
        didLoadOnce = true;

        if (finishOnLoad) {
            finish();
        } else {
            finishOnLoad = isLogoutUrl(url);
            handleWorkflowParam(url);
        }
        String launchInBrowser = uri.getQueryParameter("launchInBrowser"); // Handle in browser
        // Checked after logout handling, so a launchInBrowser=1 URL still updates finishOnLoad
        // before it opens in the browser and returns true.
        if (!StringUtils.isNullOrWhiteSpace(launchInBrowser) && "1".equals(launchInBrowser)) {
            WebUtil.launchBrowser(this, url);
            return true;
        }
        return false;
    }

    @Override
    public boolean supportsH2GLaunchContext() {
        return false;
    }

    @Override
    protected boolean isExternalUrl(String url) {
        return false;
    }

    /**
     * The dialog has only a close button, and closing it cancels the handler, so nothing proceeds
     * past the certificate error.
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
                        // Dismisses the dialog and cancels the pending request
                        handler.cancel();
                    }
                });

        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

}
