/*
 * Both tests open the same building through the map host. The first picks from the tour dialog and
 * checks that a new polyline is drawn. The second stores a copied tour with one copied stop and
 * checks the first tour's stop count.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CTour;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class TourTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The host shows the building's tours; picking one draws its way on the map. */
    @Test
    public void pickingATourDrawsItsWay() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        tab.pickFloor("1");
        // Counting lines before picking makes the later wait compare against the floor's own
        // polylines rather than zero.
        int lines = tab.map.polylines().size();
        tab.screen.toggleTours();
        // Idling lets the picker dialog appear before the latest alert dialog is read.
        MapScreen.idle(300);

        ListView tours = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, tours.getCount());
        // The row is built straight from the adapter, so the check does not depend on the list
        // having laid out its children.
        assertEquals("Welcome tour", ((TextView) tours.getAdapter().getView(0, null, tours)).getText().toString());
        tours.performItemClick(tours.getChildAt(0), 0, 0);
        tab.await(() -> tab.map.polylines().size() > lines);
        // The last polyline is the one just added; at least two points are needed to draw a line.
        assertTrue(tab.map.polylines().get(tab.map.polylines().size() - 1).getPoints().size() >= 2);
    }

    /** With a second tour in the building, each tour keeps only its own stops. */
    @Test
    public void aTourKeepsOnlyItsOwnStops() throws Exception {
        JsonObject night = MapsServer.shared().data().find("tours", "tour_id", 63001).deepCopy();
        JsonObject stop = MapsServer.shared().data().find("tour_waypoints", "tour_waypoint_id", 63101).deepCopy();
        // add returns the new tour's id, which becomes the copied stop's tour_id, so the stop
        // belongs only to the new tour.
        stop.addProperty("tour_id", MapsServer.shared().data().add("tours", night, "tour_id"));
        MapsServer.shared().data().add("tour_waypoints", stop, "tour_waypoint_id");
        tab.open();
        tab.tapBuilding(30221);

        // The tour list the picker shows, as the stored building gives it.
        CTour welcome = CBuilding.load(30221).getTours().get(0);
        // The stop count is read only after the tour reports its items loaded; reading it earlier
        // could miss some.
        tab.await(welcome::isItemsLoaded);
        // Three is the first tour's own stop count; the stop added above must not join it.
        assertEquals(3, welcome.getWaypoints().size());
    }
}
