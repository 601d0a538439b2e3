package com.melvolor.sdk.internal.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

/**
 * Editor screen for a building's ads and adaptive displays, started for a result. Its pages
 * implement MenuListener to add a new entry for the building.
 */
public class AdsActivity extends AbstractMelvolorActivity {
    public static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";

    public interface MenuListener {
        void add(CBuilding building);
    }

    public static void start(Activity activity, long buildingId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, AdsActivity.class)
                .putExtra(EXTRA_BUILDING_ID, buildingId), requestCode);
    }
}
