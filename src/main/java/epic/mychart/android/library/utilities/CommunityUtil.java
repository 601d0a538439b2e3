package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.authentication.login.models.EpicServicesAvailable2019;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI.CommunityUpdateContext;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import epic.mychart.android.library.alerts.AlertCache;
import epic.mychart.android.library.community.CommunityBroadcaster;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.Locale;

/**
 * Helpers for the other organizations linked to the user's record (community).
 */
public final class CommunityUtil {

    private static final String LINKED_ORGANIZATION_KEY = "epic.mychart.android.library.utilities.CommunityUtil#linked_organization";

    /**
     * Set while the user is on the page that refreshes the linked organizations' data.
     */
    private static boolean refreshPending;

    private CommunityUtil() {
    }

    /**
     * The home alerts depend on the user's linked organizations: they are loaded again.
     */
    public static void updateCommunityStatus(Context context) {
        AlertCache.getInstance().invalidateFeed(context);
    }

    /**
     * Tells the open screens that the linked organizations changed, so they load their data again.
     */
    public static void forceCommunityUpdate(Context context) {
        CommunityBroadcaster.init(context);
        CommunityBroadcaster.getInstance().notifyOrganizationChanged("-1");
    }

    /**
     * Whether the organization links other organizations' records to the user's (community).
     */
    public static boolean isCommunityEnabled(@Nullable OrganizationContext context) {
        return context != null && context.getOrganization() != null
                && context.getOrganization().isFeatureAvailable(SupportedFeature.HAPPY_TOGETHER);
    }

    /**
     * Whether the address is one of the linked organizations' (community) pages.
     */
    public static boolean isCommunityUrl(String url) {
        return url != null && url.toLowerCase(Locale.US).contains("/community/");
    }

    /**
     * Whether a web page may go on to the address: the linked organizations' pages on the
     * organization's own server may.
     */
    public static boolean isAllowedUrl(String url) {
        WebServer server = WebServer.currentServer;
        String host = url != null ? Uri.parse(url).getHost() : null;
        return isCommunityUrl(url) && server != null && host != null
                && host.equalsIgnoreCase(Uri.parse(server.getUrl()).getHost());
    }

    public static boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * The refresh the user asked for is done: the screens showing the data refresh it.
     */
    public static void finishPendingRefresh(Context context) {
        refreshPending = false;
        CommunityBroadcaster.sendRefresh(context);
    }

    public static void cancelPendingRefresh(Context context) {
        refreshPending = false;
    }

    /**
     * The key a linked organization is stored under: where the user linked it from, the account
     * and the organization.
     */
    public static String buildUpdateContext(DeepLinkFeatureIdentifier featureIdentifier, String accountId, String orgId) {
        return featureIdentifier + "^" + accountId + "^" + orgId;
    }

    /**
     * Stores which organization was linked (or unlinked) from the context.
     */
    public static void saveLinkedOrganization(Context context, Boolean linked, String organizationId, String updateContext) {
        PreferenceStore.putString(LINKED_ORGANIZATION_KEY + updateContext, Boolean.TRUE.equals(linked) ? organizationId : null);
    }

    /**
     * The page that refreshes the linked organizations' data, returning to the context; the refresh
     * is pending until it closes.
     */
    /** The page to manage and refresh the linked organizations ({@link #getRefreshViewIntent}). */
    public static Intent getManageCommunityIntent(Context context, CommunityUpdateContext updateContext) {
        return getRefreshViewIntent(context, updateContext);
    }

    public static Intent getRefreshViewIntent(Context context, CommunityUpdateContext updateContext) {
        refreshPending = true;
        return WebCommunityUpdateMyAccountsActivity.createIntent(context, updateContext);
    }

    /**
     * Whether the server loads the linked organizations' data in the background, so its progress
     * is asked for.
     */
    /**
     * Whether the linked organizations' data is due for a refresh: the server loads it in the
     * background and no refresh is already pending.
     */
    public static boolean shouldRequestCommunityRefresh() {
        return shouldFetchRefreshInfo() && !refreshPending;
    }

    public static boolean shouldFetchRefreshInfo() {
        return MyChartSession.isServiceAvailable(EpicServicesAvailable2019.H2GPP_ASYN_LOADING);
    }

    /**
     * Shows the organization's logo, round, in the view; the default logo when it has none or it
     * can't be loaded.
     */
    /** The name some callers give {@link #loadOrganizationLogo}. */
    public static void setOrganizationLogo(Context context, OrganizationInfo organization, ImageView view) {
        loadOrganizationLogo(context, organization, view);
    }

    public static void loadOrganizationLogo(Context context, OrganizationInfo organization, ImageView view) {
        final String url = organization.getLogoUrl();
        ICacheableImageDataSource logo = () -> url;
        ImageLoader.displayOrganizationLogo(context, logo, view);
    }
}
