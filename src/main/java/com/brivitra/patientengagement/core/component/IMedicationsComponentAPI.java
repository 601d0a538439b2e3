/*
 * Declares the medication entry points. A parent fragment and an access check are scoped to one
 * encounter, and a further access check for outpatient medications uses the patient.
 */
package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for medications.
 */
public interface IMedicationsComponentAPI extends IComponentAPI {

    Fragment getEncounterSpecificMedicationsParentFragment(EncounterContext encounterContext, String activityTitle);

    ComponentAccessResult hasAccessForEncounterSpecificMedications(EncounterContext encounterContext);

    /**
     * Checked per patient, so no encounter is needed for the outpatient case.
     */
    ComponentAccessResult hasAccessForOutpatientMedications(PatientContext patientContext);
}
