package com.brivitra.patientengagement.visits.fragments

import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import com.brivitra.patientengagement.core.session.PatientContext

/**
 * One after-visit summary as a PDF: the portal's AVS document page, of the patient's organization
 * or of the linked one given.
 */
object AvsPdfFragmentFactory {
    /**
     * @param dcsID the summary document's identifier
     * @param orgID the linked organization the summary comes from; null or blank for the patient's own
     */
    @JvmStatic
    fun newInstance(patientContext: PatientContext?, dcsID: String, orgID: String?, title: String, encounterCsn: String): Fragment? {
        patientContext ?: return null
        val parameters = mutableListOf(Parameter("dcsid", dcsID))
        if (!orgID.isNullOrBlank()) parameters.add(Parameter("h2g_org_id", orgID))
        if (encounterCsn.isNotEmpty()) parameters.add(Parameter("nowEncounterCSN", encounterCsn))
        return MyChartWebViewFragment.newInstance(MyChartWebArgs(patientContext, patientContext, "avs-pdf", parameters),
            null, title, MyChartWebViewFragment.ButtonStyle.CLOSE)
    }
}
