/*
 * One screen hosts the editor page of any floor item kind. The static start methods pack the kind,
 * item id, copy flag and building or category ids into an Intent, and onCreate builds the matching
 * fragment from those extras once. Back and up navigation are offered to that fragment first and
 * only close the screen when it does not handle them. The result goes back to the caller under the
 * request code passed to startActivityForResult.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.melvolor.sdk.R;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.ui.fragments.AddBeaconFragment;
import com.melvolor.sdk.internal.ui.fragments.AddContainerFragment;
import com.melvolor.sdk.internal.ui.fragments.AddEmployeeFragment;
import com.melvolor.sdk.internal.ui.fragments.AddHeatmarkerFragment;
import com.melvolor.sdk.internal.ui.fragments.AddIconFragment;
import com.melvolor.sdk.internal.ui.fragments.AddLabelFragment;
import com.melvolor.sdk.internal.ui.fragments.AddRegionFragment;
import com.melvolor.sdk.internal.ui.fragments.AddWirelessFragment;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

/**
 * Editor screen that adds, edits or copies one floor item. The callers start it for a result;
 * the item kind is one of the TYPE_* values.
 */
public class AddFloorItemActivity extends AbstractMelvolorActivity {
    /**
     * Keys of the extras written by intent() and the start methods and read back in page().
     */
    public static final String EXTRA_TYPE = "com.melvolor.sdk.EXTRA_TYPE";
    public static final String EXTRA_ITEM_ID = "com.melvolor.sdk.EXTRA_ITEM_ID";
    public static final String EXTRA_COPY = "com.melvolor.sdk.EXTRA_COPY";
    public static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    public static final String EXTRA_PARENT_CATEGORY_ID = "com.melvolor.sdk.EXTRA_PARENT_CATEGORY_ID";

    /**
     * Item kinds; page() maps each to its fragment, and any value not listed here opens the label
     * page.
     */
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_ICON = 1;
    public static final int TYPE_EMPLOYEE = 2;
    public static final int TYPE_BEACON = 3;
    public static final int TYPE_CONTAINER = 4;
    public static final int TYPE_REGION = 5;
    public static final int TYPE_WIRELESS = 6;
    public static final int TYPE_HEATMARKER = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here; its up arrow leads to onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment manager restores the page after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root, page()).commit();
        }
    }

    /**
     * The page of the item kind; an item id of -1 or 0 adds a new item.
     */
    private Fragment page() {
        Intent intent = getIntent();
        // Absent extras read as -1: start() omits the building id when it gets no building, so the
        // label page then gets CBuilding.load(-1).
        long itemId = intent.getLongExtra(EXTRA_ITEM_ID, -1);
        long buildingId = intent.getLongExtra(EXTRA_BUILDING_ID, -1);
        // A missing type also defaults to TYPE_LABEL.
        switch (intent.getIntExtra(EXTRA_TYPE, TYPE_LABEL)) {
            case TYPE_ICON:
                return AddIconFragment.newInstance(itemId);
            case TYPE_EMPLOYEE:
                return AddEmployeeFragment.newInstance(itemId);
            case TYPE_BEACON:
                return AddBeaconFragment.newInstance(itemId);
            case TYPE_CONTAINER:
                // Only the container and region pages take the building id, and only the container
                // page takes the parent category.
                return AddContainerFragment.newInstance(buildingId, itemId, intent.getLongExtra(EXTRA_PARENT_CATEGORY_ID, -1));
            case TYPE_REGION:
                return AddRegionFragment.newInstance(buildingId, itemId);
            case TYPE_WIRELESS:
                return AddWirelessFragment.newInstance(itemId);
            case TYPE_HEATMARKER:
                return AddHeatmarkerFragment.newInstance(itemId);
            default:
                // Only the label page reads the copy flag, although every start method writes it.
                return AddLabelFragment.newInstance(itemId, intent.getBooleanExtra(EXTRA_COPY, false), CBuilding.load(buildingId));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up through onBackPressed gives the page the same chance to intercept it as the
        // back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.root);
        // A page that is not IBackPressable, or that returns false, lets the activity handle back
        // as usual.
        if (!(page instanceof IBackPressable) || !((IBackPressable) page).onBackPressed()) {
            super.onBackPressed();
        }
    }

    public static void start(Activity activity, int type, long itemId, boolean copy, int requestCode,
                             CBuilding building) {
        Intent intent = intent(activity, type, itemId, copy);
        // Without a building no building id extra is added.
        if (building != null) {
            intent.putExtra(EXTRA_BUILDING_ID, building.getServerId());
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAddContainer(Activity activity, long buildingId, long itemId,
                                         long parentCategoryId, boolean copy, int requestCode) {
        Intent intent = intent(activity, TYPE_CONTAINER, itemId, copy);
        intent.putExtra(EXTRA_BUILDING_ID, buildingId);
        intent.putExtra(EXTRA_PARENT_CATEGORY_ID, parentCategoryId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAddRegion(Activity activity, long buildingId, long itemId, boolean copy,
                                      int requestCode) {
        Intent intent = intent(activity, TYPE_REGION, itemId, copy);
        intent.putExtra(EXTRA_BUILDING_ID, buildingId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Type, item id and copy flag go on every intent; callers add the ids their kind needs.
     */
    private static Intent intent(Activity activity, int type, long itemId, boolean copy) {
        return new Intent(activity, AddFloorItemActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_COPY, copy);
    }
}
