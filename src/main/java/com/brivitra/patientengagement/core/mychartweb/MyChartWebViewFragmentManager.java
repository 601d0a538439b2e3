package com.brivitra.patientengagement.core.mychartweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.deeplink.IRemoteOrganizationSupport;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.webview.WebViewCrasher;

import java.util.List;

/**
 * API to allow apps to redefine certain behaviours of the MyChartWebViewFragment.
 */
public class MyChartWebViewFragmentManager implements IRemoteOrganizationSupport {
    /**
     * Starts null. getArgs replaces null with an empty Bundle, so callers never see null.
     */
    private Bundle _args = null;

    /**
     * Never returns null. A bundle cleared by setArgs(null) is replaced by a new empty Bundle,
     * which is kept for later calls.
     */
    public Bundle getArgs() {
        if (_args == null) {
            _args = new Bundle();
        }
        return _args;
    }

    public void setArgs(Bundle bundle) {
        _args = bundle;
    }

    //region Lifecycle events
    public void onCreateView(@NonNull MyChartWebViewFragment fragment) {}
    public void onPause(@NonNull MyChartWebViewFragment fragment) {}
    public void onResume(@NonNull MyChartWebViewFragment fragment) {}
    public void onDetach(@NonNull MyChartWebViewFragment fragment) {}

    /**
     * Return list of broadcast actions, if the subclass supports broadcasts
     */
    @Nullable
    public List<String> getBroadcastActionsToReceive() {
        return null;
    }

    /**
     * Called when a broadcast is received by the Fragment.
     * @param fragment The current fragment
     * @param action The action of the broadcast that was received
     */
    public void onBroadcastReceived(@NonNull MyChartWebViewFragment fragment, String action) {
        // By default every broadcast reloads the page, whatever its action.
        fragment.reload();
    }
    //endregion

    /**
     * Called when MyChart requests a close of the web view.
     * @param fragment The current fragment
     */
    public void onMyChartRequestsClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    /**
     * Called when the web page closes its window (window.close()); closes like {@link #onMyChartRequestsClose}.
     * @param fragment The current fragment
     */
    public void onCloseWindow(@NonNull MyChartWebViewFragment fragment) {
        onMyChartRequestsClose(fragment);
    }

    /**
     * Called when the MyChartWebViewFragment does not have an active cookie, but is trying to load a page which
     * is only accessible for logged in users.
     * @param fragment Current Fragment
     */
    public void onFallbackToJumpToken(@NonNull MyChartWebViewFragment fragment) {

    }

    /**
     * Called when an http error is received.
     */
    public void onHttpError(@NonNull MyChartWebViewFragment fragment) {

    }

    /**
     * Called when there is an error with MyChartWebViewFragment
     */
    public void onMyChartError(@NonNull MyChartWebViewFragment fragment) {
        // The toast needs both a context and an activity. logoutAndClose at the end runs even when
        // either is null.
        Context context = fragment.getContext();
        Activity activity = fragment.getActivity();
        if (context != null && activity != null) {
            final String message;
            final int duration = Toast.LENGTH_SHORT;
            boolean showToast = false;

            // Every link in this chain is checked because both the organization name and the brand
            // name are read below. A null brand name still passes the check.
            boolean contextIsH2GCompatible = fragment.getOrganization() != null && fragment.getArgs() != null
                    && fragment.getArgs().getPatientContext() != null
                    && fragment.getArgs().getPatientContext().getOrganization() != null;
            if (fragment.isFromH2GDeepLink() && contextIsH2GCompatible) {
                showToast = true;

                String orgName = fragment.getOrganization().getOrganizationName();
                String brandedName = fragment.getArgs().getPatientContext().getOrganization().getMyChartBrandName();
                // A blank organization name picks the message variant that leaves the organization
                // out.
                if (!StringUtils.isNullOrWhiteSpace(orgName)) {
                    message = context.getString(R.string.wp_community_deeplink_error_message, brandedName, orgName);
                } else {
                    message = context.getString(R.string.wp_community_deeplink_error_message_no_org_name, brandedName);
                }
            } else {
                showToast = true;
                message = context.getString(R.string.wp_generic_servererror);
            }

            if (showToast) {
                // Posted through runOnUiThread so the Toast is built on the main thread, whatever
                // thread calls this method.
                activity.runOnUiThread(() -> {
                    Toast toast = Toast.makeText(context, message, duration);
                    toast.show();
                });
            }
        }
        fragment.logoutAndClose();
    }

    /**
     * Must be used when handling http error intercepts. if returns true, this object must call onError.
     */
    public boolean shouldOverrideHttpErrorWithStatusCode() {
        return false;
    }

