/*
 * Declares the problem-list entry points. Two fragment builders take an encounter, one for the ED
 * and one parent screen, and there are separate access checks per encounter and per patient.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the problem list.
 */
public interface IProblemListComponentAPI extends IComponentAPI {

    /**
     * The ED variant. It takes the same encounter and title arguments as the parent-screen builder
     * below.
     */
    Fragment getEDProblemListFragment(EncounterContext encounterContext, String activityTitle);

    Fragment getProblemListParentFragment(EncounterContext encounterContext, String activityTitle);

    ComponentAccessResult hasAccessForEncounterSpecificProblemList(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForOutpatientProblemList(PatientContext patientContext);
}
