/*
 * Builds the checklist web page fragment for an encounter and reports whether a context is enough
 * to open it. Access needs a patient and an organization (otherwise NOT_AUTHENTICATED) and an
 * encounter (otherwise MISSING_SECURITY).
 */
package com.brivitra.patientengagement.checklist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext

/**
 * The checklist of a hospital stay, registered as the checklist component: the portal's
 * checklist page, with its tutorial the first time.
 */
class ChecklistComponentAPI : IChecklistComponentAPI {
    /**
     * Returns null when the encounter is null. Otherwise it opens the "checklist" page with the
     * encounter identifier as its csn parameter, and the encounter context fills all three context
     * arguments.
     */
    override fun getChecklistFragment(encounterContext: EncounterContext, activityTitle: String?,
                                      buttonStyle: MyChartWebViewFragment.ButtonStyle): Fragment? =
        encounterContext.encounter?.let { encounter ->
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(encounterContext, encounterContext, encounterContext, "checklist",
                    mutableListOf(Parameter("csn", encounter.identifier))),
                ChecklistTutorialManager.newInstance(encounterContext), activityTitle, buttonStyle,
            )
        }

    /**
     * The branches are tested in order. A null context, or one lacking both a patient and an
     * encounter, is reported as NOT_AUTHENTICATED, not MISSING_SECURITY.
     */
    override fun hasAccessForChecklist(encounterContext: EncounterContext?): ComponentAccessResult = when {
        encounterContext?.patient == null || encounterContext.organization == null -> ComponentAccessResult.NOT_AUTHENTICATED
        encounterContext.encounter == null -> ComponentAccessResult.MISSING_SECURITY
        else -> ComponentAccessResult.ACCESS_ALLOWED
    }
}
