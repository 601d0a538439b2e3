package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for test results.
 */
public interface ITestResultsComponentAPI extends IComponentAPI {

    Fragment getInpatientTestResultsFragment(EncounterContext encounterContext, String activityTitle, boolean showHeader);

    ComponentAccessResult hasAccessForInpatientTestResults(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientTestResults(PatientContext patientContext);

    /**
     * @return the name of the query parameter that opens a test result in its web mode
     */
    String getMOTestResultModeQSP();

    /**
     * @return the name of the query parameter that carries a test result's order ID
     */
    String getMOTestResultEOrderIDQSP();

    /**
     * @return the name of the query parameter that carries the organization of an external result
     */
    String getMOTestResultOrgIdQSP();
}
