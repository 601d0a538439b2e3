package com.melvolor.sdk.internal.ui.activities;

import android.app.Activity;
import android.content.Intent;

import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.ui.activities.AbstractMelvolorActivity;

/**
 * Editor screen that adds, edits or copies one floor item. The callers start it for a result;
 * the item kind is one of the TYPE_* values.
 */
public class AddFloorItemActivity extends AbstractMelvolorActivity {
    public static final String EXTRA_TYPE = "com.melvolor.sdk.EXTRA_TYPE";
    public static final String EXTRA_ITEM_ID = "com.melvolor.sdk.EXTRA_ITEM_ID";
    public static final String EXTRA_COPY = "com.melvolor.sdk.EXTRA_COPY";
    public static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    public static final String EXTRA_PARENT_CATEGORY_ID = "com.melvolor.sdk.EXTRA_PARENT_CATEGORY_ID";

    public static final int TYPE_LABEL = 0;
    public static final int TYPE_ICON = 1;
    public static final int TYPE_EMPLOYEE = 2;
    public static final int TYPE_BEACON = 3;
    public static final int TYPE_CONTAINER = 4;
    public static final int TYPE_REGION = 5;
    public static final int TYPE_WIRELESS = 6;
    public static final int TYPE_HEATMARKER = 7;

    public static void start(Activity activity, int type, long itemId, boolean copy, int requestCode,
                             CBuilding building) {
        Intent intent = intent(activity, type, itemId, copy);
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

    private static Intent intent(Activity activity, int type, long itemId, boolean copy) {
        return new Intent(activity, AddFloorItemActivity.class)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_COPY, copy);
    }
}
