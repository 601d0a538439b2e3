/*
 * Hosts the shop screen for one building. The static starters put the building id, optional
 * categories and a query into the intent, and onCreate passes them to a ShopFragment added under
 * R.id.root, or finds that fragment again after recreation. The activity tracks building selection
 * events from the bus. When a product is chosen for the map, it either returns the product's floor
 * and coordinates to a calling activity or posts a ShowPoiEvent, and then finishes. Callbacks from
 * the filter drawer feed the fragment and toggle toolbar items.
 */
package com.melvolor.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.ui.fragments.ProductDetailDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.ShopFilterDrawerFragment;
import com.melvolor.sdk.internal.ui.fragments.ShopFragment;
import com.melvolor.sdk.models.CBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

public class ShopActivity extends AbstractMelvolorActivity implements ProductDetailDialogFragment.InnerShopProductClick,
        ShopFilterDrawerFragment.ShopFilterDrawerListener {
    /**
     * A request code callers can pass to the requestCode starter, so the result arrives in their
     * onActivityResult.
     */
    public static final int SHOP_SCREEN_CODE = 3000;

    /**
     * Query-only start: no categories, so both category extras are null.
     */
    public static void startActivity(final Activity context, final CBuilding selectedBuilding, final String query) {
        Intent intent = ShopActivity.getBaseIntent(context, selectedBuilding, null, null);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        context.startActivity(intent);
    }

    public static void startActivity(final Activity context, final CBuilding selectedBuilding, final String query,
            String category1, String category2) {
        Intent intent = ShopActivity.getBaseIntent(context, selectedBuilding, category1, category2);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        context.startActivity(intent);
    }

    /**
     * Started for a result with an empty query; showProductOnMap then returns the product location
     * through setResult instead of posting an event.
     */
    public static void startActivity(final Activity context, final CBuilding selectedBuilding, final int requestCode) {
        Intent intent = ShopActivity.getBaseIntent(context, selectedBuilding, null, null);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", "");
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * No query extra is set here, so the fragment receives null as its query.
     */
    public static void startActivity(final Activity context, final CBuilding selectedBuilding, final String category1, final String category2) {
        context.startActivity(ShopActivity.getBaseIntent(context, selectedBuilding, category1, category2));
    }

    /**
     * selectedBuilding must be non-null; only its server id goes into the intent, and onCreate
     * reloads the building from that id.
     */
    private static Intent getBaseIntent(final Activity context, final CBuilding selectedBuilding, final String category1, final String category2) {
        Intent intent = new Intent(context, ShopActivity.class);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_BUILDING", selectedBuilding.getServerId());
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY1", category1);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY2", category2);
        return intent;
    }

    private ShopFragment innerShopFragment;
    private CBuilding selectedBuilding;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // On a fresh start the fragment is built from the intent extras, with -1 when no building
        // extra is present; after recreation the fragment manager has restored it, so it is looked
        // up instead of being added a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root,
                    innerShopFragment = ShopFragment.instance(
                            getIntent().getLongExtra("com.melvolor.sdk.EXTRA_KEYS_BUILDING", -1),
                            getIntent().getStringExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY1"),
                            getIntent().getStringExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY2"),
                            getIntent().getStringExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY"))).commit();
        } else {
            innerShopFragment = (ShopFragment) getSupportFragmentManager().findFragmentById(R.id.root);
        }

        // The shop's building is the one its start intent names; registering this activity lets
        // onBuildingSelectedEvent track a later choice. It is unregistered before super.onDestroy.
        selectedBuilding = CBuilding.load(getIntent().getLongExtra("com.melvolor.sdk.EXTRA_KEYS_BUILDING", -1));
        CApplication.BUS.register(this);
    }

    @Override
    protected void onDestroy() {
        CApplication.BUS.unregister(this);
        super.onDestroy();
    }

    /**
     * A selection replaces the building; a deselection clears it only when it names the current
     * building, so deselecting any other building changes nothing.
     */
    @Subscribe
    public void onBuildingSelectedEvent(final BuildingSelectedEvent event) {
        if (event.isSelected()) {
            selectedBuilding = event.getBuilding();
        } else {
            if (event.getBuilding().equals(selectedBuilding)) {
                selectedBuilding = null;
            }
        }
    }

    @Override
    public void showProductOnMap(final ProductWrapper product) {
        // A product needs containers, and the shop a building, before it can be shown.
        if (product.getContainers() == null || product.getContainers().isEmpty() || selectedBuilding == null) {
            throw new IllegalArgumentException();
        }

        // Uses the first container that lies in the selected building; if none matches, nothing is
        // shown and the activity stays open.
        for (V1.Container container : product.getContainers()) {
            // A building id of 0 is replaced by the floor id before the comparison, so such a
            // container matches when its floor id equals the building's server id.
            if (container.getBuildingId() == 0) {
                container.setBuildingId(container.getFloorId());
            }

            if (container.getBuildingId() != selectedBuilding.getServerId()) {
                continue;
            }

            // getCallingActivity is non-null only when the activity was started for a result, for
            // example through the requestCode starter; the caller then receives the product, floor
            // and coordinates as extras.
            if (getCallingActivity() != null) {
                Intent data = new Intent();
                data.putExtra("Product", product);
                data.putExtra("Floor", container.getFloorId());
                data.putExtra("Latitude", container.getLatitude());
                data.putExtra("Longitude", container.getLongitude());
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // Otherwise the map is told through the bus to show the product at the container's
                // position, and the shop closes.
                CApplication.BUS.post(new ShowPoiEvent(container.getBuildingId() == 0 ? container.getFloorId() : container.getBuildingId(),
                        container.getFloorId(), product, new LatLng(container.getLatitude(), container.getLongitude())));
                finish();
            }
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning false skips the base class's back press and leaves the home item to
            // AppCompat's up navigation.
            return false;
        } else if (item.getItemId() == R.id.action_filter) {
            ((ShopFilterDrawerFragment) getSupportFragmentManager().findFragmentByTag("drawer")).openDrawer();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The drawer handles back first, for example to close itself; the activity goes back only
        // when the drawer returns false.
        if (!((ShopFilterDrawerFragment) getSupportFragmentManager().findFragmentByTag("drawer")).onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void applyFilter(double lowPrice, double highPrice, String brand, String upc) {
        // The price range, brand and code go straight to the shop fragment added in onCreate.
        innerShopFragment.applyFilter(lowPrice, highPrice, brand, upc);
    }

    @Override
    public void applyFilter(ShopFilterDrawerFragment.FilterOptions options) {
    }

    @Override
    public void showHideMenu(boolean shown) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Both lookups assume the toolbar menu already holds the search and filter items.
        toolbar.getMenu().findItem(R.id.action_search).setVisible(shown);
        toolbar.getMenu().findItem(R.id.action_filter).setVisible(shown);
    }

}
