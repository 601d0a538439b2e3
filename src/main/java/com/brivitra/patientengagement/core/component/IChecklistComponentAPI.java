/*
 * Defines what the checklist component offers: a fragment showing an encounter's checklist, and an
 * access check that callers can run before asking for it.
 */
package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * An {@link IComponentAPI} for the checklist of a hospital stay.
 */
public interface IChecklistComponentAPI extends IComponentAPI {
    /**
     * May return null; ChecklistComponentAPI does so when the encounter is missing.
     */
    Fragment getChecklistFragment(EncounterContext encounterContext, String activityTitle, MyChartWebViewFragment.ButtonStyle buttonStyle);

    ComponentAccessResult hasAccessForChecklist(EncounterContext encounterContext);
}
