/*
 * Runs the search screen: it hosts the search, shop, POI and filter fragments, feeds a
 * search-history suggestion list to the SearchView, and turns a picked result into a map
 * destination. onItemClick dispatches on the result's type. Floor labels switch the floor and
 * finish. Backend products go through a store choice, reverse geocoding and an inventory lookup.
 * External retailer products go through a building lookup, then region and label lookups with
 * picker dialogs. Every product path ends in openDestination(ShowPoiEvent), which either returns a
 * result Intent to a calling activity or posts the event on CApplication.BUS, then finishes.
 * Submitting a query saves a history entry and restarts loader 1, which reloads up to 5 matches
 * into HistoryAdapter.
 */
package com.melvolor.sdk.internal.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.AllBuildingsRequest;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RInventoriesResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RLocation;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.api.modules.v1.RegionsModuleV1;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.SwitchFloorBySearchEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.CSearchHistory;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.receivers.CustomResultReceiver;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.ui.fragments.ICategoryActivity;
import com.melvolor.sdk.internal.ui.fragments.ProductDetailDialogFragment;
import com.melvolor.sdk.internal.ui.fragments.SearchFragment;
import com.melvolor.sdk.internal.ui.fragments.SearchPOIFragment;
import com.melvolor.sdk.internal.ui.fragments.ShopFilterDrawerFragment;
import com.melvolor.sdk.internal.ui.fragments.ShopFragment;
import com.melvolor.sdk.internal.ui.fragments.TrackableFragment;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragments and the SearchView call back into this activity through the implemented listener
 * interfaces, so it is the single place where their results meet.
 */