    /**
     * Called when the web view needs to navigate to an Epic Http link
     * @param fragment The current fragment
     * @param deepLink The deep link navigated to by MyChartWebViewFragment
     */
    public void onEpicHttpRequest(@NonNull MyChartWebViewFragment fragment, @NonNull IDeepLink deepLink, @Nullable PEOrganizationInfo externalOrgInfo) {
        WebView webView = fragment.getWebView();
        // When WebViewCrasher matches the URL, nothing below runs: no close and no deep link.
        if (webView != null && WebViewCrasher.shouldCrashWebView(deepLink.getUrl())) {
            WebViewCrasher.crashWebView(webView);
            return;
        }

        // The close happens first. The deep link below still executes afterwards, if a deep link
        // manager is registered.
        if (deepLinkRequestsClose(deepLink)) {
            // Execute closing code first, before the deep link itself is executed.
            onWorkflowCompleteAndClose(fragment);
        }

        IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        // Without a registered deep link manager the link is dropped. Any close above has already
        // happened.
        if (deepLinkComponentAPI != null) {
            // The close request in moworkflow was already read from the original URL above. Only
            // the copy without it is executed.
            IDeepLink deepLinkWithoutMoworkflow = deepLink.copyWithNewUrl(WebUtil.removeQueryParamFromUrl(deepLink.getUrl(), "moworkflow"));
            // This is a substring test on the whole lowercased link. After onForcedLogout the link
            // is still executed.
            if (deepLinkWithoutMoworkflow.toString().toLowerCase().contains(DeepLinkFeatureIdentifier.LOGOUT.getFeatureString())) {
                onForcedLogout(fragment);
            }
            // SwitchPersonContext is added to the copy's launch options, not to the original link.
            deepLinkWithoutMoworkflow.getLaunchOptions().add(DeepLinkOption.SwitchPersonContext);
            deepLinkWithoutMoworkflow.setExternalOrgInfo(externalOrgInfo);
            deepLinkComponentAPI.execute(fragment.getContext(), deepLinkWithoutMoworkflow);
        }
    }

    /**
     * Return true if you wish to allow navigating to page with uri.
     * Also handles the workflow step of the uri.
     * @param fragment Current Fragment
     * @param uri new page Uri
     * @param isRequestTypeGETOrNull true if the request method is GET
     * @return true you wish to allow navigating to uri
     */
    public boolean shouldOverrideAllowedPageLoad(@NonNull MyChartWebViewFragment fragment, Uri uri, boolean isRequestTypeGETOrNull) {
        // The workflow step is acted on for every page load check, even though this default always
        // returns false.
        checkWorkflowStep(fragment, uri);
        return false;
    }

    /**
     * Return true if the subclass supports H2G launch contexts.
     */
    @Override
    public boolean supportsH2GLaunchContext() {
        return true;
    }

