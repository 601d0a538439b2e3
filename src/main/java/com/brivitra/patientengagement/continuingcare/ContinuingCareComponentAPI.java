/*
 * Runs the access check and, only if access is allowed, builds the continuing care web page
 * fragment for the encounter. The encounter identifier is passed as the csn parameter, the page
 * gets a close button, and the tutorial comes from ContinuingCareWebViewFragmentManager.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Continuing care after a hospital stay, registered as the continuing care component: the
 * portal's continuing care page of the encounter, with its tutorial the first time.
 */
public class ContinuingCareComponentAPI implements IContinuingCareComponentAPI {
    @Override
    public Fragment getContinuingCareFragment(EncounterContext encounterContext, Context context, String activityTitle) {
        // Any result other than ACCESS_ALLOWED returns null instead of a fragment, and this check
        // guarantees getEncounter() below is not null. The Context argument is not used.
        if (hasAccessForContinuingCare(encounterContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", encounterContext.getEncounter().getIdentifier()));
        // The button style is fixed to CLOSE, whereas the checklist lets its caller choose.
        return MyChartWebViewFragment.newInstance(new MyChartWebArgs(encounterContext, encounterContext, encounterContext, "continuingcare", parameters),
                ContinuingCareWebViewFragmentManager.newInstance(encounterContext), activityTitle, MyChartWebViewFragment.ButtonStyle.CLOSE);
    }

    @Override
    public ComponentAccessResult hasAccessForContinuingCare(EncounterContext encounterContext) {
        // A null context, patient or organization gives NOT_AUTHENTICATED before the encounter is
        // looked at.
        if (encounterContext == null || encounterContext.getPatient() == null || encounterContext.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return encounterContext.getEncounter() == null ? ComponentAccessResult.MISSING_SECURITY : ComponentAccessResult.ACCESS_ALLOWED;
    }
}
