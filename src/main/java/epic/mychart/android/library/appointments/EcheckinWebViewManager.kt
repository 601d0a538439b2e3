/*
 * Intercepts web view page loads whose URL path contains "echeckin" in any letter case, hands them
 * to the E-Checkin deep link and then logs out and closes the web view; every other load,
 * including a null uri, gets the base manager's decision.
 */
package epic.mychart.android.library.appointments

import android.net.Uri
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import epic.mychart.android.library.general.DeepLinkManager
import epic.mychart.android.library.sharedmodel.OrganizationInfo
import java.util.Locale

// This manager class is for the Web View flow for E-Checkin. E-Checkin pages are handed off to the E-Checkin deep link.
class EcheckinWebViewManager : MyChartWebViewFragmentManager() {

    override fun shouldOverrideAllowedPageLoad(fragment: MyChartWebViewFragment, uri: Uri?, hasPageLoaded: Boolean): Boolean {
        if (uri != null && uri.path?.lowercase(Locale.ROOT)?.contains("echeckin") == true) {

            // A page URL without a csn query parameter still launches the deep link, with an empty
            // csn.
            val csn = uri.getQueryParameter("csn") ?: ""

            val organizationInfo = OrganizationInfo(fragment.organization)
            // The csn is marked encrypted, with no E-Visit or inpatient flag, so the map holds
            // csn, isCsnEncrypted=1 and h2g_org_id only for an external organization.
            val eCheckinMap = FutureAppointmentWebViewManager.buildEcheckinParams(
                    csn,
                    true,
                    organizationInfo,
                    false,
                    false
            )
            DeepLinkManager.launchDeepLink(fragment.requireContext(), DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.ECHECKIN, eCheckinMap))
            fragment.logoutAndClose()
            return true
        }
        return super.shouldOverrideAllowedPageLoad(fragment, uri, hasPageLoaded)
    }

    companion object {
        
    }
}
