package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.ui.fragments.NearbyBuildingsFragment;
import com.melvolor.sdk.models.CBuilding;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class BrowseCampusTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** Tapping a building on the campus map opens it; its floor list then shows the second floor. */
    @Test
    public void tapABuildingThenPickAFloor() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        assertEquals("Jacobs Medical Center", tab.screen.getToolbar().getTitle());
        assertTrue(tab.labelsOnMap().contains("Radiology"));

        assertEquals(2, ((ListView) tab.home.findViewById(R.id.floor_list)).getCount());
        tab.pickFloor("2");
        assertEquals(30222, CApplication.state().selectedFloor().getServerId());
        tab.await(() -> tab.labelsOnMap().contains("Cafeteria"));
        assertEquals("[Cafeteria, Chapel]", tab.labelsOnMap().toString());
    }

    /** The popular buildings list pages on after the server's rows, so it lists each campus building once. */
    @Test
    public void popularBuildingsAreListedOnce() throws Exception {
        // The campus buildings have no category here; the most viewed building, first on the server's page, is not the app's.
        for (long id : new long[] {30221, 30225}) {
            MapsServer.shared().data().find("images", "image_id", id).addProperty("category_id", 0);
        }
        JsonObject other = MapsServer.shared().data().find("images", "image_id", 30221).deepCopy();
        other.addProperty("views", 5);
        MapsServer.shared().data().add("images", other, "image_id");
        tab.open();
        // Nothing in the app opens the buildings list; the test shows it over the map tab as a host would.
        NearbyBuildingsFragment buildings = new NearbyBuildingsFragment();
        tab.home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, buildings).commitNow();
        ((Spinner) buildings.requireView().findViewById(R.id.mode_selector)).setSelection(1);
        tab.settle();

        ListView list = buildings.requireView().findViewById(R.id.plansGrid);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getCount() - 1; i++) {
            ids.append(' ').append(((CBuilding) list.getItemAtPosition(i)).getServerId());
        }
        assertEquals(" 30221 30225", ids.toString());
    }
}
