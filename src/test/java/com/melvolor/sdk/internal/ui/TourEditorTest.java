/*
 * Drives the tour editor through its own views and checks what it sends to the maps server. Each
 * test opens the building's tour manager and picks the add leaf of the tour menu. It then turns
 * map places into screen taps through the app's projection. The done leaf and the new-tour dialog
 * come next, and the test inspects the tour and waypoint requests the server records. The second
 * test saves two tours in a row on the same manager screen, so the second draws on the state the
 * first save leaves behind.
 */
package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.AddNewTourDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.ManageTourFragment;
import com.melvolor.sdk.internal.ui.widgets.TourFlowerMenu;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.models.CBuilding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/** The owner of a building taps a tour's stops on a floor's corridor and saves the tour. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourEditorTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void theOwnerSavesATour() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.screen.manageTours();
        EditorScreen.idle(500);
        // findFragmentByTag returns null when the manager screen is not attached under that tag,
        // and the next line then fails with a NullPointerException. The pause before it comes for
        // that reason.
        ManageTourFragment tours = (ManageTourFragment) editor.screen.getChildFragmentManager().findFragmentByTag("manage_tours");
        TourFlowerMenu menu = tours.getView().findViewById(R.id.wfmTourMenu);
        // The menu's children are reached by index, so the leaf clicked is the child view at
        // position MODE_ADD. Stop taps are only taken as stops once this mode is on.
        menu.getChildAt(TourFlowerMenu.MODE_ADD).performClick();

        // Two stops on the floor's east-west corridor (row 10 of its 1.5 m cells, just south of
        // the floor's centre line), 12 m west and east of the centre.
        tap(tours.getView(), new LatLng(32.8789932, -117.2248082));
        tap(tours.getView(), new LatLng(32.8789932, -117.2245518));
        // The done leaf closes the drawing; the form is looked up only after the pause that
        // follows it.
        menu.getChildAt(TourFlowerMenu.MODE_DONE).performClick();
        EditorScreen.idle(300);
        AddNewTourDialogFragment form = (AddNewTourDialogFragment) tours.getChildFragmentManager().findFragmentByTag("AddTour");
        ((EditText) form.getDialog().findViewById(R.id.etmName)).setText("Night tour");
        ((EditText) form.getDialog().findViewById(R.id.etmDescription)).setText("Emergency to the pharmacy.");
        ((EditText) form.getDialog().findViewById(R.id.etmCategory)).setText("Visitors");
        // Confirming the form is what leads to the requests awaited below, so field values must be
        // set before this click.
        form.getDialog().findViewById(R.id.action_done).performClick();

        // The tour request is read only after the waypoints request has arrived.
        MapsRequest stops = EditorScreen.awaitRequest("POST", "/api/v1/tours/waypoints");
        assertEquals("Night tour", MapsServer.shared().requests("POST", "/api/v1/tours").get(0).json().get("tour_name").getAsString());
        // The raw body is the assertion message, so a failure shows what was actually sent.
        assertEquals(stops.body, 2, stops.json().getAsJsonArray("list").size());
        for (JsonElement stop : stops.json().getAsJsonArray("list")) {
            // Every stop's waypoint id must carry this prefix, so a tap outside the corridor fails
            // the test.
            assertTrue(stops.body, stop.getAsJsonObject().get("current_waypoint_id").getAsString().startsWith("30221,10,"));
        }
        // The building's tour list, which the tour picker shows, holds the new tour.
        EditorScreen.await(() -> CBuilding.load(EditorScreen.JACOBS).getTours().toString().contains("Night tour"));
    }

    /** After a one-stop tour is saved, the next tour drawn starts afresh from its own first stop. */
    @Test
    public void aTourSavedAfterAOneStopTourHoldsOnlyItsOwnStops() throws Exception {
        editor.signInAsEditor().open().tapBuilding(EditorScreen.JACOBS);
        editor.screen.manageTours();
        EditorScreen.idle(500);
        ManageTourFragment tours = (ManageTourFragment) editor.screen.getChildFragmentManager().findFragmentByTag("manage_tours");
        TourFlowerMenu menu = tours.getView().findViewById(R.id.wfmTourMenu);
        menu.getChildAt(TourFlowerMenu.MODE_ADD).performClick();
        // The first tour gets a single stop before it is saved.
        tap(tours.getView(), new LatLng(32.8789932, -117.2248082));
        save(tours, menu, "Chapel stop");
        EditorScreen.awaitRequest("POST", "/api/v1/tours/waypoints");
        EditorScreen.idle(300);

        // The second tour begins on the same place as the first tour's only stop.
        tap(tours.getView(), new LatLng(32.8789932, -117.2248082));
        tap(tours.getView(), new LatLng(32.8789932, -117.2245518));
        save(tours, menu, "Night tour");

        // Waits for the second save's waypoints request, the first having been awaited above.
        EditorScreen.await(() -> MapsServer.shared().requests("POST", "/api/v1/tours/waypoints").size() == 2);
        MapsRequest stops = EditorScreen.awaitRequest("POST", "/api/v1/tours/waypoints");
        // Expects only the 2 stops tapped after the first save; a list still holding the chapel
        // stop would have 3.
        assertEquals(stops.body, 2, stops.json().getAsJsonArray("list").size());
    }

    /** The done leaf, then the new tour's form filled in and confirmed. */
    private static void save(ManageTourFragment tours, TourFlowerMenu menu, String name) throws InterruptedException {
        menu.getChildAt(TourFlowerMenu.MODE_DONE).performClick();
        EditorScreen.idle(300);
        // Found by tag in the tour manager's own child fragments. A null here, when the dialog has
        // not appeared yet, fails on getDialog.
        AddNewTourDialogFragment form = (AddNewTourDialogFragment) tours.getChildFragmentManager().findFragmentByTag("AddTour");
        ((EditText) form.getDialog().findViewById(R.id.etmName)).setText(name);
        ((EditText) form.getDialog().findViewById(R.id.etmDescription)).setText("Emergency to the pharmacy.");
        ((EditText) form.getDialog().findViewById(R.id.etmCategory)).setText("Visitors");
        form.getDialog().findViewById(R.id.action_done).performClick();
    }

    /** Taps the tour screen over this place of the map. */
    private static void tap(View view, LatLng place) throws InterruptedException {
        // The place is turned into pixels with the projection of the app's current map, so the tap
        // lands where the map shows that place at its present camera.
        Point p = CApplication.state().getProjection(MainDeepZoomListener.get().getGoogleMap()).toScreenLocation(place);
        long t = SystemClock.uptimeMillis();
        // Down and up share the down time t and the same pixel, 50 ms apart, so the view sees a
        // short tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // Each tap is followed by a pause before the next one or any lookup.
        EditorScreen.idle(1000);
    }
}
