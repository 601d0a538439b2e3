package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.services.RetailerUpgrader;
import com.melvolor.sdk.internal.ui.fragments.CategoriesDialogFragment;
import com.melvolor.sdk.ui.activities.ShopActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mapsserver.MapsServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** The shop of the open building finds the products the maps server holds for its query. */
    @Test
    public void theShopFindsTheBuildingsProducts() throws Exception {
        ListView products = findInShop("pain").findViewById(R.id.list);
        assertEquals(1, products.getAdapter().getCount());
        TextView title = products.getAdapter().getView(0, null, products).findViewById(R.id.title);
        assertEquals("Pain relief tablets", title.getText().toString());
    }

    /** "Show on map" on a product's details closes the shop and pins the product at its container on the map. */
    @Test
    public void aProductShowsOnTheMapAtItsContainer() throws Exception {
        JsonObject container = new JsonObject();
        container.addProperty("container_id", 1);
        container.addProperty("image_id", 30225);
        container.addProperty("parent_id", 30225);
        container.addProperty("lat", 32.87685);
        container.addProperty("lng", -117.2261);
        JsonObject stocked = new JsonObject();
        stocked.addProperty("id", "p-1001");
        stocked.add("containers", new JsonArray());
        stocked.getAsJsonArray("containers").add(container);
        MapsServer.shared().data().update("products", "id", stocked);
        ShopActivity shop = findInShop("pain");
        ListView products = shop.findViewById(R.id.list);
        products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
        tab.await(() -> shop.getSupportFragmentManager().findFragmentByTag("details") != null);
        MapScreen.idle(300);
        ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("details")).getDialog().findViewById(R.id.show_on_map).performClick();

        assertTrue(shop.isFinishing());
        tab.await(() -> {
            for (Marker marker : tab.map.markers()) {
                if (marker.getPosition().equals(new LatLng(32.87685, -117.2261))) return true;
            }
            return false;
        });
    }

    /** A product without a name is still listed, with an empty title. */
    @Test
    public void aProductWithoutANameIsListed() throws Exception {
        JsonObject unnamed = new JsonObject();
        unnamed.addProperty("id", "p-1002");
        unnamed.add("item_name", JsonNull.INSTANCE);
        MapsServer.shared().data().update("products", "id", unnamed);
        ListView products = findInShop("").findViewById(R.id.list);
        assertEquals(2, products.getAdapter().getCount());
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < products.getAdapter().getCount(); i++) {
            titles.append('|').append(((TextView) products.getAdapter().getView(i, null, products).findViewById(R.id.title)).getText());
        }
        assertTrue(titles.toString().contains("||") || titles.toString().endsWith("|"));
    }

    /** Typing in the categories search after opening a category narrows that category's list. */
    @Test
    public void theCategoriesSearchNarrowsAnOpenedCategory() throws Exception {
        CategoriesDialogFragment categories = showCategories("Apparel");
        ListView top = shownList(categories);
        top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
        tab.await(() -> shownList(categories) != top && shownList(categories) != null && shownList(categories).getAdapter().getCount() == 3);

        type(categories, "ca");
        assertEquals(1, shownList(categories).getAdapter().getCount());
    }

    /** A category tapped in a filtered list, which hides the "view all" row, opens its subcategories. */
    @Test
    public void aCategoryTappedInAFilteredListOpens() throws Exception {
        CategoriesDialogFragment categories = showCategories("Apparel", "Health");
        type(categories, "he");
        ListView list = shownList(categories);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        tab.await(() -> !categories.isAdded() || (shownList(categories) != list && shownList(categories) != null
                && shownList(categories).getAdapter().getCount() == 2));

        assertEquals("Pain relief", categories.isAdded() ? String.valueOf(shownList(categories).getAdapter().getItem(0)) : null);
    }

    /** Shows the categories dialog over the map tab, with the shop categories bundled with the app loaded. */
    private CategoriesDialogFragment showCategories(String... names) throws InterruptedException {
        tab.open();
        Robolectric.buildService(RetailerUpgrader.class, new Intent()).create().startCommand(0, 1);
        tab.await(() -> RRetailerCategory.getCategories("Cards").size() == 1);
        // The cart item (hidden in this build) opens it this way, by store names, which name no bundled category.
        CategoriesDialogFragment categories = CategoriesDialogFragment.instance(names);
        categories.show(tab.home.getSupportFragmentManager(), "Categories");
        tab.await(() -> shownList(categories) != null && shownList(categories).getAdapter().getCount() > 1);
        return categories;
    }

    /** The list of the categories dialog's page shown now; null while it is being made. */
    private static ListView shownList(CategoriesDialogFragment categories) {
        Fragment page = categories.isAdded() ? categories.getChildFragmentManager().findFragmentById(R.id.root) : null;
        View view = page != null ? page.getView() : null;
        return view != null ? view.findViewById(R.id.list) : null;
    }

    private static void type(CategoriesDialogFragment categories, String text) throws InterruptedException {
        Toolbar toolbar = categories.requireView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(text, false);
        MapScreen.idle(500);
    }

    /** Opens the map tab at Moores Cancer Center, and its shop with the products found for the query. */
    private ShopActivity findInShop(String query) throws InterruptedException {
        tab.open();
        tab.tapBuilding(30225);
        // The map opens the shop from a container's marker (none loads yet) or the host's product search, this way.
        ShopActivity.startActivity(tab.home, CApplication.state().selectedBuilding(), query);
        ShopActivity shop = tab.started(ShopActivity.class);
        ListView products = shop.findViewById(R.id.list);
        tab.await(() -> products.getAdapter() != null && products.getAdapter().getCount() > 0);
        return shop;
    }
}
