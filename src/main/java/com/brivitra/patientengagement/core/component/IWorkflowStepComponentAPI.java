package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the steps of a hospital stay's workflow.
 */
public interface IWorkflowStepComponentAPI extends IComponentAPI {

    Fragment getWorkflowStepWidgetteFragment(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForWorkflowStep(EncounterContext encounterContext);
}
