package com.brivitra.patientengagement.testresults

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAccessResult
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * Test results, registered as the test results component: the portal's results page of a
 * hospital stay (MyChartNow and the workflow step widget open it), and the names of the query
 * parameters a deep link to one result carries.
 */
class TestResultsComponentAPI : ITestResultsComponentAPI {
    /** The encounter's results page, with its tutorial; null without an encounter. */
    override fun getInpatientTestResultsFragment(encounterContext: EncounterContext, activityTitle: String, showHeader: Boolean): Fragment? =
        encounterContext.encounter?.let { encounter ->
            MyChartWebViewFragment.newInstance(
                MyChartWebArgs(encounterContext, encounterContext, encounterContext, "testresults",
                    mutableListOf(Parameter("csn", encounter.identifier))),
                TestResultsWebViewFragmentManager.newInstance(encounterContext),
                activityTitle,
                MyChartWebViewFragment.ButtonStyle.CLOSE,
            )
        }

    override fun hasAccessForInpatientTestResults(encounterContext: EncounterContext): ComponentAccessResult = when {
        hasAccessForOutpatientTestResults(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED -> ComponentAccessResult.NOT_AUTHENTICATED
        encounterContext.encounter == null -> ComponentAccessResult.MISSING_SECURITY
        else -> ComponentAccessResult.ACCESS_ALLOWED
    }

    override fun hasAccessForOutpatientTestResults(patientContext: PatientContext): ComponentAccessResult =
        if (patientContext.patient == null || patientContext.organization == null) ComponentAccessResult.NOT_AUTHENTICATED
        else ComponentAccessResult.ACCESS_ALLOWED

    override fun getMOTestResultModeQSP(): String = "isMOTestResult"

    override fun getMOTestResultEOrderIDQSP(): String = "eorderid"

    override fun getMOTestResultOrgIdQSP(): String = "eorgid"
}
