/*
 * Answers the problem-list component requests: both fragment getters return the same
 * ProblemListFragment, built from the encounter and title. Access for an encounter's list first
 * requires an encounter, then applies the outpatient check for a patient and an organization.
 */
package com.brivitra.patientengagement.problemlist

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext
import com.brivitra.patientengagement.problemlist.fragments.ProblemListFragment

/**
 * The problem list of an encounter, as MyChartNow offers it.
 */
class ProblemListComponentAPI : IProblemListComponentAPI {
    override fun getEDProblemListFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment =
        ProblemListFragment.newInstance(encounterContext, activityTitle)

    override fun getProblemListParentFragment(encounterContext: EncounterContext?, activityTitle: String?): Fragment =
        ProblemListFragment.newInstance(encounterContext, activityTitle)

    override fun hasAccessForEncounterSpecificProblemList(encounterContext: EncounterContext?): ComponentAccessResult =
        if (encounterContext?.encounter == null) ComponentAccessResult.MISSING_SECURITY else hasAccessForOutpatientProblemList(encounterContext)

    override fun hasAccessForOutpatientProblemList(patientContext: PatientContext?): ComponentAccessResult =
        if (patientContext?.patient == null || patientContext.organization == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED
}
