/*
 * Shows a side-drawer filter panel with two forms, shown one at a time according to the mode: one
 * for price, manufacturer and UPC, the other for brand, size, colour, stores, distance range,
 * price and category. The host activity must implement ShopFilterDrawerListener, and Apply passes
 * the entered values to it through the applyFilter overload that matches the mode, while Discard
 * resets the visible form. Store ids and a category id arrive as fragment arguments. The category
 * is looked up on a background thread and posted back to the main thread, and the store ids are
 * mapped to display names once the activity exists. selectedRetailers (ids) and foundRetailers
 * (names) are kept in step by the store dialog, Select All and clearFields, and an empty pair
 * means all stores.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.ui.activities.SearchActivity;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ShopFilterDrawerFragment extends Fragment implements IBackPressable,
        View.OnClickListener, DrawerLayout.DrawerListener {

    private static final String EXTRA_RETAILER = "com.melvolor.sdk.EXTRA_RETAILER";
    private static final String EXTRA_CATEGORY = "com.melvolor.sdk.EXTRA_CATEGORY";

    /**
     * Selects which form is visible and which listener overload applyFilter calls; any other value
     * makes applyFilter and clearFields do nothing.
     */
    public static final int MODE_MELVOLOR = 0, MODE_RETAILIGENCE = 1;

    private EditText edLowerPrice, edUpperPrice, edManufacturer, edUpc, brand, minPrice, maxPrice;
    private Spinner size, color, range;
    private View categoryHolder, storeHolder, melvolorView, retailigenceView;
    private TextView categoryValue, storeList;

    private DrawerLayout drawerLayout;
    private FragmentActivity activity;
    private ShopFilterDrawerListener listener;
    private RRetailerCategory category;
    private long startTime;
    /**
     * Starts as MODE_MELVOLOR, so setMode must be called with a different value before the second
     * form becomes visible.
     */
    private int mode = MODE_MELVOLOR;
    /**
     * Holds store ids in selection order and is replaced by the argument list in onCreate; the
     * display names at the same positions are kept in foundRetailers.
     */
    private List<String> selectedRetailers = new ArrayList<>();
    /**
     * Display names of the selected stores, rebuilt from selectedRetailers in onActivityCreated
     * and from the dialog's choice on Apply; its contents also seed the category dialog.
     */
    private final List<String> foundRetailers = new ArrayList<>();
    /**
     * Store ids read from resources, at the same indexes as the display names in the stores array,
     * so an index chosen in the dialog picks both an id and a name.
     */
    private String[] retailerIds;

    /**
     * Packs the initially selected store ids and the category id into the arguments that onCreate
     * reads back.
     */
    public static ShopFilterDrawerFragment instance(ArrayList<String> retailers, long categoryId) {
        ShopFilterDrawerFragment fragment = new ShopFilterDrawerFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXTRA_RETAILER, retailers);
        bundle.putLong(EXTRA_CATEGORY, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Casting here makes any host activity that does not implement ShopFilterDrawerListener
        // fail with a ClassCastException at attach time.
        listener = (ShopFilterDrawerListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        activity = null;
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The lookup runs on a separate thread, so it stays off the main thread. selectedRetailers
            // is replaced with the list from the arguments. A missing category id is read as -1.
            selectedRetailers = getArguments().getStringArrayList(EXTRA_RETAILER);
            final long categoryId = getArguments().getLong(EXTRA_CATEGORY, -1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The database query runs on the worker thread, and only the result crosses to
                    // the main thread.
                    final RRetailerCategory found = MelvolorDatabase.getDatabase(
                            CApplication.instance().getApplicationContext()).retailerCategoryDao().getFirst(categoryId);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-null categoryValue means onCreateView has already run, so the
                            // label is updated at once; otherwise the result is only stored and
                            // onActivityCreated shows it.
                            if (categoryValue != null) {
                                setCategory(found);
                            } else {
                                category = found;
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Only inflates the layout and binds views and click handlers; all four buttons go to this
     * fragment's onClick, which tells them apart by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_filter_drawer_fragment, container, false);
        edLowerPrice = (EditText) view.findViewById(R.id.edLowerPrice);
        edUpperPrice = (EditText) view.findViewById(R.id.edUpperPrice);
        edManufacturer = (EditText) view.findViewById(R.id.edManufacturer);
        edUpc = (EditText) view.findViewById(R.id.edUpc);
        brand = (EditText) view.findViewById(R.id.brand);
        size = (Spinner) view.findViewById(R.id.size);
        color = (Spinner) view.findViewById(R.id.color);
        range = (Spinner) view.findViewById(R.id.range);
        categoryHolder = view.findViewById(R.id.category_holder);
        categoryValue = (TextView) view.findViewById(R.id.category_value);
        storeList = (TextView) view.findViewById(R.id.store_list);
        storeHolder = view.findViewById(R.id.store_holder);
        minPrice = (EditText) view.findViewById(R.id.min_price);
        maxPrice = (EditText) view.findViewById(R.id.max_price);
        View btnApply = view.findViewById(R.id.btnApply);
        View btnDiscard = view.findViewById(R.id.btnDiscard);
        View btnApplyR = view.findViewById(R.id.btnApplyR);
        View btnDiscardR = view.findViewById(R.id.btnDiscardR);
        btnApply.setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
        btnApplyR.setOnClickListener(this);
        btnDiscardR.setOnClickListener(this);
        melvolorView = view.findViewById(R.id.melvolor_layout);
        retailigenceView = view.findViewById(R.id.retailigence_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host layout must contain a DrawerLayout with this id. Locking both sides closed
        // stops swipe gestures from opening the drawer, so this fragment's openDrawer is the way
        // in.
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        drawerLayout.addDrawerListener(this);
        List<String> sizes = new ArrayList<>();
        sizes.add("Any");
        sizes.add("Small");
        sizes.add("Medium");
        sizes.add("Large");
        sizes.add("X-Large");
        // Adds 17 numeric sizes in half steps from 5.0 to 13.0: the bound 13.25 lets 13.0 in and
        // stops before 13.5. Locale.US keeps the decimal point a dot.
        for (float i = 5; i < 13.25; i += 0.5) {
            sizes.add(String.format(Locale.US, "%.1f", i));
        }
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_dropdown_item_1line, sizes);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        size.setAdapter(sizeAdapter);
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_dropdown_item_1line);
        List<String> fixedColors = Arrays.asList("Black", "Blue", "Brown", "Green", "Orange", "Purple", "Red", "Yellow", "White", "Grey", "Volt", "Olive", "Bamboo", "Anthracite", "Platinum", "Teal", "Russet", "Infrared", "Obsidian", "Violet", "Hay", "Ash", "Seaweed");
        colorAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        // The colours are sorted before "Any" is added, so "Any" stays at position 0, which
        // applyFilter reads as no colour filter.
        Collections.sort(fixedColors);
        colorAdapter.add("Any");
        colorAdapter.addAll(fixedColors);
        color.setAdapter(colorAdapter);
        ArrayAdapter<String> rangeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_dropdown_item_1line, Arrays.asList("5 miles", "10 miles", "15 miles", "20 miles", "25 miles", "30 miles", "35 miles", "40 miles", "45 miles", "50 miles"));
        colorAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        range.setAdapter(rangeAdapter);
        range.setSelection(1); // 10 miles
        // category may already hold the result that onCreate's lookup stored before the view
        // existed.
        if (category == null) {
            categoryValue.setText(R.string.any);
        } else {
            // Shows the dotted path with slashes, e.g. "Shoes.Running" becomes "Shoes / Running".
            categoryValue.setText(category.getPath().replace(".", " / "));
        }
        categoryHolder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CategoriesDialogFragment dialogFragment;
                // With no category, or a top-level one, the dialog is given the selected store
                // names; otherwise it is given the parent category's id.
                if (category == null || category.getParent() == null) {
                    dialogFragment = CategoriesDialogFragment.instance(foundRetailers.toArray(new String[foundRetailers.size()]));
                } else {
                    dialogFragment = CategoriesDialogFragment.instance(category.getParent().getId());
                }
                FragmentManager fragmentManager = getFragmentManager();
                // getFragmentManager returns null once the fragment is detached, and in that case
                // the tap does nothing.
                if (fragmentManager != null) {
                    dialogFragment.show(fragmentManager, "Categories");
                }
            }
        });
        final String[] stores = getResources().getStringArray(R.array.retailigence_stores);
        retailerIds = getResources().getStringArray(R.array.retailigence_stores_id);
        final List<String> retailers = Arrays.asList(retailerIds);
        // Maps each argument id to its display name by index; ids that are not in the resource
        // list are dropped from the names but stay in selectedRetailers.
        for (String selected : selectedRetailers) {
            int index = retailers.indexOf(selected);
            if (index >= 0) {
                foundRetailers.add(stores[index]);
            }
        }
        if (foundRetailers.isEmpty()) {
            storeList.setText(R.string.all);
        } else {
            storeList.setText(TextUtils.join(", ", foundRetailers));
        }
        storeHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the checked state each time the dialog opens, so it reflects the last
                // applied selection and not unapplied toggles from an earlier dialog.
                List<Integer> selected = new ArrayList<>();
                for (String select : selectedRetailers) {
                    int index = retailers.indexOf(select);
                    if (index >= 0) {
                        selected.add(index);
                    }
                }
                final boolean[] checked = new boolean[stores.length];
                final List<Integer> chosen = new ArrayList<>();
                for (Integer index : selected) {
                    // The checked test skips duplicate ids, so each store index appears in chosen
                    // at most once.
                    if (!checked[index]) {
                        checked[index] = true;
                        chosen.add(index);
                    }
                }
                new AlertDialogPaddedBuilder(activity)
                        .setTitle("Choose Stores")
                        .setMultiChoiceItems(stores, checked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // Items are added in click order, so a store that is checked later
                                // is listed after the ones already selected.
                                if (isChecked) {
                                    chosen.add(which);
                                } else if (chosen.contains(which)) {
                                    chosen.remove(Integer.valueOf(which));
                                }
                            }
                        })
                        .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog opens with the current selection checked. Apply
                                // replaces the whole selection with the items checked now.
                                // An empty choice means all stores.
                                foundRetailers.clear();
                                selectedRetailers.clear();
                                for (Integer item : chosen) {
                                    foundRetailers.add(stores[item]);
                                    selectedRetailers.add(retailerIds[item]);
                                }
                                if (foundRetailers.isEmpty()) {
                                    storeList.setText(R.string.all);
                                } else {
                                    storeList.setText(TextUtils.join(", ", foundRetailers));
                                }
                                // Changing the store set resets the category to Any, since the
                                // category dialog depends on which stores are selected.
                                category = null;
                                categoryValue.setText(R.string.any);
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .setNeutralButton("Select All", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Select All stores nothing and only clears both lists, because an
                                // empty selection already means all stores. The dialog's checked
                                // state is ignored.
                                foundRetailers.clear();
                                selectedRetailers.clear();
                                storeList.setText(R.string.all);
                            }
                        })
                        .show();
            }
        });
    }

    public void openDrawer() {
        // If the start drawer is already open, onBackPressed closes it and returns true, so
        // calling this again toggles the drawer shut.
        if (!onBackPressed()) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void applyFilter() {
        if (mode == MODE_MELVOLOR) {
            final String priceLowerString = edLowerPrice.getText().toString();
            final String priceUpperString = edUpperPrice.getText().toString();
            final double priceLower;
            final double priceUpper;
            // A blank lower price means 0. A value such as "12.5" is parsed to 12.5, while text
            // such as "abc" posts a toast and returns before the keyboards are hidden and before
            // the listener is called.
            if (!TextUtils.isEmpty(priceLowerString)) {
                try {
                    priceLower = Double.parseDouble(priceLowerString);
                } catch (NumberFormatException e) {
                    CApplication.BUS.post(new ToastEvent(R.string.invalid_lower_price, Toast.LENGTH_SHORT));
                    return;
                }
            } else {
                priceLower = 0;
            }
            if (!TextUtils.isEmpty(priceUpperString)) {
                try {
                    priceUpper = Double.parseDouble(priceUpperString);
                } catch (NumberFormatException e) {
                    CApplication.BUS.post(new ToastEvent(R.string.invalid_upper_price, Toast.LENGTH_SHORT));
                    return;
                }
            } else {
                // A blank upper price becomes 999,999,999, so only the lower bound limits the
                // results.
                priceUpper = 9.99999999E08;
            }

            final String manufacturer = edManufacturer.getText().toString();
            final String upc = edUpc.getText().toString();

            KeyboardUtils.hideKeyboard(activity, edLowerPrice);
            KeyboardUtils.hideKeyboard(activity, edUpperPrice);
            KeyboardUtils.hideKeyboard(activity, edManufacturer);
            KeyboardUtils.hideKeyboard(activity, edUpc);

            listener.applyFilter(priceLower, priceUpper, manufacturer, upc);
        } else if (mode == MODE_RETAILIGENCE) {
            // The brand text is passed as typed, and an empty string is still marked as set in
            // FilterOptions.
            String productName = brand.getText().toString();
            String productSize = size.getSelectedItem().toString();
            String productColor = color.getSelectedItem().toString().toLowerCase();
            // Position 0 of both spinners is "Any", which becomes null. Colours are lower-cased,
            // e.g. "Bamboo" becomes "bamboo".
            if (size.getSelectedItemPosition() == 0) {
                productSize = null;
            }
            if (color.getSelectedItemPosition() == 0) {
                productColor = null;
            }
            // Unlike the melvolor branch, blank or unparseable text silently stays 0. The price
            // is still passed with its "set" flag true.
            double minPriceValue = 0;
            try {
                minPriceValue = Double.parseDouble(minPrice.getText().toString());
            } catch (NumberFormatException e) {
                // keep default
            }
            double maxPriceValue = 0;
            try {
                maxPriceValue = Double.parseDouble(maxPrice.getText().toString());
            } catch (NumberFormatException e) {
                // keep default
            }

            KeyboardUtils.hideKeyboard(activity, minPrice);
            KeyboardUtils.hideKeyboard(activity, maxPrice);

            // Range is derived from the spinner position, e.g. position 1 gives (1 + 1) * 5 = 10
            // miles. selectedRetailers is stored by reference, so later changes to the selection
            // change the list held by these options.
            listener.applyFilter(new FilterOptions()
                    .setBrand(productName)
                    .setSize(productSize)
                    .setColor(productColor)
                    .setRetailers(selectedRetailers)
                    .setRange((range.getSelectedItemPosition() + 1) * 5)
                    .setMinPrice(minPriceValue)
                    .setMaxPrice(maxPriceValue)
                    .setCategory(category));
        }
    }

    /**
     * Resets only the fields of the form that is visible; the other form keeps its values.
     */
    private void clearFields() {
        if (mode == MODE_MELVOLOR) {
            edLowerPrice.setText(R.string.empty_string);
            edUpperPrice.setText(R.string.empty_string);
            edManufacturer.setText(R.string.empty_string);
            edUpc.setText(R.string.empty_string);
        } else if (mode == MODE_RETAILIGENCE) {
            brand.setText(R.string.empty_string);
            size.setSelection(0);
            color.setSelection(0);
            range.setSelection(3); // 20 miles
            // The category and both store lists are reset here as well, so they stay consistent
            // with the labels showing Any and All.
            categoryValue.setText(R.string.any);
            category = null;
            minPrice.setText(R.string.empty_string);
            maxPrice.setText(R.string.empty_string);
            foundRetailers.clear();
            selectedRetailers.clear();
            storeList.setText(R.string.all);
        }
    }

    /**
     * Checks both sides, whereas onBackPressed closes only the start drawer.
     */
    public boolean isOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START)
                || drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    public void setMode(int mode) {
        // Setting the current mode again is a no-op. Since mode starts as MODE_MELVOLOR, a first
        // call with that mode leaves the layout's initial visibility untouched.
        if (this.mode != mode) {
            this.mode = mode;
            if (this.mode == MODE_MELVOLOR) {
                melvolorView.setVisibility(View.VISIBLE);
                retailigenceView.setVisibility(View.GONE);
            } else if (this.mode == MODE_RETAILIGENCE) {
                melvolorView.setVisibility(View.GONE);
                retailigenceView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when it actually closes the start drawer, so the host can fall back to
        // its own back handling when false is returned.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Opening starts the session timer that onDrawerClosed reports, and hides the host's menu
     * while the filter is visible.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        CApplication.TRACKER.trackScreenName("Shop Filter Screen");
        startTime = System.currentTimeMillis();
        listener.showHideMenu(false);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The screen name reported after closing depends on the host: SearchActivity counts as
        // trending products, and any other host as products.
        CApplication.TRACKER.trackScreenName(activity instanceof SearchActivity ? "Trending Products Screen" : "Products Screen");
        // The elapsed time is in milliseconds since the last open. A close that comes before any
        // open measures from 0.
        CApplication.TRACKER.sendTimingEvent("SCREEN_SESSION", "SCREEN_VIEWED", "Shop Filter Screen", System.currentTimeMillis() - startTime);
        listener.showHideMenu(true);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * The drawer closes after any click, including Apply when applyFilter returned early on an
     * invalid price.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnDiscard || v.getId() == R.id.btnDiscardR) {
            clearFields();
        } else if (v.getId() == R.id.btnApply || v.getId() == R.id.btnApplyR) {
            applyFilter();
        }
        onBackPressed();
    }

    /**
     * Needs the view to exist, because categoryValue is dereferenced here; a null category shows
     * "Any".
     */
    public void setCategory(RRetailerCategory category) {
        this.category = category;
        if (category == null) {
            categoryValue.setText(R.string.any);
        } else {
            categoryValue.setText(category.getPath().replace(".", " / "));
        }
    }

    /**
     * Receives the filter results: the four-argument overload from the price, manufacturer and UPC
     * form, the FilterOptions overload from the other form. It also toggles the host menu while
     * the drawer is open.
     */
    public interface ShopFilterDrawerListener {

        void applyFilter(double lowerPrice, double upperPrice, String manufacturer, String upc);

        void applyFilter(FilterOptions options);

        void showHideMenu(boolean show);
    }

    /**
     * Each setter also raises a matching *Set flag, even when it is given null or 0, so a reader
     * can tell "set to nothing" apart from "never set". inStockOnly has no such flag and is not
     * set by this fragment.
     */
    public static class FilterOptions {
        private String brand;
        private boolean brandSet;
        private String size;
        private boolean sizeSet;
        private String color;
        private boolean colorSet;
        private List<String> retailers;
        private boolean retailersSet;
        private int range;
        private boolean rangeSet;
        private boolean inStockOnly;
        private RRetailerCategory category;
        private boolean categorySet;
        private double maxPrice;
        private boolean maxPriceSet;
        private double minPrice;
        private boolean minPriceSet;

        public String getBrand() {
            return brand;
        }

        public FilterOptions setBrand(String brand) {
            this.brand = brand;
            brandSet = true;
            return this;
        }

        public String getSize() {
            return size;
        }

        public FilterOptions setSize(String size) {
            this.size = size;
            sizeSet = true;
            return this;
        }

        public String getColor() {
            return color;
        }

        public FilterOptions setColor(String color) {
            this.color = color;
            colorSet = true;
            return this;
        }

        List<String> getRetailers() {
            return retailers;
        }

        /**
         * Stores the list object it is given, not a copy.
         */
        FilterOptions setRetailers(List<String> retailers) {
            this.retailers = retailers;
            retailersSet = true;
            return this;
        }

        public int getRange() {
            return range;
        }

        /**
         * Expects a distance in miles, e.g. 10 for the "10 miles" spinner entry.
         */
        public FilterOptions setRange(int range) {
            this.range = range;
            rangeSet = true;
            return this;
        }

        boolean isInStockOnly() {
            return inStockOnly;
        }

        FilterOptions setInStockOnly(boolean inStockOnly) {
            this.inStockOnly = inStockOnly;
            return this;
        }

        public RRetailerCategory getCategory() {
            return category;
        }

        public FilterOptions setCategory(RRetailerCategory category) {
            this.category = category;
            categorySet = true;
            return this;
        }

        double getMaxPrice() {
            return maxPrice;
        }

        FilterOptions setMaxPrice(double maxPrice) {
            this.maxPrice = maxPrice;
            maxPriceSet = true;
            return this;
        }

        double getMinPrice() {
            return minPrice;
        }

        /**
         * 0 is a value that counts as set here; isMinPriceSet only tells whether setMinPrice was
         * called.
         */
        FilterOptions setMinPrice(double minPrice) {
            this.minPrice = minPrice;
            minPriceSet = true;
            return this;
        }

        boolean isBrandSet() {
            return brandSet;
        }

        boolean isSizeSet() {
            return sizeSet;
        }

        boolean isColorSet() {
            return colorSet;
        }

        boolean isRetailersSet() {
            return retailersSet;
        }

        boolean isRangeSet() {
            return rangeSet;
        }

        boolean isCategorySet() {
            return categorySet;
        }

        boolean isMaxPriceSet() {
            return maxPriceSet;
        }

        boolean isMinPriceSet() {
            return minPriceSet;
        }
    }
}
