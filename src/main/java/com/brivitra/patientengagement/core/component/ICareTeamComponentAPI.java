package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the care team and the hospital treatment team.
 */
public interface ICareTeamComponentAPI extends IComponentAPI {

    Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String activityTitle);

    /** The patient's care team. */
    Fragment getCareTeamFragment(PatientContext patientContext, String activityTitle);

    ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext);

    ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext);
}
