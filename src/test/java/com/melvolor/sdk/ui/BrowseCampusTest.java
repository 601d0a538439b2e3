package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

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

    /** M4: tapping a building on the campus map opens it; its floor list then shows the second floor. */
    @Test
    public void tapABuildingThenPickAFloor() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        assertEquals("Jacobs Medical Center", tab.screen.getToolbar().getTitle());
        assertTrue(tab.labelsOnMap().contains("Radiology"));

        ListView floors = tab.home.findViewById(R.id.floor_list);
        assertEquals(2, floors.getCount());
        int second = ((TextView) floors.getChildAt(0)).getText().toString().equals("2") ? 0 : 1;
        floors.performItemClick(floors.getChildAt(second), second, second);
        tab.await(() -> CApplication.state().selectedFloor().getServerId() == 30222);
        tab.await(() -> tab.labelsOnMap().contains("Cafeteria"));
        assertEquals("[Cafeteria, Chapel]", tab.labelsOnMap().toString());
    }
}
