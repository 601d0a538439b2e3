package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The categories menu lists the floor's places in view; picking a category keeps only its places. */
    @Test
    public void aCategoryFiltersThePlaces() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        tab.home.findViewById(R.id.search_sorted_label_button).performClick();
        ListView places = tab.home.findViewById(R.id.lvCategories);
        tab.await(() -> places.getAdapter() != null && places.getAdapter().getCount() == 3);

        Spinner category = tab.home.findViewById(R.id.spCategory);
        for (int i = 0; i < category.getCount(); i++) {
            if ("Services".equals(category.getItemAtPosition(i).toString())) category.setSelection(i);
        }
        tab.await(() -> places.getAdapter().getCount() == 1);
        TextView title = places.getAdapter().getView(0, null, places).findViewById(R.id.tvTitle);
        assertEquals("Information Desk", title.getText().toString());
    }

    /**
     * A place hidden from the map (show_on_map false) comes onto it once invisible labels
     * are shown. That toggle sits in the overflow menu, which only an ADMIN build shows (this one
     * is CUSTOMER): the map's host calls it, as the menu item does.
     */
    @Test
    public void showingInvisibleLabelsBringsAHiddenPlaceOntoTheMap() throws Exception {
        JsonObject hidden = new JsonObject();
        hidden.addProperty("savemap_pin_labels_id", 40102);
        hidden.addProperty("show_on_map", false);
        MapsServer.shared().data().update("floor_items", "savemap_pin_labels_id", hidden);
        tab.open();
        tab.tapBuilding(30221);
        assertFalse(tab.labelsOnMap().contains("Radiology"));

        tab.screen.toggleInvisibleLabels();
        tab.await(() -> tab.labelsOnMap().contains("Radiology"));
    }
}
