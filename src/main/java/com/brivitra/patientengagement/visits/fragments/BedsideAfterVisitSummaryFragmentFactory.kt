/*
 * Builds the bedside summary web screen for the encounter held in the context. It passes the
 * encounter's identifier as the csn parameter and adds a web view manager made from the same
 * context, with a close button and the given title. It returns null when the context has no
 * encounter.
 */
package com.brivitra.patientengagement.visits.fragments

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.visits.AvsWebViewManager

/**
 * The after-visit summary of a hospital stay: the portal's bedside summary page of the encounter,
 * whose PDF links carry the encounter.
 */
object BedsideAfterVisitSummaryFragmentFactory {
    /**
     * The same encounter context fills all three context slots of the web arguments, so the
     * patient, organization and encounter all come from one source.
     */
    @JvmStatic
    fun newInstance(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment? =
        encounterContext.encounter?.let { encounter ->
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(encounterContext, encounterContext, encounterContext, "bedsideavs",
                    mutableListOf(Parameter("csn", encounter.identifier))),
                AvsWebViewManager.newInstance(encounterContext), activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE,
            )
        }
}
