package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.internal.ui.widgets.WaypointFlowerMenu;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import mapsserver.MapsRequest;

/** The owner of a building draws a named route's waypoints on a floor and saves them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerSavesANewRoute() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        // The floor shown on the map is the one the transit and region editors read.
        assertNotNull(CApplication.getInstance().getSelectedFloor());
        editor.tapBuildingLeaf(0);
        EditorScreen.pick(3); // Waypoints
        EditorScreen.pick(0); // Add route
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) name.findViewById(R.id.et_name)).setText("Staff Route");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EditorScreen.idle(1000);

        // The user marks an area of the floor as walkable, then saves.
        View editorView = editor.screen.getView().findViewById(R.id.wvWaypoint).getRootView();
        WaypointFlowerMenu menu = editorView.findViewById(R.id.wfmWaypointMenu);
        menu.getChildAt(0).performClick(); // rectangle tool
        View selector = editorView.findViewById(R.id.svSelectorView);
        drag(selector, 300, 700, 700, 1100);
        menu.getChildAt(3).performClick(); // save

        MapsRequest saved = EditorScreen.awaitRequest("POST", "/api/v1/buildings/route");
        assertTrue(saved.body, saved.json().toString().contains("Staff Route"));
        // Read back: the building's routes from the maps server hold the new one.
        boolean listed = false;
        for (CRoute route : NetworkModule.v1().routes().get(CBuilding.load(EditorScreen.JACOBS))) {
            listed |= "Staff Route".equals(route.getRouteName());
        }
        assertTrue(listed);
    }

    private static void drag(View view, float x1, float y1, float x2, float y2) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, y2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
        EditorScreen.idle(300);
    }
}
