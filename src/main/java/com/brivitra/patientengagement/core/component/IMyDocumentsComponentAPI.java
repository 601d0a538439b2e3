/*
 * Declares the documents entry points: one fragment built for an encounter and two overloads of
 * the access check, one per encounter and one per patient.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the documents of a hospital stay.
 */
public interface IMyDocumentsComponentAPI extends IComponentAPI {

    Fragment getInpatientMyDocumentsFragment(EncounterContext encounterContext, Context context, String activityTitle, boolean showHeader);

    ComponentAccessResult hasAccessForMyDocuments(EncounterContext encounterContext);

    /**
     * Java picks the overload by the argument's static type, so passing a PatientContext selects
     * this one rather than the encounter version.
     */
    ComponentAccessResult hasAccessForMyDocuments(PatientContext patientContext);
}
