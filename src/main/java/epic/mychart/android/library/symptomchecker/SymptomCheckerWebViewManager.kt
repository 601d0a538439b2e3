/*
 * Checks each page load in the symptom checker web view and turns some URLs into in-app deep
 * links, returning true for those. When it was built with the tree flag, it also logs out and
 * closes on certain exit pages. The flag is stored in args by the constructor and read back on
 * every load check. The checks run in a fixed order: providerbio first, then visits list, visit
 * details, e-checkin with only a csn, and message details. After those come the tree exit pages,
 * and anything else goes to the superclass.
 */
package epic.mychart.android.library.symptomchecker

import android.net.Uri
import android.os.Bundle
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.appointments.FutureAppointmentWebViewManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.utilities.StringUtil
import epic.mychart.android.library.utilities.UriParamAppender
import java.util.Locale

class SymptomCheckerWebViewManager : MyChartWebViewFragmentManager {
    constructor() : super()

    /**
     * The value is read back in shouldOverrideAllowedPageLoad, where getBoolean yields false if
     * the key is absent.
     */
    constructor(launchedWithTree: Boolean) : this() {
        Bundle().apply {
            putBoolean(KEY_MY_BUNDLE_LAUNCHED_WITH_TREE, launchedWithTree)
        }.also {
            args = it
        }
    }

    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        completionHandler: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>
    ) {
        // The superclass close handling runs only inside the script callback, so completionHandler
        // is not reached until the script call returns.
        fragment.runJavascript("\$\$WPSelfTriageUtil.OnMobileClose()") {
            super.onWebViewWillClose(fragment, completionHandler)
        }
    }

    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        url: Uri?,
        isAllowed: Boolean
    ): Boolean {
        val bundle: Bundle = args
        val launchedWithTree = bundle.getBoolean(KEY_MY_BUNDLE_LAUNCHED_WITH_TREE)

        // Lowercasing makes the contains checks case-insensitive, and a null url gives "", so
        // every contains check is false.
        val urlString: String = url?.toString()?.lowercase(Locale.ROOT) ?: ""
        // When csn is absent, the visit-details deep link is sent with an ecsn of "".
        val csn: String = url?.getQueryParameter("csn") ?: ""
        // For example, "csn=12" splits to one item and counts as csn-only, while "csn=12&x=1"
        // splits to two items and does not.
        val queryParamsList = url?.query?.split("&")

        // Both the parameter name and the value must match exactly, so "True" does not count.
        val isProviderBio: Boolean = url?.getQueryParameter("providerbio") == "true"
        val isEcheckin: Boolean = urlString.contains("echeckin?")
        val isVisitsList: Boolean = urlString.contains("visitslist")
        val isVisitDetails: Boolean = urlString.contains("visitdetails")
        val isMessageDetails: Boolean = url?.getQueryParameter("mode") == "messages"
        // True when the query consists of nothing but a single csn parameter
        val isEcheckinLinkWithCsnOnly: Boolean =
            (queryParamsList?.size == 1 && queryParamsList.firstOrNull()?.startsWith("csn=") == true)

        // This check runs first, so a visitslist URL with providerbio=true is still opened through
        // OPEN_URL.
        if (isProviderBio) {
            val urlWithOriginalParamsAndProviderBio = UriParamAppender.appendQueryParameter(url, "providerbio", "true")
            DeepLinkManager.executeDeepLink(
                fragment.requireContext(), DeepLinkManager
                    .createDeepLinkUri(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.OPEN_URL, hashMapOf(
                            "url" to urlWithOriginalParamsAndProviderBio.toString(),
                            "mode" to "mychart"
                        )
                    )
            )
            // Returning true reports that this manager handled the load, so the superclass
            // decision is skipped.
            return true
        } else {
            // Visits list is tested before visit details, so a URL containing both strings goes to
            // VISITS.
            if (isVisitsList) {
                DeepLinkManager.executeDeepLink(
                    fragment.requireContext(), DeepLinkManager
                        .createDeepLinkUri("epichttp://", DeepLinkFeatureIdentifier.VISITS, null)
                )
                return true
            } else if (isVisitDetails) {
                DeepLinkManager.executeDeepLink(
                    fragment.requireContext(), DeepLinkManager
                        .createDeepLinkUri(
                            "epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT,
                            hashMapOf("ecsn" to csn)
                        )
                )
                return true
            } else if (isEcheckin && isEcheckinLinkWithCsnOnly) {
                DeepLinkManager.executeDeepLink(
                    fragment.requireContext(), DeepLinkManager.createDeepLinkUri(
                        "epichttp://",
                        DeepLinkFeatureIdentifier.ECHECKIN,
                        FutureAppointmentWebViewManager.buildEcheckinParams(
                            csn,
                            true,
                            null,
                            true,
                            false
                        )
                    )
                )
                return true
            } else if (isMessageDetails) {
                // A missing emid is sent as "".
                val emId = url?.getQueryParameter("emid") ?: ""
                DeepLinkManager.executeDeepLink(
                    fragment.requireContext(), DeepLinkManager
                        .createDeepLinkUri(
                            "epichttp://",
                            DeepLinkFeatureIdentifier.MESSAGE_DETAILS,
                            hashMapOf("emid" to emId)
                        )
                )
                return true
            }
        }

        val path: String? = url?.lastPathSegment
        // Without the tree flag, these exit pages are not intercepted and go to the superclass
        // check.
        if (launchedWithTree) {
            if (path?.lowercase(Locale.ROOT) == "symptomchecker") {
                fragment.logoutAndClose()
                return true
            } else if (path?.lowercase(Locale.ROOT) == "inside.asp" && StringUtil.isNullOrEmpty(url?.getQueryParameter("mode"))) {
                fragment.logoutAndClose()
                return true
            }
        }

        return super.shouldOverrideAllowedPageLoad(fragment, url, isAllowed)
    }

    companion object {
        private const val KEY_MY_BUNDLE_LAUNCHED_WITH_TREE = "launchedWithTree"
    }
}
