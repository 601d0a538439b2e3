package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** M10: the categories menu lists the floor's places in view; picking a category keeps only its places. */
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
}
