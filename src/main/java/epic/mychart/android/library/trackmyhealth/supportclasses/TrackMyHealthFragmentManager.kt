/*
 * Customizes web view handling for Track My Health pages. It subscribes to two broadcasts and
 * reloads the page depending on the current URL path. Health Connect onboarding deep links go to
 * DeepLinkManager instead of the base handling. When HEALTH_LINKS is enabled, a
 * TrackMyHealthWebViewFragment is notified each time a page starts. buildParameters supplies the
 * device platform and Health Connect availability as string parameters.
 */
package epic.mychart.android.library.trackmyhealth.supportclasses

import android.content.Context

import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter

import epic.mychart.android.library.externalaccounts.healthconnect.HealthConnectUtils
import epic.mychart.android.library.externalaccounts.shared.healthlinks.HealthLinksFragment
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartDeepLink
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.trackmyhealth.fragments.TrackMyHealthWebViewFragment

class TrackMyHealthFragmentManager : MyChartWebViewFragmentManager() {
    /**
     * onBroadcastReceived compares against these exact strings, so a change here must be matched
     * there; otherwise the broadcast arrives but matches no branch.
     */
    override fun getBroadcastActionsToReceive(): List<String?> =
        listOf(
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED",
            "BACKGROUND_SYNC_SUCCEEDED"
        )

    override fun onEpicHttpRequest(
        webViewFragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        organizationInfo: PEOrganizationInfo?
    ) {
        // A fragment with no context drops the request entirely, and it is not passed to super
        // either.
        val context = webViewFragment.context ?: return

        // The safe cast gives null for any other deep link type, so the comparison fails and those
        // links go to super.
        if ((deepLink as? MyChartDeepLink)?.getFeatureType() == BaseFeatureType.HEALTH_CONNECT_ONBOARDING) {
            // The unchecked cast cannot fail because the condition above already proved the type.
            DeepLinkManager.handleDeepLink(
                context,
                deepLink as MyChartDeepLink,
                HealthLinksFragment.REQUEST_CODE_HEALTH_CONNECT_ONBOARDING,
                webViewFragment
            )
            // Returning here keeps super from handling the same onboarding link a second time.
            return
        }
        super.onEpicHttpRequest(webViewFragment, deepLink, organizationInfo)
    }

    override fun onBroadcastReceived(
        webViewFragment: MyChartWebViewFragment,
        broadcastAction: String?
    ) {
        // With no URL or no path, neither broadcast triggers a reload.
        val currentPath = webViewFragment.currentUrl?.path ?: return
        // Both checks are case-insensitive substring matches, so
        // "/App/Track-My-Health/connection-details/5" also triggers a reload on foregrounding.
        if (broadcastAction == "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED") {
            if (currentPath.contains("app/track-my-health/connection-details", ignoreCase = true)) {
                webViewFragment.reload()
            }
        } else if (broadcastAction == "BACKGROUND_SYNC_SUCCEEDED") {
            //Don't reload while on the add readings page.
            if (!currentPath.contains("app/track-my-health/add-readings", ignoreCase = true)) {
                // After a background sync, every page reloads except one whose path contains the
                // add-readings segment.
                webViewFragment.reload()
            }
        }
    }
    override fun onPageStarted(fragment: MyChartWebViewFragment, url: String) {
        // Base handling runs first, before the Track My Health hook.
        super.onPageStarted(fragment, url)
        if (BaseFeatureType.HEALTH_LINKS.isFeatureEnabled) {
            // The when gives the fragment only if it is a TrackMyHealthWebViewFragment, and null
            // otherwise, so the safe call skips other fragment types.
            when (fragment) {
                is TrackMyHealthWebViewFragment -> fragment
                else -> null
            }?.handlePageStarted()
        }
    }

    companion object {
        @JvmStatic
        fun buildParameters(context: Context): List<Parameter?> {
            val healthConnectUtils = HealthConnectUtils.Companion
            // Both values are sent as strings: the platform's value through toString, and
            // availability as "true" or "false".
            return mutableListOf(
                Parameter(
                    "devicePlatform",
                    healthConnectUtils.getDevicePlatform(context).value.toString()
                ),
                Parameter(
                    "healthConnectAvailable",
                    healthConnectUtils.isHealthConnectAvailable(context).toString()
                )
            )
        }
    }
}
