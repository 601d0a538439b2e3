package com.brivitra.patientengagement.careteam;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.CareTeamFragment;
import com.brivitra.patientengagement.careteam.fragments.EncounterSpecificProviderWidgetFragment;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The care team, registered as the care team component: the treatment team widget of an
 * encounter (MyChartNow shows it), which opens the providers' bios and the full list, and the
 * patient's care team (the careteam link).
 */
public class CareTeamComponentAPI implements ICareTeamComponentAPI {
    @Override
    public Fragment getTreatmentTeamFragment(EncounterContext encounterContext, String activityTitle) {
        return EncounterSpecificProviderWidgetFragment.newInstance(encounterContext, activityTitle);
    }

    @Override
    public Fragment getCareTeamFragment(PatientContext patientContext, String activityTitle) {
        return CareTeamFragment.newInstance(patientContext, activityTitle);
    }

    @Override
    public ComponentAccessResult hasAccessForCareTeam(PatientContext patientContext) {
        return patientContext == null || patientContext.getPatient() == null || patientContext.getOrganization() == null
                ? ComponentAccessResult.NOT_AUTHENTICATED : ComponentAccessResult.ACCESS_ALLOWED;
    }

    /** The treatment team is that of an encounter, so the patient needs one. */
    @Override
    public ComponentAccessResult hasAccessForTreatmentTeam(EncounterContext encounterContext) {
        ComponentAccessResult patientAccess = hasAccessForCareTeam(encounterContext);
        if (patientAccess != ComponentAccessResult.ACCESS_ALLOWED) {
            return patientAccess;
        }
        return encounterContext.getEncounter() == null ? ComponentAccessResult.MISSING_SECURITY : ComponentAccessResult.ACCESS_ALLOWED;
    }
}
