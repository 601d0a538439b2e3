/*
 * Declares the continuing-care entry points. Both take an encounter: one checks access and the
 * other builds the feature's screen.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for continuing care after a hospital stay.
 */
public interface IContinuingCareComponentAPI extends IComponentAPI {

    /**
     * Builds the screen for the encounter. The caller passes both the Context and the title shown
     * for it.
     */
    Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String activityTitle);

    ComponentAccessResult hasAccessForContinuingCare(EncounterContext encounterContext);
}