    /**
     * Allows for launching a share sheet using the given text
     * @param fragment The current fragment
     * @param shareText The text to be shared via the share sheet
     */
    public void launchShareSheet(@NonNull MyChartWebViewFragment fragment, String shareText) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        fragment.startActivity(Intent.createChooser(shareIntent, null));
    }

    /**
     * Called when a page load is started
     * @param fragment The current fragment
     * @param url the url being loaded
     */
    public void onPageStarted(@NonNull MyChartWebViewFragment fragment, String url) {
        showLoadingView(fragment);
    }

    /**
     * Called when a page load is finished
     * @param fragment The current fragment
     */
    public void onPageFinished(@NonNull MyChartWebViewFragment fragment) {
        fragment.resetButtonVisibility();
        // While a file download is in progress, the loading view stays up after the page finishes.
        if (!fragment._isDownloadingFile) {
            hideLoadingView(fragment);
        }
    }

    /**
     * Called when there is a web view state change
     * @param fragment The current fragment
     * @param url The url of the web view
     */
    public void onWebViewStateChanged(@NonNull MyChartWebViewFragment fragment, @Nullable String url) {

    }

    /**
     * Called when back navigation is started.
     * @param fragment The current fragment
     */
    public void onBackNavigationStarted(@NonNull MyChartWebViewFragment fragment) {}

    /**
     * Called right before the webview is finished, providing a chance to last minute WebView interactions.
     * @param fragment The current fragment
     * @param onAsyncActionCompleteListener The listener to be called when the process is complete
     */
    public void onWebViewWillClose(@NonNull MyChartWebViewFragment fragment, @NonNull MyChartWebViewFragment.OnAsyncActionCompleteListener<Void> onAsyncActionCompleteListener) {
        // If not implemented, we don't need to block anything in the subclass.
        onAsyncActionCompleteListener.onActionComplete(null);
    }

    //region Events
    protected void onWorkflowComplete(@NonNull MyChartWebViewFragment fragment) {
    }
    /**
     * By default, completing and closing logs out and closes the fragment.
     */
    protected void onWorkflowCompleteAndClose(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();
    }

    /**
     * Used to determine overriding behavior if the launch will initiate external to the current app
     */
    public boolean allowLaunchOutsideApp() {
        return true;
    }
    //endregion

    //region UI
    protected void showLoadingView(@NonNull MyChartWebViewFragment fragment) {
        fragment.showLoadingView();
    }
    protected void hideLoadingView(@NonNull MyChartWebViewFragment fragment) {
        fragment.hideLoadingView();
    }

    /**
     * Return true if popups may interrupt the web view
     */
    public boolean allowPopupInterruption() {
        return true;
    }

    /**
     * Allows setting the value of the search bar input
     * @param searchValue The value to place in the search bar
     */
    public void setSearchBarInputValue(String searchValue) {
        return;
    }

    /**
     * Called if the search bar is visible to focus on the input
     */
    public void focusSearchBarInput() {
        return;
    };
    //endregion

    //region transitions and animation

    /**
     * Return true to disable layout transitions
     */
    public boolean shouldDisableLayoutTransitions() {
        return false;
    }
    // endregion

    //region Deciding behavior based on url

    /**
     * Return true to allow navigating to the given url
     */
    public boolean shouldAllowNavigation(@NonNull Uri url) {
        return false;
    }

    /**
     * Called when the Epic PX mobile integration is ready
     */
    public void onEpicPxMobileIntegrationReady() {

    }

    /**
     * The order is: close the fragment, then the app-level logout (only with a context), then
     * finish the activity with result 10001.
     */
    public void onForcedLogout(@NonNull MyChartWebViewFragment fragment) {
        fragment.logoutAndClose();

        IApplicationComponentAPI applicationComponentAPI =
                ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (applicationComponentAPI != null && fragment.getContext() != null) {
            applicationComponentAPI.logout(fragment.getContext());
        }
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.setResult(10001);
            activity.finish();
        }
    }
    //endregion

    /**
     * Return true if the deep link jumps to MyChart Central or its moworkflow query parameter is completeandclose.
     */
    protected boolean deepLinkRequestsClose(IDeepLink deepLink) {
        // Either test alone requests a close. Both ignore case.
        String queryParam = Uri.parse(deepLink.getUrl()).getQueryParameter("moworkflow");
        boolean requestsCloseViaJumpToMyChartCentral = deepLink.getUrl().toLowerCase().contains(DeepLinkFeatureIdentifier.JUMP_TO_MYCHART_CENTRAL.getFeatureString());
        return requestsCloseViaJumpToMyChartCentral || "completeandclose".equalsIgnoreCase(queryParam);
    }

    /**
     * Returns true if the MyChartWebViewFragment should observe the pending archive refresh broadcast.
     */
    public boolean shouldObserveRefreshBroadcast() {
        return true;
    }

    /**
     * Returns true if onboarding should be suppressed
     */
    public boolean shouldSuppressOnboarding() {
        return false;
    }

    public enum MyChartWebWorkflowStep {
        NONE(""),
        COMPLETE("complete"),
        COMPLETE_AND_CLOSE("completeandclose")
        ;

        private final String _rawValue;

        MyChartWebWorkflowStep(String rawValue) {
            _rawValue = rawValue;
        }

        /**
         * A null or opaque Uri gives NONE. A missing parameter is null, which matches nothing, so
         * it also gives NONE, as does any unknown value.
         */
        public static MyChartWebWorkflowStep fromUrl(@Nullable Uri url) {
            if (url == null || url.isOpaque()) {
                return NONE;
            }

            String val = url.getQueryParameter("moworkflow");
            for (MyChartWebWorkflowStep wfStep : MyChartWebWorkflowStep.values()) {
                if (wfStep._rawValue.equalsIgnoreCase(val)) {
                    return wfStep;
                }
            }
            return NONE;
        }
    }

    /**
     * A COMPLETE_AND_CLOSE step ends in logoutAndClose unless onWorkflowCompleteAndClose is
     * overridden.
     */
    private void checkWorkflowStep(@NonNull MyChartWebViewFragment fragment, Uri url) {
        MyChartWebWorkflowStep workflowStep = MyChartWebWorkflowStep.fromUrl(url);
        switch (workflowStep) {
            case COMPLETE:
                onWorkflowComplete(fragment);
                break;
            case COMPLETE_AND_CLOSE:
                onWorkflowCompleteAndClose(fragment);
                break;
            case NONE:
                break;
            default:
                break;
        }
    }
}
