/*
 * Manages a MyChart web view that runs the eVisit workflow. It watches page loads to detect
 * submission or a handoff to a native screen. On a handoff it opens the matching app deep link,
 * then logs out and closes the web view. Before the view closes, it runs the workflow's
 * before-unload script. createIntent assembles the fragment arguments from the current provider
 * context and session so that an activity can host this manager.
 */
package epic.mychart.android.library.evisit

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.ContextProvider

import epic.mychart.android.library.R
import epic.mychart.android.library.appointments.FutureAppointmentWebViewManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.springboard.BaseFeatureType
import epic.mychart.android.library.utilities.StringUtil

class EVisitWebViewManager : MyChartWebViewFragmentManager() {

    /**
     * Closing is deferred until the script finishes. The super call runs inside the script's
     * completion block, so the page can react before it is torn down.
     */
    override fun onWebViewWillClose(
        fragment: MyChartWebViewFragment,
        completionListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>
    ) {
        fragment.runJavascript("$\$WP.EVisit.EVisitWorkflowController.triggerBeforeUnload()") {
            super.onWebViewWillClose(fragment, completionListener)
        }
    }

    /**
     * Returning true stops the load and ends the session. Every handled case calls logoutAndClose
     * first. Any other URL is left to the base manager.
     */
    override fun shouldOverrideAllowedPageLoad(
        fragment: MyChartWebViewFragment,
        url: Uri?,
        shouldOverride: Boolean
    ): Boolean {
        // Check if the URL contains a status query parameter indicating the eVisit was submitted
        if (url?.getQueryParameter("status").equals("finished")) {
            Toast.makeText(fragment.context, R.string.wp_appointment_evisit_submitted, Toast.LENGTH_SHORT).show()
            fragment.logoutAndClose()
            return true
        }

        // Check if the eVisit URL contains keyword to redirect to
        val lowercaseUrl = url?.toString()?.lowercase()
        // Matching is case-insensitive and checks substrings anywhere in the URL. The when block
        // tests echeckin first, then visitslist, then visitdetails, so a URL containing several
        // keywords follows the first match.
        val isEcheckin = lowercaseUrl?.contains("echeckin") ?: false
        val isVisitsList = lowercaseUrl?.contains("visitslist") ?: false
        val isVisitDetails = lowercaseUrl?.contains("visitdetails") ?: false
        // A missing csn becomes an empty string, which sends visitdetails to its toast branch.
        val ecsn = url?.getQueryParameter("csn") ?: ""

        when {
            isEcheckin -> {
                // Build echeckin parameters and close webview
                val params = FutureAppointmentWebViewManager.buildEcheckinParams(ecsn, true, null, true, false)
                // The csn is passed to the shared eCheck-in parameter builder, and the result
                // opens the eCheck-in feature through an epichttp link.
                DeepLinkManager.openDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, params))
                fragment.logoutAndClose()
                return true
            }
            isVisitsList -> {
                DeepLinkManager.openDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.VISITS, null))
                fragment.logoutAndClose()
                return true
            }
            isVisitDetails -> {
                // For example, ".../VisitDetails?csn=123" lowercases to contain "visitdetails", so
                // it opens the future-appointment feature with ecsn=123.
                if (!StringUtil.isNullOrEmpty(ecsn)) {
                    // The key sent on is "ecsn", even though the query parameter it comes from is
                    // "csn".
                    val params = hashMapOf("ecsn" to ecsn)
                    DeepLinkManager.openDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLinkUrl("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, params))
                } else {
                    // Show toast when visitdetails ecsn is empty
                    Toast.makeText(
                        fragment.context,
                        fragment.context?.getString(R.string.wp_cross_deployment_evisit_toast, CustomStrings.getCustomString(fragment.requireContext(), CustomStrings.StringType.EVISIT_TITLE)),
                        Toast.LENGTH_LONG
                    ).show()
                }
                // The web view closes whether or not the details link could be opened.
                fragment.logoutAndClose()
                return true
            }
        }

        return super.shouldOverrideAllowedPageLoad(fragment, url, shouldOverride)
    }

    /**
     * Building the intent requires a current provider context with an organization and at least
     * one user. The non-null assertions throw otherwise. The first context pairs that organization
     * with its first user. The second is built from the current web server and the session's user
     * and patient.
     */
    companion object {
        /**
         * Creates the [Intent] that shows the eVisit workflow in a [MyChartWebViewFragment]
         *
         * @param context The context that will be used to create the [Intent]
         * @return The [Intent] which can be used to start the eVisit web view
         */
        @JvmStatic
        fun createIntent(context: Context): Intent =
            ComponentActivity.makeIntent(
                context,
                MyChartWebViewFragment.newInstance(
                    MyChartWebArgs(
                        ContextProvider.get().getContext(
                            ContextProvider.get().getContext()!!.organization!!,
                            ContextProvider.get().getContext()!!.users!![0]
                        )!!,
                        ContextProvider.get().getContext(
                            WebServer.currentServer,
                            MyChartSession.getCurrentUser(),
                            MyChartSession.getCurrentPatient()
                        ),
                        "evisit",
                        null,
                        PEOrganizationInfo()
                    ),
                    EVisitWebViewManager(),
                    BaseFeatureType.EVISIT.getName(context),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
                )
            )
    }
}
