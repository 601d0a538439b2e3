/*
 * Shows the after-visit summary in a MyChart web view and attaches the current encounter to it.
 * newInstance puts the encounter context into the argument bundle, and onCreateView reads it back
 * into a field. The field must be set before onEpicHttpRequest adds the encounter identifier to
 * PDF links and before onPageFinished clears the MyChart Now badge for that encounter.
 */
package com.brivitra.patientengagement.visits

import android.os.Bundle

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext

class AvsWebViewManager: MyChartWebViewFragmentManager() {

    companion object {
        /**
         * The bundle key must match the one read in onCreateView, and a null context is stored as
         * it is.
         */
        fun newInstance(context: EncounterContext?): AvsWebViewManager {
            val args = Bundle().apply {
                putParcelable("KEY_ENCOUNTER_CONTEXT", context)
            }
            return AvsWebViewManager().also {
                it.setArgs(args)
            }
        }
    }

    private var encounterContext: EncounterContext? = null
    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        // Later callbacks rely on this field, which stays null until this runs.
        encounterContext = args.getParcelable("KEY_ENCOUNTER_CONTEXT")
    }
    override fun onEpicHttpRequest(
        fragment: MyChartWebViewFragment,
        deepLink: IDeepLink,
        info: PEOrganizationInfo?
    ) {
        // This is a case-insensitive substring match. Matching links get nowEncounterCSN added to
        // the end of the URL, and all other deep links pass through unchanged.
        if (deepLink.url.contains("epichttp://avs-pdf", ignoreCase = true)) {
            super.onEpicHttpRequest(fragment, deepLink.copyWithNewUrl(deepLink.url + "&nowEncounterCSN=${encounterContext?.encounter?.identifier}"), info)
            return
        }
        super.onEpicHttpRequest(fragment, deepLink, info)
    }
    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        // clear MyChart Now badge
        encounterContext?.let {
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java)
                ?.invalidateFeatureBadge(fragment.context, it, "WB_AVS")
        }
    }
}
