/*
 * Shows a paged, searchable list of products for one building, fetched from the v1 product search
 * and appended to a private adapter. Arguments set by instance() fill the building, categories and
 * query in onCreate. onViewCreated builds the adapter and starts the first request, and a scroll
 * listener asks for the next page when the last row comes into view. restartTask cancels any
 * running request and asks for DEFAULT_LIMIT items starting at the adapter's current count, so the
 * adapter size doubles as the paging offset. A new query or filter clears the adapter first, so
 * the offset starts again at zero.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.R;
import com.melvolor.sdk.adapters.BaseMelvolorAdapter;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.ui.widgets.LetterImageView;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.utils.BitmapFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends TrackableFragment implements AdapterView.OnItemClickListener, Callback<List<Product>> {

    /**
     * Page size sent with every request; the next offset grows by the number of items that
     * actually arrived, not by this value.
     */
    private static final int DEFAULT_LIMIT = 20;
    private ShopMelvolorAdapter adapterProduct;
    private ProgressBar progressBar;
    private TextView emptyView;
    private ListView listView;
    /**
     * End position that last triggered a load, so repeated onScroll calls at the same end position
     * do not request the same page again.
     */
    private int prevLastItem = -1;
    private FragmentActivity activity;
    private SearchFragment.OnSearchFragmentListener searchListener;
    private CancelableTask searchTask;
    private CBuilding building;
    private String category1;
    private String category2;
    private String query;
    /**
     * These filter defaults are what applyFilter compares against. manufacturer and upc are
     * dereferenced there, so they must stay non-null.
     */
    private String manufacturer = "";
    private String upc = "";
    private double minPrice = 0;
    private double maxPrice = 999999999;

    /**
     * The building id is stored as a long; onCreate reads -1 when the key is missing.
     */
    public static ShopFragment instance(long buildingId, String category, String subCategory, String query) {
        ShopFragment fragment = new ShopFragment();
        Bundle args = new Bundle();
        args.putLong("com.melvolor.sdk.EXTRA_KEYS_BUILDING", buildingId);
        args.putString("com.melvolor.sdk.EXTRA_KEYS_CATEGORY1", category);
        args.putString("com.melvolor.sdk.EXTRA_KEYS_CATEGORY2", subCategory);
        args.putString("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The search listener is set only when the host activity implements the interface, and
        // that decides what a row tap does.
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
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null building is handled everywhere below: no title, an empty business name and no
            // wait-time indicator.
            building = CBuilding.load(getArguments().getLong("com.melvolor.sdk.EXTRA_KEYS_BUILDING", -1));
            category1 = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_CATEGORY1");
            category2 = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_CATEGORY2");
            query = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_QUERY");
        }
        // Retaining the instance keeps the building, query and filters across configuration
        // changes. onViewCreated still builds a new adapter, so products are fetched again from
        // offset 0.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inner_shop, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_items);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // While the first page loads, restartTask swaps this empty view for the progress bar, and
        // success swaps it back.
        listView.setEmptyView(emptyView);
        return view;
    }

    /**
     * Must run after onViewCreated, because it uses the adapter created there. It does nothing
     * when all four values match the current ones.
     */
    public void applyFilter(double minPrice, double maxPrice, String manufacturer, String upc) {
        // The prices are compared exactly as doubles. Passing a null manufacturer or upc stores
        // it, and the next call then throws here.
        if (this.minPrice == minPrice && this.maxPrice == maxPrice && this.manufacturer.equals(manufacturer) && this.upc.equals(upc)) {
            return;
        }
        this.minPrice = minPrice;
        this.maxPrice = maxPrice;
        this.manufacturer = manufacturer;
        this.upc = upc;

        // Clearing drops the count to zero, so restartTask asks for offset 0 and shows the
        // progress bar.
        adapterProduct.clear();
        restartTask();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapterProduct = new ShopMelvolorAdapter(activity);
        listView.setAdapter(adapterProduct);
        listView.setOnItemClickListener(this);

        // The host must be an AppCompatActivity with a support action bar. The subtitle is, for
        // example, "Food / Snacks" for two categories, or the searching_for text when a query is
        // set.
        if (building != null) {
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(building.getName());
            if (TextUtils.isEmpty(query)) {
                String subtitle = category1;
                if (!TextUtils.isEmpty(category2)) {
                    subtitle = subtitle + " / " + category2;
                }
                ((AppCompatActivity) activity).getSupportActionBar().setSubtitle(subtitle);
            } else {
                ((AppCompatActivity) activity).getSupportActionBar().setSubtitle(getString(R.string.searching_for, query));
            }
        }
        // First page load; later pages come from the scroll listener below.
        restartTask();

        // Loads the next page once the list is scrolled to its end
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Calling super keeps the image loader pausing while the list flings, as set by
                // the constructor flags.
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Example: first 15 and visible 5 give 20; with 20 rows that is the end, so offset
                // 20 is requested. An empty list also gives 0 == 0, which counts as the end once.
                int lastItem = firstVisibleItem + visibleItemCount;

                if (lastItem == totalItemCount) {
                    // After a page arrives the total grows, for example to 40, so the next end
                    // differs. If a page adds nothing, the end stays the same and loading stops.
                    if (prevLastItem != lastItem) {
                        prevLastItem = lastItem;
                        restartTask();
                    }
                }
            }
        };
        listView.setOnScrollListener(listener);
    }

    @Override
    protected String getScreenName() {
        return "Products Screen";
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // With a host listener, the product goes to the host with 0 as the second argument.
        // Otherwise a detail dialog opens only when both the building and the product are
        // non-null.
        if (searchListener != null) {
            searchListener.onItemClick(adapterProduct.getItem(position), 0);
        } else {
            if (building != null) {
                Product product = adapterProduct.getItem(position);
                if (product != null) {
                    ProductDetailDialogFragment.newInstance(new ProductWrapper(product), building.getPosition())
                            .show(activity.getSupportFragmentManager(), "details");
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.shop_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The host sees the raw text before the local trimmed check.
                if (searchListener != null) {
                    searchListener.getOnQueryTextListener().onQueryTextSubmit(s);
                }

                final String newQuery = s.trim();
                // Example: the query is null and the user submits "  ". The trimmed text ""
                // differs under TextUtils.equals, but both values are empty, so nothing reloads.
                if (!TextUtils.equals(query, newQuery)) {
                    if (!TextUtils.isEmpty(newQuery) || !TextUtils.isEmpty(query)) {
                        query = newQuery;
                        adapterProduct.clear();
                        restartTask();
                    }
                }
                // Returning true marks the submit as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (searchListener != null) {
                    searchListener.getOnQueryTextListener().onQueryTextChange(s);
                }
                // Returning false leaves the SearchView's own handling of text changes in place.
                return false;
            }
        });

        if (searchListener != null) {
            searchView.setOnSuggestionListener(searchListener.getOnSuggestionListener());
            searchView.setSuggestionsAdapter(searchListener.getAdapter());
        }

        // Restores the current query into the expanded field without submitting it (false), so no
        // new request starts. The suggestion drop-down and the keyboard are then hidden.
        if (!TextUtils.isEmpty(query)) {
            String oldQuery = query;
            searchItem.expandActionView();
            searchView.setQuery(oldQuery, false);
            SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            autoComplete.dismissDropDown();
            KeyboardUtils.hideKeyboard(activity, autoComplete);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up button behaves like Back.
            case android.R.id.home: {
                activity.onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every new request cancels the running one first, so only the latest request's result is
     * expected to arrive.
     */
    private void restartTask() {
        if (searchTask != null) {
            searchTask.cancel();
        }

        // Only an empty list shows the spinner; when appending a page, the existing rows stay
        // visible.
        if (adapterProduct.getCount() == 0) {
            listView.setEmptyView(progressBar);
            emptyView.setVisibility(View.GONE);
        }

        // With no building, the business name sent is the empty string.
        String name = "";

        if (building != null) {
            name = building.getName();
        }
        // The offset is the current row count. Example: with 40 rows loaded, the request skips 40
        // and asks for 20.
        searchTask = NetworkModule.v1().products().searchTask(new V1.SearchProductParamsBuilder()
                .setBusinessName(name)
                .setCategory1(category1)
                .setCategory2(category2)
                .setQuery(query)
                .setManufacturer(manufacturer)
                .setUpc(upc)
                .setLowerPrice(minPrice)
                .setUpperPrice(maxPrice)
                .setOffset(adapterProduct.getCount())
                .setLimit(DEFAULT_LIMIT)
                .build(), this);
    }

    @Override
    public void success(List<Product> response) {
        // A response that arrives after the fragment is removed is dropped, because the views may
        // be gone.
        if (!isAdded()) {
            return;
        }

        // Notification is turned off while the page is added and sent once afterwards.
        adapterProduct.setNotifyOnChange(false);
        if (response != null) {
            adapterProduct.addAll(response);
        }
        adapterProduct.notifyDataSetChanged();
        // Puts the empty text back as the empty view and hides the spinner, whatever the outcome.
        listView.setEmptyView(emptyView);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void failure(Throwable throwable) {
        // A failure is treated as an empty page: nothing is appended and the spinner gives way to
        // the empty text. prevLastItem already equals the end position, so scrolling does not
        // retry.
        success(null);
    }


    /**
     * Product list adapter with an optional name filter. While isFiltered is set, count and
     * getItem read filteredList; otherwise they read the base list.
     */
    private class ShopMelvolorAdapter extends BaseMelvolorAdapter<Product> {
        private boolean isFiltered;
        private List<Product> filteredList = new ArrayList<>();
        private Filter filter = new ProductFilter();
        private DisplayImageOptions options;

        ShopMelvolorAdapter(Context mContext) {
            super(mContext);
            // Images are cached in memory and on disk, and each view is reset before loading, so a
            // recycled row does not show the previous picture.
            options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(null)
                    .resetViewBeforeLoading(true)
                    .build();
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
         * ignoreFilter lets ProductFilter scan the full list even while a filter is active.
         */
        private int getCount(boolean ignoreFilter) {
            if (!ignoreFilter && isFiltered) {
                return filteredList.size();
            }
            return super.getCount();
        }

        @Override
        public Product getItem(int position) {
            return getItem(position, false);
        }

        private Product getItem(int position, boolean ignoreFilter) {
            if (!ignoreFilter && isFiltered) {
                return filteredList.get(position);
            }
            return super.getItem(position);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated once, and their child views are kept in a Holder tag for reuse.
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.row_inner_shop_item_list, parent, false);
                holder = new Holder();
                holder.ivItemPicture = (LetterImageView) convertView.findViewById(R.id.ivItemPicture);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.ivIndicator = (ImageView) convertView.findViewById(R.id.ivIndicator);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Product product = getItem(position);
            if (product != null) {
                // The name is parsed as HTML. The letter placeholder is its first character in
                // upper case, or '?' when there is no name.
                holder.title.setText(TextUtils.isEmpty(product.getItemName()) ? "" : Html.fromHtml(product.getItemName()));
                if (TextUtils.isEmpty(product.getItemName())) {
                    holder.ivItemPicture.setLetter('?');
                } else {
                    holder.ivItemPicture.setLetter(product.getItemName().toUpperCase().charAt(0));
                }
                boolean hasImage = false;
                // The image URL is taken from imageUrl, or failing that from the detailed
                // description, only if the text starts with "http". The check is made before
                // trimming.
                if (!TextUtils.isEmpty(product.getImageUrl()) && product.getImageUrl().startsWith("http")) {
                    hasImage = true;
                    ImageLoader.getInstance().displayImage(product.getImageUrl().trim(), holder.ivItemPicture, options);
                } else if (!TextUtils.isEmpty(product.getDetailedDescription()) && product.getDetailedDescription().startsWith("http")) {
                    hasImage = true;
                    ImageLoader.getInstance().displayImage(product.getDetailedDescription().trim(), holder.ivItemPicture, options);
                }

                // Without a URL, the old picture is cleared so a recycled row does not keep it.
                if (!hasImage) {
                    holder.ivItemPicture.setImageDrawable(null);
                }

                String price = product.getPrice();
                // Empty, "$0.00" and "0.00" hide the price. Example: "$12.5" becomes "12.5" and is
                // reformatted with CURRENCY_FORMAT behind "$". Text that cannot be parsed, such as
                // "12,50", is shown as "$12,50".
                if (!TextUtils.isEmpty(price) && !price.equals("$0.00") && !price.equals("0.00")) {
                    if (price.contains("$")) {
                        price = price.replace("$", "");
                    }
                    try {
                        price = "$" + Product.CURRENCY_FORMAT.format(Float.parseFloat(price));
                    } catch (NumberFormatException e) {
                        price = "$" + price;
                    }
                    holder.price.setText(price);
                    holder.price.setVisibility(View.VISIBLE);
                } else {
                    holder.price.setVisibility(View.GONE);
                }

                if (building != null) {
                    // The wait-time indicator appears only when there is a building, a heatmarker
                    // and a non-null bitmap; otherwise it is hidden.
                    CHeatmarker heatmarker = new ProductWrapper(product).getHeatmarker(building);
                    Bitmap typeBitmap = null;
                    if (heatmarker != null) {
                        typeBitmap = BitmapFactory.createWaitTimeIndicator(heatmarker);
                    }
                    if (typeBitmap != null) {
                        holder.ivIndicator.setImageBitmap(typeBitmap);
                        holder.ivIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.ivIndicator.setVisibility(View.GONE);
                    }
                } else {
                    holder.ivIndicator.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        class Holder {
            LetterImageView ivItemPicture;
            TextView title;
            TextView price;
            ImageView ivIndicator;
        }

        /**
         * Matches products whose item name contains the lower-cased text, scanning the unfiltered
         * list. Empty text returns null, which turns filtering off.
         */
        private class ProductFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String filterString = charSequence.toString().toLowerCase();
                List<Product> filteredList = new ArrayList<>();

                // A null result switches filtering off
                if (TextUtils.isEmpty(filterString)) {
                    return null;
                }

                int count = getCount(true);
                for (int i = 0; i < count; i++) {
                    Product product = getItem(i, true);
                    if (!TextUtils.isEmpty(product.getItemName()) && product.getItemName().toLowerCase().contains(filterString)) {
                        filteredList.add(product);
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Null results switch back to the full list; the old filteredList is kept but no
                // longer read.
                isFiltered = filterResults != null;
                if (filterResults != null) {
                    filteredList = (List<Product>) filterResults.values;
                }
                notifyDataSetChanged();
            }
        }
    }



}
