package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * An {@link IComponentAPI} for the timeline of what happens soon in a hospital stay.
 */
public interface IHappeningSoonComponentAPI extends IComponentAPI {

    Fragment getHappeningSoonTimelineWidgetteFragment(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForHappeningSoon(EncounterContext encounterContext);
}
