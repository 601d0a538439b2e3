package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        int lines = tab.map.polylines().size();
        tab.screen.toggleTours();
        MapScreen.idle(300);

        ListView tours = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, tours.getCount());
        assertEquals("Welcome tour", ((TextView) tours.getAdapter().getView(0, null, tours)).getText().toString());
        tours.performItemClick(tours.getChildAt(0), 0, 0);
        tab.await(() -> tab.map.polylines().size() > lines);
        assertTrue(tab.map.polylines().get(tab.map.polylines().size() - 1).getPoints().size() >= 2);
    }
}
