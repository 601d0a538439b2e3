package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RLocation;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.ui.activities.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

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

    /** Without a position, a retailer's product picked in the search screen is not shown, and no loading dialog stays up. */
    @Test
    @Config(instrumentedPackages = "com.melvolor.sdk.internal.enums") // a sandbox of its own: no position set by an earlier case
    public void aProductWithoutAPositionLeavesNoLoadingDialog() throws Exception {
        SearchActivity search = openSearch();
        // The retailer product list (RetailigenceFragment, not opened in this build) hands a tapped product on so.
        search.onItemClick(new RProduct().setLocation(new RLocation()), 0);
        MapScreen.idle(300);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A product held in two stores offers them by name in the search screen's store picker. */
    @Test
    public void theStorePickerNamesTheStores() throws Exception {
        SearchActivity search = openSearch();
        // As the product details' "Show on map" (ProductDetailDialogFragment) calls it, on a product held in two stores.
        search.showProductOnMap(new ProductWrapper(new Gson().fromJson("{\"containers\":["
                + "{\"label_text\":\"Pharmacy\",\"lat\":32.8768,\"lng\":-117.2261},"
                + "{\"label_text\":\"Gift shop\",\"lat\":32.8770,\"lng\":-117.2263}]}", Product.class)));
        ListView stores = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals("Pharmacy", ((TextView) stores.getAdapter().getView(0, null, stores)).getText().toString());
    }

    /** Typing words into the place search asks the maps server nothing until Search is tapped. */
    @Test
    public void placeSearchAsksNothingWhileTyping() throws Exception {
        tab.open();
        // Nothing in this app opens the place search; it is called as the SDK's host would.
        tab.screen.searchForPoi();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        EditText words = (EditText) shadowOf(search).getView();
        for (char letter : "chap".toCharArray()) {
            words.append(String.valueOf(letter));
        }
        Thread.sleep(1000);
        assertEquals("searches while typing", 0, mapsserver.MapsServer.shared().requests().stream()
                .filter(r -> r.path.endsWith("/labels/search")).count());
        assertTrue(search.isShowing());
    }

    /** The search screen, with no building picked. */
    private SearchActivity openSearch() throws InterruptedException {
        tab.open();
        // No user path: this build hides the map's search (MainMenuFragment), which starts the screen so.
        SearchActivity.start(tab.home, "", null, new ArrayList<>(), false);
        return tab.started(SearchActivity.class);
    }
}