@SuppressWarnings({"WeakerAccess"})
public class SearchActivity extends BaseTutorialActivity implements ProductDetailDialogFragment.InnerShopProductClick,
        ShopFilterDrawerFragment.ShopFilterDrawerListener,
        SearchFragment.OnSearchFragmentListener, SearchView.OnQueryTextListener,
        LoaderManager.LoaderCallbacks<List<CSearchHistory>>, SearchView.OnSuggestionListener, ICategoryActivity {

    // Carries raw retailer names; onCreate maps them to store ids and keeps only the ones it
    // recognises.
    public static final String EXTRA_RETAILER = "com.melvolor.sdk.EXTRA_RETAILERS";
    public static final String EXTRA_TUTORIAL = "com.melvolor.sdk.EXTRA_TUTORIAL";
    // The keys from here down are private: openDestination writes most of them into the result
    // Intent when the screen was started for a result, and onCreate reads EXTRA_POSITION and
    // EXTRA_CATEGORY from the launch Intent.
    private static final String EXTRA_ACTION = "com.melvolor.sdk.EXTRA_ACTION";
    private static final String EXTRA_BUILDING_ID = "com.melvolor.sdk.EXTRA_BUILDING_ID";
    private static final String EXTRA_CATEGORY = "com.melvolor.sdk.EXTRA_CATEGORY";
    private static final String EXTRA_FLOOR_ID = "com.melvolor.sdk.EXTRA_FLOOR_ID";
    private static final String EXTRA_POI = "com.melvolor.sdk.EXTRA_POI";
    private static final String EXTRA_POSITION = "com.melvolor.sdk.EXTRA_POSITION";
    private static final String EXTRA_POSITION_LAT = "com.melvolor.sdk.EXTRA_POSITION_LAT";
    private static final String EXTRA_POSITION_LON = "com.melvolor.sdk.EXTRA_POSITION_LON";
    private static final String EXTRA_PRODUCT = "com.melvolor.sdk.EXTRA_PRODUCT";
    private static final String EXTRA_ZOOM = "com.melvolor.sdk.EXTRA_ZOOM";

    // Looked up again by its container id after a configuration change; onBackPressed and the
    // filter menu use it without a null check.
    private ShopFilterDrawerFragment filterFragment;
    // Non-null only while a shop list is shown, or after one was restored; it decides the filter
    // drawer mode and whether applyFilter has a target.
    private ShopFragment shopFragment;
    private SearchFragment searchFragment;
    private Toolbar toolbar;
    // Also hides the up arrow and sends back presses to closeActivity instead of the fragments.
    private boolean tutorialMode;
    private HistoryAdapter historyAdapter;
    // Current SearchView text, read by the history loader when it runs; onQueryTextChange compares
    // against it to skip repeated reloads.
    private String query;
    // Holds the mapped store ids, not the names passed in the Intent.
    private ArrayList<String> retailers;
    // Position of the building given at launch; the first choice when locating an external
    // retailer product.
    private CLatLng position;

    // Sent with every clicked external product to searchQueryProduct; nothing in this class
    // changes it.
    private long lastSearchRequestId = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate so isTutorialMode already gives the Intent's value while the
        // base class is being created.
        tutorialMode = getIntent().getBooleanExtra(EXTRA_TUTORIAL, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Local copy: it reaches the query field only when a fresh search screen is built below.
        String query = getIntent().getStringExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY");
        position = (CLatLng) getIntent().getSerializableExtra(EXTRA_POSITION);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // In tutorial mode there is no up arrow, and back goes through closeActivity in
            // onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(!tutorialMode);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Starts with no cursor; onLoadFinished supplies one each time the history loader
        // completes.
        historyAdapter = new HistoryAdapter(this);

        // Map retailer names to Retailigence store ids, tolerating quotes, dashes and spaces
        ArrayList<String> retailers = getIntent().getStringArrayListExtra(EXTRA_RETAILER);
        ArrayList<String> retailigenceRetailers = new ArrayList<>();
        if (retailers != null) {
            // The two arrays are parallel: a name found at index i in the first maps to the id at
            // index i in the second.
            String[] retailigenceStore = getResources().getStringArray(R.array.retailigence_stores);
            String[] retailigenceStoreId = getResources().getStringArray(R.array.retailigence_stores_id);

            List<String> retailigenceStoreList = new ArrayList<>(retailigenceStore.length);
            for (String s : retailigenceStore) {
                // Names are lowercased once here, and each input is lowercased below, so the match
                // ignores case.
                retailigenceStoreList.add(s.toLowerCase());
            }

            // Worked case: input "\"Acme-Mart\" " becomes "\"acme-mart\"". Stripping quotes gives
            // "acme-mart" and stripping dashes gives "\"acmemart\"". If the list holds "acmemart",
            // only the last try, which strips spaces, dashes and quotes together, finds it.
            for (String s : retailers) {
                if (!TextUtils.isEmpty(s)) {
                    s = s.toLowerCase().trim();
                    int index = retailigenceStoreList.indexOf(s);
                    if (index < 0) {
                        index = retailigenceStoreList.indexOf(s.replace("\"", ""));
                    }
                    if (index < 0) {
                        index = retailigenceStoreList.indexOf(s.replace("-", ""));
                    }
                    if (index < 0) {
                        index = retailigenceStoreList.indexOf(s.replace(" ", "").replace("-", "").replace("\"", ""));
                    }
                    // Names that match nothing are dropped. With no extra or no matches the list
                    // is empty rather than null.
                    if (index >= 0) {
                        retailigenceRetailers.add(retailigenceStoreId[index]);
                    }
                }
            }
        }
        this.retailers = retailigenceRetailers;

        // Fragments are added only on a fresh start; after recreation the fragment manager has
        // already restored them and they are looked up instead.
        if (savedInstanceState == null) {
            long category = getIntent().getLongExtra(EXTRA_CATEGORY, -1);
            // A positive category opens only the filter drawer for that category, without a search
            // fragment. The default of -1, like 0, selects the search mode below.
            if (category > 0) {
                filterFragment = ShopFilterDrawerFragment.instance(retailigenceRetailers, category);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.filter_holder, filterFragment)
                        .commit();
            } else {
                // Only this branch seeds the query field, so category launches start with a null
                // query.
                this.query = query;
                filterFragment = ShopFilterDrawerFragment.instance(retailigenceRetailers, -1);
                // The search fragment gets its own copy of the id list, separate from the one kept
                // in retailers and given to the filter drawer.
                searchFragment = SearchFragment.instance(query, new ArrayList<>(retailigenceRetailers), tutorialMode);
                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.root, searchFragment)
                        .add(R.id.filter_holder, filterFragment)
                        .commit();
            }
        } else {
            // The filter drawer is found by its container, the search and shop fragments by their
            // type; a fragment not present leaves its field null.
            filterFragment = (ShopFilterDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.filter_holder);
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SearchFragment) searchFragment = (SearchFragment) fragment;
                if (fragment instanceof ShopFragment) shopFragment = (ShopFragment) fragment;
            }
        }
    }

    @Override
    protected void onStop() {
        // Callbacks are detached so geocoder results that arrive after the screen stops no longer
        // touch dialogs or adapters. The single inventory receiver is kept and reattached by
        // checkInventoryAndOpen; the per-row receivers are dropped.
        if (addressesReceiver != null) {
            addressesReceiver.setResultReceiver(null);
        }
        for (CustomResultReceiver receiver : containerAddressReceivers) {
            receiver.setResultReceiver(null);
        }
        containerAddressReceivers.clear();
        super.onStop();
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.root_view);
    }

    @Override
    protected boolean isTutorialMode() {
        return tutorialMode;
    }

    @Override
    protected void beforeCloseActivity() {

    }

    @Override
    protected void afterCloseActivity() {
        // The splash activity is looked up by name, so this compiles without that class. When it
        // is absent only the stack trace is printed and no activity starts, although the tutorial
        // flag is saved first.
        try {
            Class clazz = Class.forName("com.melvolor.app.activities.SplashActivity");
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tutorial_shown", true).apply();
            Intent intent = new Intent(this, clazz);
            // NEW_TASK with CLEAR_TASK starts the splash screen as the root of a fresh task,
            // removing this screen and any others from the current one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public SearchView.OnQueryTextListener getOnQueryTextListener() {
        return this;
    }

    @Override
    public SearchView.OnSuggestionListener getOnSuggestionListener() {
        return this;
    }

    @Override
    public void showProductOnMap(final ProductWrapper product) {
        if (product.getContainers() == null || product.getContainers().isEmpty()) {
            throw new IllegalArgumentException();
        }
        // The launch extras, which onQueryTextSubmit keeps up to date with the latest query,
        // travel with the product into the result or event.
        product.setLastSearchIntent(getIntent().getExtras());
        if (product.getContainers().size() == 1) {
            checkInventoryAndOpen(product, product.getContainers().get(0));
        } else {
            final List<ContainerWrapper> items = new ArrayList<>();
            for (V1.Container container : product.getContainers()) {
                // A container with building id 0 takes its floor id as building id;
                // checkInventoryAndOpen applies the same fallback when it builds the event.
                if (container.getBuildingId() == 0) {
                    container.setBuildingId(container.getFloorId());
                }
                items.add(new ContainerWrapper(container));
            }
            final ArrayAdapter adapter =
                    new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice, items);
            // Receivers from an earlier picker are detached first, so their late addresses cannot
            // update this dialog.
            for (CustomResultReceiver receiver : containerAddressReceivers) {
                receiver.setResultReceiver(null);
            }
            containerAddressReceivers.clear();
            for (final ContainerWrapper wrapper : items) {
                // Each receiver is bound to its own row. Result code 0 means an address was found;
                // the refresh makes the row's toString show the name and address.
                CustomResultReceiver receiver = new CustomResultReceiver(null, new CustomResultReceiver.OnResultReceiver() {
                    @Override
                    public void onReceiveResult(final int resultCode, final Bundle resultData) {
                        // The receiver has no handler, so the adapter is updated only after
                        // hopping to the UI thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (resultCode == 0) {
                                    wrapper.setAddress(resultData.getString("com.melvolor.sdk.RESULT_ADDRESS_KEY"));
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
                containerAddressReceivers.add(receiver);
                GeocoderIntentService.getAddressByLocation(this, wrapper.getLocation(), receiver, Locale.getDefault(), true);
            }
            new AlertDialogPaddedBuilder(this)
                    .setTitle("Choose Store")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rows were built in container order, so the clicked row index selects
                            // the matching container.
                            checkInventoryAndOpen(product, product.getContainers().get(which));
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    // One receiver per row of the store picker; replaced on each multi-store pick and emptied in
    // onStop.
    private List<CustomResultReceiver> containerAddressReceivers = new ArrayList<>();
    // A single receiver reused across inventory checks. Each call detaches the old callback before
    // attaching a new one, so only the latest check can act on a geocoder result.
    private CustomResultReceiver addressesReceiver;

    private void checkInventoryAndOpen(final ProductWrapper product, final V1.Container container) {
        // Shows the progress dialog and reverse geocodes the container to get a postal code and
        // city. Result code 1 skips the inventory request. Otherwise the first stock entry's
        // inventory becomes the availability text. Every outcome, including a failed request, ends
        // in openDestination, which hides the dialog.
        final LatLng position = new LatLng(container.getLatitude(), container.getLongitude());
        CApplication.BUS.post(ProgressDialogEvent.show());

        if (addressesReceiver != null) {
            addressesReceiver.setResultReceiver(null);
        } else {
            addressesReceiver = new CustomResultReceiver(null);
        }
        addressesReceiver.setResultReceiver(new CustomResultReceiver.OnResultReceiver() {
            @Override
            public void onReceiveResult(final int resultCode, final Bundle resultData) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The event is built inside the callback, after geocoding, and highlights
                        // the container's region on arrival.
                        final ShowPoiEvent event = new ShowPoiEvent(container.getBuildingId() == 0 ? container.getFloorId() : container.getBuildingId(),
                                container.getFloorId(), product, position).setHighlightRegion(container.getRegionId());
                        if (resultCode == 1) {
                            product.setInventory("Availability: Unknown");
                            openDestination(event);
                        } else {
                            String postalCode = resultData.getString("com.melvolor.sdk.POSTAL_CODE");
                            String city = resultData.getString("com.melvolor.sdk.RESULT_CITY_KEY");
                            // The company item id must parse as a long, and a single UPC is sent,
                            // so at most one product is checked.
                            NetworkModule.v1().products().inventory(product.getBusinessName(),
                                    Collections.singletonList(product.getUpc()), Long.parseLong(product.getCompanyItemId()),
                                    postalCode, city, null, new Callback<List<V1.Stock>>() {
                                        @Override
                                        public void success(List<V1.Stock> response) {
                                            if (response == null || response.isEmpty()) {
                                                product.setInventory("Availability: Unknown");
                                            } else {
                                                product.setInventory(String.format("Availability: %s",
                                                        response.get(0).getInventory()));
                                            }
                                            openDestination(event);
                                        }

                                        @Override
                                        public void failure(Throwable t) {
                                            product.setInventory("Availability: Unknown");
                                            openDestination(event);
                                        }
                                    });
                        }
                    }
                });
            }
        });

        // Started only after the callback is attached, so a fast result cannot be lost.
        GeocoderIntentService.getAddressByLocation(this, position, addressesReceiver, Locale.US, false);
    }

    private void openDestination(ShowPoiEvent event) {
        // Hides the progress dialog that each product flow shows before its lookups.
        CApplication.BUS.post(ProgressDialogEvent.hide());
        // When a caller used startForResult, the destination goes back as a result Intent;
        // otherwise the event is posted on the bus for the running map.
        if (getCallingActivity() != null) {
            Intent result = new Intent();

            result.putExtra(EXTRA_ACTION, "com.melvolor.sdk.ACTION_NOTIFICATION_PRODUCT");
            LatLng position = event.getPosition();
            result.putExtra(EXTRA_POSITION_LAT, position.latitude);
            result.putExtra(EXTRA_POSITION_LON, position.longitude);
            result.putExtra(EXTRA_BUILDING_ID, event.getBuildingId());
            result.putExtra(EXTRA_FLOOR_ID, event.getFloorId());
            // Zooms above 21 are capped at 20: 22 becomes 20, while 21 stays 21.
            result.putExtra(EXTRA_ZOOM, event.getZoom() > 21 ? 20 : event.getZoom());
            result.putExtra(EXTRA_POI, true);
            result.putExtra(EXTRA_PRODUCT, event.getProduct());

            setResult(Activity.RESULT_OK, result);
        } else {
            // The bus path always uses zoom 18, whatever the event carried.
            event.setZoom(18f);
            CApplication.BUS.post(event);
        }
        // Both paths close this screen, so any follow-up happens in the caller or in the bus
        // subscribers.
        finish();
    }

    // Position priority: the launch position from the current building, then the product's own
    // location, then the live positioning module. With none of these, the progress dialog is
    // hidden again, a toast is shown and no lookup runs.
    private void showProductOnMap(final RProduct product, final double range) {
        CApplication.BUS.post(ProgressDialogEvent.show());
        RLocation location = product.getLocation();
        LatLng positionInternal = null;
        if (position != null) {
            positionInternal = position.asLatLng();
        } else if (location.getLocation() != null) {
            positionInternal = location.getLocation().asLatLng();
        } else {
            PositioningModule posModule = PositioningModule.get();
            positionInternal = posModule.getPosition();
        }

        if (positionInternal == null) {
            CApplication.BUS.post(ProgressDialogEvent.hide());
            CApplication.BUS.post(new ToastEvent("Can't get position", Toast.LENGTH_SHORT));
            return;
        }

        // Final copy so the background task can capture the chosen position.
        final LatLng position = positionInternal;

        // Buildings are matched by the retailer's name; the same name later drives the label
        // search inside a building.
        final String retailerName = product.getLocation().getRetailer().getName();
        final ProductWrapper productWrapper = new ProductWrapper(product).setLastSearchIntent(getIntent().getExtras());
        // All blocking lookups run on the network executor. Each one swallows its own failure, so
        // one failing source still leaves the others' results.
        NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                // Inventory is fetched only when the product has no quantity text, and only the
                // first result's quantity is used.
                if (TextUtils.isEmpty(product.getQuantityText())) {
                    try {
                        RInventoriesResponse inventoriesResponse = NetworkModule.v1_1().retailigence().getInventory(product.getId(), product.getLocation().getId());
                        if (inventoriesResponse.getResult() != null && !inventoriesResponse.getResult().isEmpty()) {
                            productWrapper.setInventory(inventoriesResponse.getResult().get(0).getQuantityText());
                        }
                    } catch (Throwable ignored) { }
                }
                List<V1.NearbyBuilding> nearbyBuildings = null;
                List<CBuilding> buildings = null;
                try {
                    // Nearby buildings within 500 of the position for this retailer name; the
                    // result may be null if the call fails.
                    nearbyBuildings = NetworkModule.v1().buildings().nearby(position, 500, retailerName, false);
                } catch (Throwable ignored) {
                }
                try {
                    // Exact business-name match, at most 10 buildings within the given range of
                    // the position, starting from the first.
                    AllBuildingsRequest request = new AllBuildingsRequest.Builder()
                            .setBusinessName(retailerName)
                            .setExactMatch(true)
                            .setOffset(0)
                            .setLimit(10)
                            .setPosition(position)
                            .setRadius(range)
                            .build();
                    buildings = NetworkModule.v1().buildings().all(request, false);

                } catch (Throwable ignored) {
                }

                final List<Object> items = new ArrayList<>();

                // Each nearby building is split into one entry per region, so a building with 3
                // regions gives 3 picker rows that each carry a single region. Buildings with null
                // regions add nothing.
                if (nearbyBuildings != null) {
                    for (V1.NearbyBuilding nb : nearbyBuildings) {
                        if (nb.getRegions() != null) {
                            for (V1.Region region : nb.getRegions()) {
                                items.add(new V1.NearbyBuilding().setBuildingId(nb.getBuildingId())
                                        .setPosition(nb.getPosition())
                                        .setName(nb.getName())
                                        .setRegions(Collections.singletonList(region))
                                        .setAddress(nb.getAddress())
                                        .setType(nb.getType()));
                            }
                        }
                    }
                }
                if (buildings != null) {
                    // Full building records follow the nearby entries, so picker rows list nearby
                    // matches first.
                    items.addAll(buildings);
                }


                // Dialogs need the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!items.isEmpty()) {
                            // The retailer name goes in as the region name, and the product types
                            // are joined with dots to form the category: ["food", "snacks"] gives
                            // "food.snacks".
                            showPickerDialog(items, product.getLocation().getRetailer().getName(),
                                    TextUtils.join(".", product.getProductType()), productWrapper);
                        } else {
                            onNoResults(productWrapper);
                        }
                    }
                });
            }
        });
    }

    private void onNoResults(final ProductWrapper product) {
        // Hides the progress dialog before telling the user that no building matched.
        CApplication.BUS.post(ProgressDialogEvent.hide());
        new AlertDialogPaddedBuilder(this)
                .setTitle(R.string.error)
                .setMessage("Sorry, but we can't find any Melvolor building associated with \"" + product.getName() + "\". ")
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    // Picks the building for an external retailer product. If any entry is the currently selected
    // building, it opens at once without a dialog. A single entry also opens directly; otherwise
    // the user chooses.
    private void showPickerDialog(final List<Object> items, final String regionName, final String category,
                                  final ProductWrapper product) {

        // CBuilding entries are compared by server id and nearby entries by building id, both
        // against the selected building's server id; the first match in list order wins.
        if (CApplication.state().selectedBuilding() != null) {
            for (Object item : items) {
                if (item instanceof CBuilding && ((CBuilding) item).getServerId() == CApplication.state().selectedBuilding().getServerId()) {
                    openDestination(item, regionName, category, product);
                    return;
                } else if (item instanceof V1.NearbyBuilding && ((V1.NearbyBuilding) item).getBuildingId() == CApplication.state().selectedBuilding().getServerId()) {
                    openDestination(item, regionName, category, product);
                    return;
                }
            }
        }

        // Reached only when the selected building is not in the list; the progress dialog comes
        // down before a choice is offered.
        CApplication.BUS.post(ProgressDialogEvent.hide());

        if (items.size() == 1) {
            openDestination(items.get(0), regionName, category, product);
        } else {
            // Rows show each entry's toString.
            ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, items);
            new AlertDialogPaddedBuilder(this)
                    .setTitle("Choose Store")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openDestination(items.get(which), regionName, category, product);
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    // Finds a spot inside the chosen building. For a full building it searches regions in the
    // category and labels matching the retailer name, up to 5 labels. If both come back empty, it
    // retries labels with the category text and, failing that, falls back to the building's own
    // position. A nearby entry searches only labels in the category, else uses its single region's
    // centre. Other types do nothing.
    private void openDestination(final Object item, final String regionName, final String category, final ProductWrapper product) {
        if (item instanceof CBuilding) {
            CApplication.BUS.post(ProgressDialogEvent.show());
            final CBuilding building = (CBuilding) item;
            NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    List<CRegion> regions = null;
                    List<CLabel> labels = null;
                    try {
                        // The cast reaches the overload that filters a building's regions by
                        // category.
                        regions = ((RegionsModuleV1) NetworkModule.v1().regions()).get(building, category, true);
                    } catch (Throwable ignored) {
                    }
                    try {
                        labels = NetworkModule.v1().labels().search(
                                new V1.SearchPOIParamsBuilder().setBuildingId(building.getServerId())
                                        .setLabelText(regionName).setLimit(5).build());
                    } catch (Throwable ignored) {
                    }
                    List<CFloorItem> floorItems = new ArrayList<>();
                    if (regions != null) {
                        floorItems.addAll(regions);
                    }
                    if (labels != null) {
                        floorItems.addAll(labels);
                    }
                    // Regions come before labels in the combined list, so they appear first in the
                    // picker.
                    if (!floorItems.isEmpty()) {
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        showPickerDialog(floorItems, product);
                    } else {
                        try {
                            labels = NetworkModule.v1().labels().search(
                                    new V1.SearchPOIParamsBuilder().setBuildingId(building.getServerId())
                                            .setLabelText(category).setLimit(5).build());
                        } catch (Throwable ignored) {
                        }
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        if (labels != null && !labels.isEmpty()) {
                            floorItems.addAll(labels);
                            showPickerDialog(floorItems, product);
                        } else {
                            // Last resort: the building's server id is used as both building and
                            // floor id.
                            openDestination(new ShowPoiEvent(building.getServerId(), building.getServerId(), product, building.getPosition()));
                        }
                    }
                }
            });
        } else if (item instanceof V1.NearbyBuilding) {
            NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                    V1.NearbyBuilding building = (V1.NearbyBuilding) item;
                    // Entries built in showProductOnMap carry exactly one region, so the first is
                    // the only one.
                    V1.Region region = building.getRegions().get(0);
                    List<CFloorItem> floorItems = new ArrayList<>();
                    List<CLabel> labels = null;
                    try {
                        labels = NetworkModule.v1().labels().search(
                                new V1.SearchPOIParamsBuilder().setBuildingId(building.getBuildingId())
                                        .setLabelText(category).setLimit(5).build());
                    } catch (Throwable ignored) {
                    }
                    if (labels != null && !labels.isEmpty()) {
                        floorItems.addAll(labels);
                        showPickerDialog(floorItems, product);
                    } else {
                        openDestination(new ShowPoiEvent(building.getBuildingId(), region.getFloorId(), product, MapUtils.getMidPoint(region.getData().getBounds())));
                    }
                }
            });
        }
    }

    // A single floor item opens directly. Otherwise the row index maps into items. Called on the
    // network executor, so the picker is built on the UI thread.
    private void showPickerDialog(final List<CFloorItem> items, final ProductWrapper product) {
        if (items.size() == 1) {
            // Called with one item, this opens it without any dialog.
            openDestination(items.get(0), product);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayAdapter adapter = new ArrayAdapter(SearchActivity.this, android.R.layout.select_dialog_singlechoice, items);
                    new AlertDialogPaddedBuilder(SearchActivity.this)
                            .setMessage("Choose Store")
                            .setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // items and the adapter share the same list, so the row index
                                    // selects the clicked floor item.
                                    openDestination(items.get(which), product);
                                }
                            })
                            .show();
                }
            });
        }
    }

    // The floor is read from the local database on the io scheduler, and the result arrives on the
    // main thread. The event takes its building and floor ids from the stored floor. A label opens
    // at its position and a region at the centre of its bounds; other item types and database
    // errors open nothing.
    private void openDestination(final CFloorItem item, final ProductWrapper product) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .floorDao()
                .getWithRx(item.getFloorId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<CFloor>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(CFloor floor) {
                        if (item instanceof CLabel) {
                            openDestination(new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(), product, item.getPosition()));
                        } else if (item instanceof CRegion) {
                            CRegion region = (CRegion) item;
                            openDestination(new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(), product,
                                    MapUtils.getMidPoint(region.getData().getBounds())));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        if (tutorialMode) {
            closeActivity();
        } else {
            // The filter drawer gets the first chance to handle back; the default back runs only
            // when it reports it did not.
            if (!filterFragment.onBackPressed()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // Mode 0 filters the visible shop list; mode 1 is used when no shop list is showing.
            filterFragment.setMode(shopFragment != null ? 0 : 1);
            filterFragment.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void applyFilter(double lowerPrice, double upperPrice, String manufacturer, String upc) {
        // Price and manufacturer filters apply only to a shop list; without one they are ignored.
        if (shopFragment != null) {
            shopFragment.applyFilter(lowerPrice, upperPrice, manufacturer, upc);
        }
    }

    @Override
    public void applyFilter(ShopFilterDrawerFragment.FilterOptions options) {
    }

    @Override
    public void showHideMenu(boolean show) {
        // Both menu items must exist in the toolbar menu; they are shown or hidden together.
        toolbar.getMenu().findItem(R.id.action_search).setVisible(show);
        toolbar.getMenu().findItem(R.id.action_filter).setVisible(show);
    }

    @Override
    public void onButtonMoreVisible(boolean show, int type, String query) {

    }

    @Override
    public void onButtonMoreClick(int type, String query) {
        long selectedBlding = -1;
        if (CApplication.state().selectedBuilding() != null) {
            selectedBlding = CApplication.state().selectedBuilding().getServerId();
        }
        TrackableFragment fragment = null;
        shopFragment = null;

        if (type == 2) {
            shopFragment = ShopFragment.instance(selectedBlding, null, null, query);
            fragment = shopFragment;
        } else if (type == 1) {
            fragment = SearchPOIFragment.instance(selectedBlding, query);
        }

        // The search fragment is hidden rather than removed, and the transaction goes on the back
        // stack, so back brings the search results back.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(searchFragment)
                    .addToBackStack(null)
                    .add(R.id.root, fragment, "NextFragment")
                    .commit();
        }
    }

    @Override
    public boolean onSuggestionSelect(int i) {
        // Returning false leaves selection handling to the SearchView.
        return false;
    }

    @Override
    public void onItemClick(Object item, double range) {
        if (item instanceof CFloorItemText) {
            CFloorItemText label = (CFloorItemText) item;
            // A min zoom of exactly 0 is treated as unset and raised to 15 before the average zoom
            // is read.
            if (Float.compare(label.getMinZoom(), 0f) == 0) {
                label.setMinZoom(15f);
            }
            // Averages below 16 become 19.5: 14 gives 19.5, while 17 stays 17.
            float zoom = label.getAverageZoom() < 16
                    ? 19.5f
                    : label.getAverageZoom();
            // Synchronous database read on the calling thread; the label's floor is assumed to be
            // stored locally.
            CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .floorDao()
                    .get(label.getFloorId());

            // The flag tells the map whether the floor must change: true when the label's floor
            // differs from the selected one.
            if (floor.getServerId() != CApplication.state().selectedFloor().getServerId()) {
                CApplication.BUS.post(new SwitchFloorBySearchEvent(floor, new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(),
                        zoom, label.getPosition(), label.getRotation(), label), true));
            } else {
                CApplication.BUS.post(new SwitchFloorBySearchEvent(floor, new ShowPoiEvent(floor.getBuildingId(), floor.getServerId(),
                        zoom, label.getPosition(), label.getRotation(), label), false));
            }
            finish();
        } else if (item instanceof Product) {
            ProductWrapper product = new ProductWrapper((Product) item);
            showProductOnMap(product);
        } else if (item instanceof RProduct) {
            NetworkModule.v1_1().products().searchQueryProduct(lastSearchRequestId, (RProduct) item, new NetworkModule.SimpleCallback());
            // Default search radius: 20 miles in meters
            showProductOnMap((RProduct) item, range > 0 ? range : 20 * 1609.344);
        }
    }

    // Animates the map to zoom 20, drops a red marker at the position and removes it 15000 ms
    // later on the UI thread. Nothing happens when no map listener is registered.
    private void showLabelPosition(LatLng position) {
        if (MainDeepZoomListener.get() != null) {
            MainDeepZoomListener.get().animateCamera(position, 20);
            final Marker marker = MainDeepZoomListener.get().addCustomMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_red_36dp))
                    .position(position)
                    .zIndex(100)
                    .draggable(true));
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainDeepZoomListener.get().removeCustomMarker(marker);
                        }
                    });
                }
            }, 15000);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String q) {
        onQueryTextSubmit(q, true);
        // Returning false lets the SearchView also run its default submit handling.
        return false;
    }

    private void onQueryTextSubmit(String q, boolean hideKeyboard) {
        // The query is also written into the launch Intent, so the extras stored on products carry
        // the latest search.
        query = q;
        getIntent().putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", q);

        CUser user = CUser.current();
        // History is kept only for a signed-in user and a non-empty query. A repeated query marks
        // its existing entry as used instead of adding a duplicate.
        if (user != null && !TextUtils.isEmpty(q)) {
            CSearchHistory history = CSearchHistory.load(user, q);
            if (history != null) {
                history.markUsed();
            } else {
                history = new CSearchHistory(user.getServerId(), q);
            }
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .searchHistoryDao()
                    .add(history);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.searching_for, q));
        }
        // Reloads the suggestions for the new query.
        restartLoader();

        MenuItem menuItem = toolbar.getMenu().findItem(R.id.action_search);
        SearchView view = (SearchView) menuItem.getActionView();
        SearchView.SearchAutoComplete autoComplete = view.findViewById(R.id.search_src_text);
        // The suggestion dropdown is closed after a submit; the keyboard stays open when the
        // submit came from a suggestion click.
        autoComplete.dismissDropDown();
        if (hideKeyboard) {
            KeyboardUtils.hideKeyboard(this, autoComplete);
        }
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Unchanged text returns early without reloading, so repeated change events for the same
        // text do not restart the loader.
        if (TextUtils.equals(query, s)) {
            return true;
        }
        query = s;
        restartLoader();
        return false;
    }

    @Override
    public Loader<List<CSearchHistory>> onCreateLoader(int id, Bundle args) {
        // The loader reads the query field when it runs, not when it was created, and returns at
        // most 5 history entries.
        return new BaseAsyncTaskLoader<List<CSearchHistory>>(this) {
            @Override
            public List<CSearchHistory> loadInBackground() {
                return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                        .searchHistoryDao()
                        .get(query, 5);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<List<CSearchHistory>> loader, List<CSearchHistory> data) {
        // CursorAdapter needs an _id column; the query column is what HistoryAdapter displays.
        MatrixCursor cursor = new MatrixCursor(new String[]{BaseColumns._ID, "query"});
        for (CSearchHistory item : data) {
            cursor.addRow(new String[]{String.valueOf(item.getId()), item.getQuery()});
        }
        // changeCursor also closes the previous cursor.
        historyAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<List<CSearchHistory>> loader) {
        // Dropping the cursor on reset keeps the adapter off data that is no longer valid.
        historyAdapter.changeCursor(null);
    }

    @Override
    public boolean onSuggestionClick(int i) {
        SearchView view = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        String query = historyAdapter.getText(i);
        view.setQuery(query, false);
        onQueryTextSubmit(query, false);
        return true;
    }

    @Override
    public void restartLoader() {
        // Loader id 1 is the only loader here; restarting drops any load still running for an
        // older query.
        getSupportLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public CursorAdapter getAdapter() {
        return historyAdapter;
    }

    // Each start variant funnels into the six-argument one; retailers must not be null because it
    // is copied into a new list.
    public static void start(Context context, String query, @Nullable CBuilding currentBuilding, List<String> retailers, long category) {
        start(context, query, currentBuilding, retailers, category, false);
    }

    public static void start(Context context, String query, @Nullable CBuilding currentBuilding, List<String> retailers) {
        start(context, query, currentBuilding, retailers, -1, false);
    }

    // Always non-tutorial and uncategorised. Starting for a result is what makes openDestination
    // reply with a result Intent instead of posting an event.
    public static void startForResult(Activity context, String query, @Nullable CBuilding currentBuilding, List<String> retailers, int requestCode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        if (currentBuilding != null) {
            intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_BUILDING", currentBuilding.getServerId());
            // The building position becomes the first choice when locating external retailer
            // products.
            intent.putExtra(EXTRA_POSITION, new CLatLng(currentBuilding.getPosition()));
        }
        intent.putExtra(EXTRA_TUTORIAL, false);
        intent.putExtra(EXTRA_CATEGORY, -1);
        intent.putStringArrayListExtra(EXTRA_RETAILER, new ArrayList<>(retailers));
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, String query, @Nullable CBuilding currentBuilding, List<String> retailers,
                             boolean tutorialMode) {
        start(context, query, currentBuilding, retailers, -1, tutorialMode);
    }

    public static void start(Context context, String query, @Nullable CBuilding currentBuilding, List<String> retailers,
                             long category, boolean tutorialMode) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        if (currentBuilding != null) {
            intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_BUILDING", currentBuilding.getServerId());
            intent.putExtra(EXTRA_POSITION, new CLatLng(currentBuilding.getPosition()));
        }
        intent.putExtra(EXTRA_TUTORIAL, tutorialMode);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putStringArrayListExtra(EXTRA_RETAILER, new ArrayList<>(retailers));
        context.startActivity(intent);
    }

    @Override
    public void onCategorySelected(RRetailerCategory category) {
        if (filterFragment != null) {
            filterFragment.setCategory(category);
        }
    }

    // The address starts out null and is filled in later by the geocoder callback. The picker's
    // rows show toString: the name, and the address once it is known.
    private static class ContainerWrapper {
        private V1.Container container;
        private String address;

        ContainerWrapper(V1.Container container) {
            this.container = container;
        }

        public String getName() {
            return container.getLabelText();
        }

        public String getBusinessName() {
            return container.getBusinessName();
        }

        public String getAddress() {
            return address;
        }

        public ContainerWrapper setAddress(String address) {
            this.address = address;
            return this;
        }

        /**
         * Builds a new LatLng on each call from the container's coordinates; this is what the
         * geocoder looks up.
         */
        public LatLng getLocation() {
            return new LatLng(container.getLatitude(), container.getLongitude());
        }

        @Override
        public String toString() {
            // Before the geocoder answers, a row shows only the label text; afterwards the address
            // goes on a second line.
            return address == null ? getName() : getName() + "\n" + address;
        }
    }

    // Shows history entries from the cursor built in onLoadFinished, using the same
    // single-TextView row for list and dropdown.
    public static class HistoryAdapter extends CursorAdapter {

        public HistoryAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return LayoutInflater.from(context).inflate(R.layout.spinner_item_dropdown, viewGroup, false);
        }

        @Override
        public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
            return newView(context, cursor, viewGroup);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView textView = (TextView) view;
            textView.setText(cursor.getString(cursor.getColumnIndex("query")));
        }

        /**
         * Moves the cursor to the given row and reads its query column; onSuggestionClick uses
         * this to fill the SearchView.
         */
        public String getText(int position) {
            Cursor cursor = (Cursor) getItem(position);
            return cursor.getString(cursor.getColumnIndex("query"));
        }
    }

}
