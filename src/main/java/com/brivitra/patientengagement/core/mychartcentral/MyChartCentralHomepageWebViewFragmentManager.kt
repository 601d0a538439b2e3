/*
 * Adapts the generic web view manager to the central homepage: it listens for four broadcasts,
 * routes MyChart and HTTP errors to the homepage fragment's error handling, and filters deep
 * links. Two flags carry state between calls: one blocks repeated unlinked-user launches until a
 * link-created broadcast clears it, and the other, set by an h2g_org_id home link, forces a logout
 * on the next app-foreground broadcast. Loading views are left to the fragment, and the remaining
 * overrides return fixed policy values.
 */
package com.brivitra.patientengagement.core.mychartcentral

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager

internal class MyChartCentralHomepageWebViewFragmentManager : MyChartWebViewFragmentManager() {
    companion object {
        /**
         * Calls the page's refresh function only if each object on the path exists, so a page
         * without it runs the script without error.
         */
        private const val JS_CHECK_IF_REFRESH_CENTRAL_HOMEPAGE_IS_IMPLEMENTED_AND_EXECUTE =
            "if(window.EpicPx && window.EpicPx.MobileIntegration && " +
                    "window.EpicPx.MobileIntegration.refreshCentralHomepage) { " +
                    "window.EpicPx.MobileIntegration.refreshCentralHomepage() }"
        private const val ACTION_HOME_PAGE_FEED_INVALIDATED =
            "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED"
        private const val ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE =
            "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#" +
                    "ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE"
        private const val ACTION_MYCC_H2G_LINK_CREATED =
            "com.brivitra.patientengagement.homepage.broadcast.HomePageComponentAPI#" +
                    "ACTION_MYCC_H2G_LINK_CREATED"
    }
    
    // Linking state tracked across deep links and broadcasts
    private var _handledUnlinkedUser = false
    private var _shouldLogoutOnResume = false

    override fun getBroadcastActionsToReceive(): List<String> {
        return listOf(
            ACTION_HOME_PAGE_FEED_INVALIDATED,
            ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE,
            ACTION_MYCC_H2G_LINK_CREATED,
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED")
    }

    override fun onBroadcastReceived(fragment: MyChartWebViewFragment, action: String?) {
        if(ACTION_HOME_PAGE_FEED_INVALIDATED == action) {
            // Returns without running anything if the fragment has no activity; otherwise the
            // script is run on the UI thread with an empty result callback.
            val activity = fragment.activity ?: return
            activity.runOnUiThread {
                fragment.runJavascript(JS_CHECK_IF_REFRESH_CENTRAL_HOMEPAGE_IS_IMPLEMENTED_AND_EXECUTE) {}
            }
        } else if(ACTION_SHOULD_FORCE_MYCC_MO_LOAD_FAILURE == action) {
            this.onMyChartError(fragment)
        } else if(ACTION_MYCC_H2G_LINK_CREATED == action) {
            // Reset our flag
            _handledUnlinkedUser = false
        } else if("com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED" == action) {
            // If our flag is true, log out
            if(_shouldLogoutOnResume) {
                // Cleared before logging out so one foreground broadcast triggers at most one
                // logout.
                _shouldLogoutOnResume = false
                super.onForcedLogout(fragment)
            }
        }
    }

    override fun onMyChartError(fragment: MyChartWebViewFragment) {
        // Errors reported for any other fragment type are ignored.
        if (fragment is MyChartCentralHomepageWebViewFragment) {
            fragment.onHomepageLoadingError()
        }
    }

    override fun onHttpError(fragment: MyChartWebViewFragment) {
        if (fragment is MyChartCentralHomepageWebViewFragment) {
            fragment.onHomepageLoadingError()
        }
    }

    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        forOrganization: PEOrganizationInfo?
    ) {
        // The unlinked-user launch is only handled once until a link is created
        val urlString = deepLink.url.lowercase()
        // Lowercasing makes both checks case-insensitive, so LaunchForUnlinked=1 matches too. The
        // first such link sets the flag and is forwarded; later ones return early until
        // ACTION_MYCC_H2G_LINK_CREATED resets it.
        if(urlString.contains("launchforunlinked=1")) {
            if(_handledUnlinkedUser) {
                return
            }

            _handledUnlinkedUser = true
        } else if(urlString.contains("epichttp://home?h2g_org_id=")) {
            // Flag that we need to log out when we resume
            _shouldLogoutOnResume = true
        }

        // Links that set the logout flag, and all other links, still reach the base handling here.
        super.onEpicHttpRequest(fragment, deepLink, forOrganization)
    }

    override fun allowLaunchOutsideApp(): Boolean {
        return false
    }
    /**
     * No-ops: the homepage fragment shows and hides its own overlay.
     */
    override fun hideLoadingView(fragment: MyChartWebViewFragment) {}

    override fun showLoadingView(fragment: MyChartWebViewFragment) {}

    override fun shouldObserveRefreshBroadcast(): Boolean {
        return false
    }

    override fun shouldOverrideHttpErrorWithStatusCode(): Boolean {
        return true
    }

    override fun shouldSuppressOnboarding(): Boolean {
        return true
    }

    override fun supportsH2GLaunchContext(): Boolean {
        return false
    }
}
