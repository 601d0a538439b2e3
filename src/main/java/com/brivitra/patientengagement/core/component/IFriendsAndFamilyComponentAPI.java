package com.brivitra.patientengagement.core.component;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.EncounterContext;

/**
 * An {@link IComponentAPI} for the friends and family of a patient in the hospital: who has access
 * and what updates they get.
 */
public interface IFriendsAndFamilyComponentAPI extends IComponentAPI {
    Fragment getFriendsAndFamilyAccessFragment(EncounterContext encounterContext, String activityTitle, MyChartWebViewFragment.ButtonStyle buttonStyle);

    Fragment getFriendsAndFamilyUpdatesFragment(EncounterContext encounterContext, String activityTitle, MyChartWebViewFragment.ButtonStyle buttonStyle);

    ComponentAccessResult hasAccessForFriendsAndFamilyAccess(EncounterContext encounterContext);

    ComponentAccessResult hasAccessForFriendsAndFamilyUpdates(EncounterContext encounterContext);
}
