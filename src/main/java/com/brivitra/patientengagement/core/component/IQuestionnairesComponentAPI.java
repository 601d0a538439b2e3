/*
 * Declares the questionnaire entry points: a fragment and an access check per encounter, and an
 * access check per patient. It also holds the action string that receivers of the completion
 * broadcast filter on.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for questionnaires.
 */
public interface IQuestionnairesComponentAPI extends IComponentAPI {

    /**
     * Sent as a local broadcast when the user has completed questionnaires.
     */
    String ACTION_QUESTIONNAIRES_COMPLETE = "com.brivitra.patientengagement.questionnaires.broadcast.IQuestionnairesComponentAPI.ACTION_QUESTIONNAIRES_COMPLETE";

    /**
     * Builds the inpatient questionnaire screen. Since this returns only the fragment, other code
     * learns of completion by listening for ACTION_QUESTIONNAIRES_COMPLETE.
     */
    Fragment getInpatientQuestionnairesFragment(EncounterContext encounterContext, Context context, String activityTitle);

    ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext);
}
