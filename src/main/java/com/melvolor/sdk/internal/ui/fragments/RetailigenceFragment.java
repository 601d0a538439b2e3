/*
 * Shows a paged product search from the retailigence API in a list and loads the next page when
 * the user scrolls to the bottom. instance() packs the query, retailer ids, category id and
 * tutorial flag into arguments, which onCreate reads. onViewCreated sends the first request
 * through restartTask. success() then drops unusable rows, sorts each page by retailer name and
 * appends it to ShopMelvolorAdapter. A new search submission or applyFilter resets page,
 * prevLastItem and the adapter before calling restartTask again, so the next response starts a
 * fresh list. Every request is built from the shared fields (query, page, range, brand, price
 * bounds, category, retailers) as they stand at that moment.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RLocation;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProduct;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RProductsResponse;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailer;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RRetailerCategory;
import com.melvolor.sdk.api.modules.v1_1.retailigence.RetailigenceSearchRequest;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment showing paged Retailigence product search results, sorted by retailer name.
 */
public class RetailigenceFragment extends TrackableFragment implements
        AdapterView.OnItemClickListener, Callback<RProductsResponse> {

    /**
     * Bundle keys that instance() writes and onCreate reads back.
     */
    private static final String EXTRA_QUERY = "com.melvolor.sdk.EXTRA_QUERY";
    private static final String EXTRA_RETAILER = "com.melvolor.sdk.EXTRA_RETAILER";
    private static final String EXTRA_TUTORIAL = "com.melvolor.sdk.EXTRA_TUTORIAL";
    private static final String EXTRA_CATEGORY = "com.melvolor.sdk.EXTRA_CATEGORY";
    /**
     * Page size for every request, and the per-retailer cap when a retailer list is set.
     */
    private static final int DEFAULT_LIMIT = 100;

    /**
     * Retailer ids that narrow the search. This can be null when the argument was null;
     * restartTask treats null and empty alike and sends no retailer filter.
     */
    private List<String> retailers = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * The request in flight. restartTask cancels it before starting another. Because the instance
     * is retained, it stays non-null across view re-creation, so a recreated view does not fire a
     * duplicate first request.
     */
    private CancelableTask searchTask;

    private String query;

    /**
     * merchantIds may be null. categoryId is resolved to a stored category in onCreate, and no
     * matching category leaves category null.
     */
    public static RetailigenceFragment instance(String query, ArrayList<String> merchantIds, long categoryId, boolean tutorialMode) {
        final RetailigenceFragment fragment = new RetailigenceFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(EXTRA_QUERY, query);
        bundle.putStringArrayList(EXTRA_RETAILER, merchantIds);
        bundle.putBoolean(EXTRA_TUTORIAL, tutorialMode);
        bundle.putLong(EXTRA_CATEGORY, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Its path is sent as the search category. Null sends none.
     */
    private RRetailerCategory category;
    /**
     * page is 1-based and only grows through the scroll listener until a reset. range is in miles
     * and starts at 15.
     */
    private int page = 1, range = 15;
    /**
     * Price bounds start at 0 and change only through applyFilter.
     */
    private double minPrice, maxPrice;
    private String brand, size, color;
    /**
     * Set only when the host activity implements the listener interface, so every use checks for
     * null.
     */
    private SearchFragment.OnSearchFragmentListener searchListener;
    private ShopMelvolorAdapter adapterProduct;

    private FragmentActivity activity;
    private boolean tutorialMode;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is cached here and cleared in onDetach. It is used for the adapter, the
        // action bar, the keyboard and the back press.
        activity = getActivity();
        if (activity instanceof SearchFragment.OnSearchFragmentListener) {
            searchListener = (SearchFragment.OnSearchFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        searchListener = null;
        activity = null;
        super.onDetach();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setRetainInstance keeps the adapter, searchTask, page and filters across configuration
        // changes. That is why onViewCreated reuses the adapter and skips the initial request when
        // one already ran.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString(EXTRA_QUERY);
            retailers = getArguments().getStringArrayList(EXTRA_RETAILER);
            tutorialMode = getArguments().getBoolean(EXTRA_TUTORIAL, false);
            final long categoryId = getArguments().getLong(EXTRA_CATEGORY, -1);
            final MelvolorDatabase database = MelvolorDatabase.getDatabase(
                    CApplication.instance().getApplicationContext());
            category = database.retailerCategoryDao().getFirst(categoryId);
        }
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_retailigence, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        // emptyView is the list's default empty view. restartTask swaps in the progress bar while
        // a request runs on an empty list.
        emptyView.setText(R.string.no_items);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        listView.setEmptyView(emptyView);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A retained fragment keeps its adapter, so the rows already loaded reappear on the new
        // ListView.
        if (adapterProduct == null) {
            adapterProduct = new ShopMelvolorAdapter(activity);
        }
        listView.setAdapter(adapterProduct);
        listView.setOnItemClickListener(this);

        if (!TextUtils.isEmpty(query)) {
            // Assumes the host is an AppCompatActivity; any other host fails this cast.
            final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.searching_for, query));
            }
        }

        // Starts a request for the current page only the first time the view is created.
        if (searchTask == null) {
            restartTask();
        }
        // PauseOnScrollListener pauses image loading only during a fling. The override detects the
        // bottom of the list: lastItem equals totalItemCount. It requests the next page only once
        // per total count. Example: 100 rows with 10 visible from row 90 gives lastItem 100, which
        // matches the total, and prevLastItem 0 differs, so page becomes 2 and prevLastItem 100.
        // Further scroll events at the bottom do nothing until the list grows. An empty list gives
        // 0 == 0 with prevLastItem 0, so it does not trigger.
        final AbsListView.OnScrollListener scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (prevLastItem != lastItem) {
                        page++;
                        prevLastItem = lastItem;
                        restartTask();
                    }
                }
            }
        };
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Total row count at which the last page request fired. It is reset to 0 together with page so
     * that paging starts over.
     */
    private int prevLastItem;

    @Override
    protected String getScreenName() {
        // Screen name reported to the tracking base class.
        return "Trending Products Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.shop_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        final MenuItem filter = menu.findItem(R.id.action_filter);
        // The filter action is hidden in tutorial mode; the search action always shows.
        filter.setVisible(!tutorialMode);

        searchView.setFocusable(false);
        if (searchListener != null) {
            // When the host supplies a listener, the search box uses its suggestions adapter and
            // suggestion handler.
            searchView.setSuggestionsAdapter(searchListener.getAdapter());
            searchView.setOnSuggestionListener(searchListener.getOnSuggestionListener());
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // A submission that is empty after trimming, or equal to the current query, is
                // ignored. Otherwise paging and the adapter are reset before restartTask, and the
                // untrimmed text is forwarded to the host. Returning true means the SearchView
                // does no default handling.
                final String trimmedQuery = s.trim();
                if (!TextUtils.equals(query, trimmedQuery) && !TextUtils.isEmpty(trimmedQuery)) {
                    page = 1;
                    prevLastItem = 0;
                    query = trimmedQuery;
                    adapterProduct.clear();
                    restartTask();
                    if (searchListener != null) {
                        searchListener.getOnQueryTextListener().onQueryTextSubmit(s);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are only forwarded; returning false leaves default handling to the
                // SearchView.
                if (searchListener != null) {
                    searchListener.getOnQueryTextListener().onQueryTextChange(s);
                }
                return false;
            }
        });

        // Check if a query was passed
        if (!TextUtils.isEmpty(query)) {
            final String copyQuery = query;
            // Restores the current query in the expanded search box. Passing false to setQuery
            // avoids a submission, so no second search starts.
            searchItem.expandActionView();
            searchView.setQuery(copyQuery, false);

            // Hiding the keyboard
            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.dismissDropDown();
            KeyboardUtils.hideKeyboard(activity, searchAutoComplete);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void restartTask() {
        // Cancelling the previous request stops a response for an old page, query or filter from
        // being appended after a reset.
        if (searchTask != null) {
            searchTask.cancel();
        }
        // Only an empty list shows the progress bar. Later pages load silently below the existing
        // rows.
        if (adapterProduct.getCount() == 0) {
            listView.setEmptyView(progressBar);
            emptyView.setVisibility(View.GONE);
        }
        // With retailers, each retailer may return up to DEFAULT_LIMIT items; without them,
        // maxPerRetailer is 0. Callers must set page and the filter fields before calling, because
        // the request copies them now.
        final boolean hasRetailers = retailers != null && !retailers.isEmpty();
        final RetailigenceSearchRequest.Builder builder = new RetailigenceSearchRequest.Builder()
                .setKeywords(query).setPage(page).setPageSize(DEFAULT_LIMIT)
                .setMaxPerRetailer(hasRetailers ? DEFAULT_LIMIT : 0)
                .setRange(range).setBrand(brand).setColor(color)
                .setMinPrice(minPrice).setMaxPrice(maxPrice).setSize(size)
                .setCategory(category == null ? null : category.getPath());
        if (hasRetailers) {
            builder.setRetailerIds(retailers.toArray(new String[retailers.size()]));
        }
        searchTask = NetworkModule.v1_1().retailigence().searchProductsTask(builder.build(), this);
    }

    @Override
    public void success(RProductsResponse productsResponse) {
        // The response can arrive after the fragment is detached, when its views may no longer be
        // usable.
        if (!isAdded()) return;

        // Change notification is paused so that the many add() calls produce one
        // notifyDataSetChanged at the end.
        adapterProduct.setNotifyOnChange(false);
        if (productsResponse != null && productsResponse.getResult() != null) {
            // Products without a location, retailer or retailer name are dropped. This lets the
            // comparator below dereference all three without null checks.
            final List<RProduct> products = new ArrayList<>();
            for (RProduct rProduct : productsResponse.getResult()) {
                final RLocation location = rProduct.getLocation();
                if (location != null) {
                    final RRetailer retailer = location.getRetailer();
                    if (retailer != null && retailer.getName() != null) {
                        products.add(rProduct);
                    }
                }
            }
            // Sorting covers only this page, which is appended after earlier pages. Example: page
            // 1 [B, A] becomes [A, B]; a page 2 of [A2] then yields [A, B, A2].
            Collections.sort(products, new Comparator<RProduct>() {
                @Override
                public int compare(RProduct lhs, RProduct rhs) {
                    return lhs.getLocation().getRetailer().getName()
                            .compareTo(rhs.getLocation().getRetailer().getName());
                }
            });
            adapterProduct.addAll(products);
        }

        adapterProduct.notifyDataSetChanged();

        // Runs for null or failed responses too, so the progress bar always gives way to the "no
        // items" view.
        listView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void failure(Throwable e) {
        // A failure is handled as an empty response: no rows are added, the spinner is hidden and
        // no error is shown.
        success(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as a back press.
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (searchListener != null) {
            // The position resolves through the adapter, so it maps to the text-filtered or
            // in-stock list when one of those is active.
            final RProduct product = adapterProduct.getItem(position);
            // Range is in miles, listener expects meters
            searchListener.onItemClick(product, range * 1609.344);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public void applyFilter(ShopFilterDrawerFragment.FilterOptions options) {
        // Only the options marked as set overwrite a field; unset options keep their previous
        // value. The retailer list is copied into a new list.
        if (options.isBrandSet()) {
            brand = options.getBrand();
        }
        if (options.isSizeSet()) {
            size = options.getSize();
        }
        if (options.isColorSet()) {
            color = options.getColor();
        }
        if (options.isRangeSet()) {
            range = options.getRange();
        }
        if (options.isCategorySet()) {
            category = options.getCategory();
        }
        if (options.isRetailersSet()) {
            retailers = new ArrayList<>(options.getRetailers());
        }
        if (options.isMinPriceSet()) {
            minPrice = options.getMinPrice();
        }
        if (options.isMaxPriceSet()) {
            maxPrice = options.getMaxPrice();
        }

        // Any filter change restarts paging from page 1 with an empty list, even if nothing
        // changed.
        page = 1;
        prevLastItem = 0;
        adapterProduct.clear();
        restartTask();

        // In-stock-only filtering is done locally by the adapter, so it is applied after the
        // request. The new response is filtered when it arrives.
        adapterProduct.setInStock(options.isInStockOnly());
        adapterProduct.notifyDataSetChanged();
    }

    /**
     * The base adapter holds every loaded product, and inStockList mirrors the in-stock ones in
     * load order. getCount, getItem and the rows read from the text-filter list if one is active,
     * then from the in-stock list if enabled, else from all products.
     */
    private static class ShopMelvolorAdapter extends BaseMelvolorAdapter<RProduct> {

        static class Holder {
            LetterImageView ivItemPicture;
            TextView title;
            TextView price;
        }

        /**
         * Kept in step with the base list only through add and clear. insert throws so that no
         * other path can add rows out of step.
         */
        private final List<RProduct> inStockList = new ArrayList<>();
        private boolean inStock;
        private boolean isFiltered;
        private List<RProduct> filteredList = new ArrayList<>();
        private Filter filter = new ProductFilter();

        ShopMelvolorAdapter(Context context) {
            super(context);
        }

        void setInStock(boolean inStock) {
            this.inStock = inStock;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public int getCount() {
            return getCount(false);
        }

        /**
         * With superOnly set, the text filter is skipped but the in-stock choice still applies.
         * ProductFilter therefore searches only in-stock rows while that mode is on.
         */
        private int getCount(boolean superOnly) {
            if (!superOnly && isFiltered) {
                return filteredList.size();
            } else if (inStock) {
                return inStockList.size();
            }
            return super.getCount();
        }

        @Override
        public RProduct getItem(int position) {
            return getItem(position, false);
        }

        private RProduct getItem(int position, boolean superOnly) {
            if (!superOnly && isFiltered) {
                return filteredList.get(position);
            } else if (inStock) {
                return inStockList.get(position);
            }
            return super.getItem(position);
        }

        @Override
        public void add(RProduct object) {
            // Each product goes into the base list, and in-stock products also go into
            // inStockList.
            if (object.isInStock()) {
                inStockList.add(object);
            }
            super.add(object);
        }

        @Override
        public void addAll(Collection<? extends RProduct> collection) {
            // Each element is routed through add so that inStockList stays in sync.
            for (RProduct product : collection)
                add(product);
        }

        @Override
        public void addAll(RProduct... items) {
            for (RProduct product : items)
                add(product);
        }

        @Override
        public void insert(RProduct object, int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            inStockList.clear();
            super.clear();
        }

        /**
         * Images are cached in memory and on disk. resetViewBeforeLoading clears a recycled row so
         * it does not briefly show the previous product's image.
         */
        private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(null)
                .resetViewBeforeLoading(true).build();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Row views are recycled, and a Holder in the view tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.row_inner_shop_item_list, parent, false);
                holder = new Holder();
                holder.ivItemPicture = (LetterImageView) convertView.findViewById(R.id.ivItemPicture);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final RProduct product = getItem(position);
            if (product != null) {
                holder.title.setText(product.getName());
                // The placeholder letter is the upper-cased first character of the name, or '?'
                // when there is no name.
                if (TextUtils.isEmpty(product.getName())) {
                    holder.ivItemPicture.setLetter('?');
                } else {
                    final String name = product.getName().toUpperCase();
                    holder.ivItemPicture.setLetter(name.charAt(0));
                }

                // The large image is preferred over the small one, and the URL is trimmed. Without
                // either, the image is cleared so a recycled row shows only its letter.
                if (!TextUtils.isEmpty(product.getLargeImage())) {
                    ImageLoader.getInstance().displayImage(product.getLargeImage().trim(), holder.ivItemPicture, options);
                } else if (!TextUtils.isEmpty(product.getSmallImage())) {
                    ImageLoader.getInstance().displayImage(product.getSmallImage().trim(), holder.ivItemPicture, options);
                } else {
                    // Clear the image
                    holder.ivItemPicture.setImageDrawable(null);
                }

                // A price of exactly 0 hides the price. USD prices get a leading "$", and others
                // get the currency code after the number. Example: 12.5 in EUR shows the formatted
                // number followed by " EUR".
                if (product.getPrice() == 0.0) {
                    holder.price.setVisibility(View.GONE);
                } else {
                    if (TextUtils.equals(product.getCurrency(), "USD")) {
                        holder.price.setText("$" + Product.CURRENCY_FORMAT.format(product.getPrice()));
                    } else {
                        holder.price.setText(Product.CURRENCY_FORMAT.format(product.getPrice()) + " " + product.getCurrency());
                    }
                    holder.price.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        private class ProductFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match on the product name. Example: "shoe" matches
                // "Running Shoes". An empty constraint returns null, which publishResults takes as
                // "no text filter".
                final String filterString = constraint.toString().toLowerCase();
                final FilterResults results = new FilterResults();
                final List<RProduct> list = new ArrayList<>();
                if (TextUtils.isEmpty(filterString)) {
                    return null;
                }

                // Only rows present at filtering time are matched. Pages loaded later stay out of
                // filteredList until the filter runs again.
                final int count = getCount(true);
                RProduct product;
                for (int i = 0; i < count; i++) {
                    product = getItem(i, true);
                    if (!TextUtils.isEmpty(product.getName())) {
                        if (product.getName().toLowerCase().contains(filterString)) {
                            list.add(product);
                        }
                    }
                }
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null results switch the text filter off but keep the previous filteredList
                // object, which getCount and getItem then ignore.
                isFiltered = results != null;
                if (results != null) {
                    filteredList = (List<RProduct>) results.values;
                }
                notifyDataSetChanged();
            }
        }
    }
}
