/*
 * Builds the E-Checkin web screen and then steers its page loads. The companion factory creates an
 * intent hosting the "Echeckin" web page with a new instance of this manager attached, so the
 * overrides below apply to that screen. E-Visit pages and E-Checkin confirmation visit-details
 * pages are never shown in the web view: each becomes a deep link carrying the page's csn as
 * "ecsn", plus "h2g_org_id" for external organizations, after which the fragment logs out and
 * closes. On close, the appointment arrival state is cleared and broadcast, and web views are
 * reloaded.
 */
package epic.mychart.android.library.appointments

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.mychartweb.WebViewUtil
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.general.CustomStrings
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.general.MyChartSession
import epic.mychart.android.library.location.AppointmentLocationManager
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import com.brivitra.patientengagement.core.utilities.StringUtils
import java.util.HashMap
import java.util.Locale

// This manager class helps with the Web View flow for E-Checkin.
// E-Visit and E-Checkin confirmation pages are handed off to deep links instead.
class FutureAppointmentWebViewManager : MyChartWebViewFragmentManager() {

    override fun onWebViewWillClose(fragment: MyChartWebViewFragment, asyncListener: MyChartWebViewFragment.OnAsyncActionCompleteListener<Void>) {
        // The reset, broadcast and reload happen only while the fragment still has a context;
        // otherwise they are skipped.
        fragment.context?.let {
            // Reset the appointment arrival state
            AppointmentLocationManager.setArrivalState(false)
            BroadcastManager.sendLocalBroadcast(it, "epic.mychart.android.library.broadcast.AppointmentLocationManager#ACTION_APPOINTMENT_ARRIVAL_STATUS_CHANGED")

            // Reload web views upon exiting the flow.
            WebViewUtil.reloadWebViews(it)
        }
        // Called in both cases, so the close continues with the same listener even when no context
        // was available.
        super.onWebViewWillClose(fragment, asyncListener)
    }

    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, uri: Uri?, hasPageLoaded: Boolean): Boolean {
        // This check runs before the confirmation check, so a URL matching both opens the
        // FUTURE_APPOINTMENT deep link.
        if (uri?.getQueryParameter("isEVisit") == "1") {
            val queryParameters = HashMap<String, String?>()
            // The deep link expects the csn under the key "ecsn"; a missing csn gives an empty
            // string.
            queryParameters["ecsn"] = uri?.getQueryParameter("csn") ?: ""

            val organizationInfo = fragment.organization
            // Same rule as in buildEcheckinParams: the organization ID is sent only for an
            // external organization whose ID is not null or empty.
            if (organizationInfo != null && organizationInfo.isExternal && !StringUtils.isNullOrEmpty(organizationInfo.organizationID)) {
                queryParameters["h2g_org_id"] = organizationInfo.organizationID
            }
            DeepLinkManager.launchDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.FUTURE_APPOINTMENT, queryParameters))
            fragment.logoutAndClose()
            // Returning true after logoutAndClose reports the load as handled by this manager.
            return true
        }

        // Redirect the E-Checkin confirmation visit details page to the additional steps deep link
        val uriString = uri.toString().lowercase(Locale.ROOT)
        // A null uri becomes the string "null", so it fails both checks and falls through to the
        // base class. "visitdetails" may match anywhere in the lowercased URL, but the query
        // parameter check is case-sensitive.
        if (uriString.contains("visitdetails") && uri?.getQueryParameter("eCheckInConfirm") == "1") {

            val queryParameters = HashMap<String, String?>()
            queryParameters["ecsn"] = uri?.getQueryParameter("csn") ?: ""

            val organizationInfo = fragment.organization
            if (organizationInfo != null && organizationInfo.isExternal && !StringUtils.isNullOrEmpty(organizationInfo.organizationID)) {
                queryParameters["h2g_org_id"] = organizationInfo.organizationID
            }
            DeepLinkManager.launchDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN_ADDITIONAL_STEPS, queryParameters))
            fragment.logoutAndClose()
            return true
        }
        // Every page load that is neither E-Visit nor an E-Checkin confirmation gets the base
        // manager's decision.
        return super.shouldOverrideAllowedPageLoad(fragment, uri, hasPageLoaded)
    }

    companion object {
        /**
         * Creates an intent to the E-checkin web screen.
         */
        @JvmStatic
        fun createEcheckinIntent(context: Context, parameters: List<Parameter>?, isEVisit: Boolean, isShowCsn: Boolean, organization: OrganizationInfo?): Intent {
            // Uses the current session's organization, user and patient.
            val userContext = ContextProvider.get().getContext(
                    ContextProvider.get().context!!.organization!!,
                    ContextProvider.get().context!!.users!![0]
            )
            // The patient context comes from the current server, user and patient, while the user
            // context uses the provider's organization and first user; the !! calls throw if
            // either is missing.
            val patientContext = ContextProvider.get().getContext(
                    WebServer.currentServer,
                    MyChartSession.getCurrentUser(),
                    MyChartSession.getCurrentPatient()
            )

            // Bundle up organization info
            val peOrgInfo = if (organization != null)
                PEOrganizationInfo(organization.organizationID, organization.organizationName, organization.imageURL, organization.linkStatus, organization.isExternal)
            else
                PEOrganizationInfo()

            // The parameters list may be null and is passed on unchanged.
            val webViewArguments = MyChartWebArgs(userContext!!, patientContext, "Echeckin", parameters, peOrgInfo)
            val theFragment = MyChartWebViewFragment.newInstance(
                    webViewArguments,
                    FutureAppointmentWebViewManager(),
                    getEcheckinTitle(context, isEVisit, isShowCsn),
                    MyChartWebViewFragment.ButtonStyle.CLOSE,
                    true
            )
            return ComponentActivity.makeIntent(context, theFragment)
        }

        /**
         * Creates the hashmap for query parameters needed to create the E-checkin deep link URI.
         */
        @JvmStatic
        fun buildEcheckinParams(csn: String, isCSNEncrypted: Boolean, organization: OrganizationInfo?, isEvisit: Boolean, isInpatient: Boolean): HashMap<String, String?> {
            // The keys csn and isCsnEncrypted are always present, and csn is stored even when
            // empty. isEVisit and isInpatient are added only when true. For example, ("abc",
            // false, null, true, false) yields {csn=abc, isCsnEncrypted=0, isEVisit=1}.
            val queryParameters = HashMap<String, String?>()
            queryParameters["csn"] = csn
            if (isCSNEncrypted) {
                queryParameters["isCsnEncrypted"] = "1"
            } else {
                queryParameters["isCsnEncrypted"] = "0"
            }

            if (isEvisit) {
                queryParameters["isEVisit"] = "1"
            }

            if (isInpatient) {
                queryParameters["isInpatient"] = "1"
            }

            if (organization != null && organization.isExternal && !StringUtils.isNullOrEmpty(organization.organizationID)) {
                queryParameters["h2g_org_id"] = organization.organizationID
            }
            return queryParameters
        }

        /**
         * The E-Visit title takes priority over isShowCsn, and isShowCsn selects the inpatient
         * title. Each !! throws if the custom string lookup returns null.
         */
        private fun getEcheckinTitle(context: Context, isEVisit: Boolean, isShowCsn: Boolean): String {
            return if (isEVisit) {
                CustomStrings.getString(context, CustomStrings.StringType.EVISIT_TITLE)!!
            } else if (isShowCsn) {
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN_FOR_INPATIENT)!!
            } else {
                CustomStrings.getString(context, CustomStrings.StringType.ECHECKIN)!!
            }
        }
    }
}
