package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The directory lists the building's places; typing narrows it, and picking one opens that place. */
    @Test
    public void directorySearchOpensThePlace() throws Exception {
        tab.open();
        tab.tapBuilding(30221);
        tab.home.findViewById(R.id.search_label_button).performClick();
        Dialog directory = tab.dialog("LabelsList").getDialog();
        RecyclerView list = directory.findViewById(R.id.rvElementsList);
        assertEquals(5, list.getAdapter().getItemCount());

        Toolbar toolbar = directory.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("chap", false);
        MapScreen.idle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Chapel", ((TextView) row.itemView.findViewById(R.id.element_name)).getText().toString());

        row.itemView.performClick();
        assertEquals("Chapel", tab.popupTitle().toString());
    }
}
