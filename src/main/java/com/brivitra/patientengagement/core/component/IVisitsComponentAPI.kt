package com.brivitra.patientengagement.core.component

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * An [IComponentAPI] for visits: after-visit summaries, visit notes and past visit details.
 */
interface IVisitsComponentAPI : IComponentAPI {
    fun getAvsPdfFragment(patientContext: PatientContext?, dcsID: String, orgID: String?): Fragment?

    fun getBedsideAfterVisitSummaryFragment(encounterContext: EncounterContext, showHeader: Boolean, activityTitle: String?): Fragment?

    fun getBedsideVisitNotesFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment?

    fun getMOPastVisitDetailsBundle(patientContext: PatientContext, context: Context, activityTitle: String?, encodedParameters: MutableList<Parameter>): Bundle

    fun getMOPastVisitDetailsFragment(patientContext: PatientContext, activityTitle: String?): Fragment

    /**
     * @return the name of the query parameter that marks a visit of another organization
     */
    fun getMOPastVisitDetailsIsExternalQSP(): String

    /**
     * @return the name of the query parameter that selects the page's mode
     */
    fun getMOPastVisitDetailsModeQSP(): String

    /**
     * @return the name of the query parameter that carries the visit's organization
     */
    fun getMOPastVisitDetailsOrgIdQSP(): String

    fun hasAccessForAfterVisitSummary(encounterContext: EncounterContext): ComponentAccessResult

    fun hasAccessForBedsideVisitNotes(encounterContext: EncounterContext): ComponentAccessResult

    /**
     * @return true if the deep link opens a visit of another organization
     */
    fun isExternalVisit(deepLinkUrl: String?): Boolean

    fun shouldUseMOPastVisitDetails(patientContext: PatientContext?, deepLinkUrl: String?): Boolean
}
