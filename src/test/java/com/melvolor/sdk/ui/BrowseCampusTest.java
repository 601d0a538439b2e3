package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
