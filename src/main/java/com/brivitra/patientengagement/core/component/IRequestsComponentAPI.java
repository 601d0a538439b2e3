/*
 * Declares the entry points for requests during a stay: a fragment built for an encounter and an
 * access check on that same encounter.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for requests during a hospital stay.
 */
public interface IRequestsComponentAPI extends IComponentAPI {

    /**
     * Takes a Context along with the encounter and the screen title.
     */
    Fragment getRequestsFragment(EncounterContext encounterContext, Context context, String activityTitle);

    ComponentAccessResult hasAccessForRequests(EncounterContext encounterContext);
}
