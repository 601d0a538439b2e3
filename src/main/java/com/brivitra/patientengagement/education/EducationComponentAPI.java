/*
 * Answers the app's component queries for education: whether a patient or an encounter may see it,
 * and which fragment shows an encounter's titles. The inpatient check builds on the outpatient one
 * and also requires an encounter.
 */
package com.brivitra.patientengagement.education;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.titles.EducationTitlesFragment;

/**
 * Patient education, registered as the education component: the books of an encounter (MyChartNow
 * shows them), each opening to its pages.
 */
public class EducationComponentAPI implements IEducationComponentAPI {
    @Override
    public Fragment getInpatientEducationTitlesFragment(EncounterContext encounterContext, String activityTitle, boolean showHeader) {
        // Passes all three arguments straight to the fragment factory.
        return EducationTitlesFragment.newInstance(encounterContext, activityTitle, showHeader);
    }

    /** The books of an encounter, so the patient needs one. */
    @Override
    public ComponentAccessResult hasAccessForInpatientEducation(EncounterContext encounterContext) {
        // The EncounterContext is used here as a PatientContext; a null context fails this check
        // as NOT_AUTHENTICATED before getEncounter is reached.
        ComponentAccessResult patientAccess = hasAccessForOutpatientEducation(encounterContext);
        if (patientAccess != ComponentAccessResult.ACCESS_ALLOWED) {
            return patientAccess;
        }
        // A patient who has an organization but no encounter gets MISSING_SECURITY, not
        // NOT_AUTHENTICATED.
        return encounterContext.getEncounter() == null ? ComponentAccessResult.MISSING_SECURITY : ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext) {
        // Both the patient and its organization must be present; any null among them gives
        // NOT_AUTHENTICATED.
        return patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null
                ? ComponentAccessResult.NOT_AUTHENTICATED : ComponentAccessResult.ACCESS_ALLOWED;
    }
}
