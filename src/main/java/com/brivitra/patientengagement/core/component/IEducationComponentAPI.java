/*
 * Declares the patient-education entry points. A fragment and an access check are scoped to a
 * hospital encounter, and a separate access check uses the patient alone.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for patient education.
 */
public interface IEducationComponentAPI extends IComponentAPI {

    Fragment getInpatientEducationTitlesFragment(EncounterContext encounterContext, String activityTitle, boolean showHeader);

    ComponentAccessResult hasAccessForInpatientEducation(EncounterContext encounterContext);

    /**
     * Takes a patient rather than an encounter, so outpatient access can be checked when no
     * encounter is at hand.
     */
    ComponentAccessResult hasAccessForOutpatientEducation(PatientContext patientContext);
}
