/*
 * Shows combined search results for points of interest and geocoded locations in a list, driven by
 * a search view in the options menu. A submitted query goes to the host activity's query listener.
 * reloadData then clears the list, shows the progress bar and runs searchPOI and searchLocations
 * on the network executor, posting the results back to the UI thread. The stored Future and a
 * generation counter let only the latest search fill the list, and onDestroyView cancels the
 * pending one. The host activity must implement OnSearchFragmentListener, which supplies the
 * suggestion adapter and listeners and receives item and more-button clicks; tutorial mode filters
 * those clicks.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1.V1;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.adapters.SearchMelvolorAdapter;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class SearchFragment extends TrackableFragment implements
        SearchView.OnQueryTextListener , AdapterView.OnItemClickListener,
        SearchMelvolorAdapter.OnButtonMoreClickListener,
        IBackPressable {

    /**
     * Maximum results asked of each source per search: two labels and two addresses. The geocoder
     * may be called twice, and each call is capped at two.
     */
    private static final int LIMIT = 2;
    private FragmentActivity activity;
    private OnSearchFragmentListener listener;
    private SearchMelvolorAdapter adapter;

    private ListView testListView;
    private TextView emptyView;
    private ProgressBar progressBar;

    private String query;
    private boolean tutorial;
    /**
     * Handle of the background search started by reloadData. It is cancelled before a new search
     * starts and when the view is destroyed.
     */
    private Future future;
    /**
     * Incremented by each reloadData. A posted result whose captured value no longer matches is
     * dropped, so a slower earlier search cannot overwrite a newer one.
     */
    private int searchGeneration;

    /**
     * Puts the query, retailer list and tutorial flag into the arguments bundle. onCreate reads
     * back only the query and the tutorial flag.
     */
    public static SearchFragment instance(final String query, final ArrayList<String> retailers, boolean tutorial) {
        SearchFragment f = new SearchFragment();
        Bundle args = new Bundle();

        args.putString("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        args.putStringArrayList("com.melvolor.sdk.EXTRA_RETAILERS", retailers);
        args.putBoolean("com.melvolor.sdk.EXTRA_TUTORIAL", tutorial);

        f.setArguments(args);

        return f;
    }

    /**
     * Callbacks the host activity implements. The fragment hands query text, suggestion events and
     * the suggestion cursor adapter to the host, and reports item and more-button clicks to it.
     */
    public interface OnSearchFragmentListener {
        void onButtonMoreClick(int type, String query);
        void onButtonMoreVisible(boolean visible, int type, String query);
        void onItemClick(Object item, double distance);
        SearchView.OnSuggestionListener getOnSuggestionListener();
        SearchView.OnQueryTextListener getOnQueryTextListener();
        CursorAdapter getAdapter();
        void restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            query = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_QUERY");
            tutorial = getArguments().getBoolean("com.melvolor.sdk.EXTRA_TUTORIAL", false);
        }

        // Retaining the instance keeps query, tutorial, future and searchGeneration across
        // activity recreation. The options menu is needed because the search view lives in it.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        testListView = (ListView) view.findViewById(R.id.test_list);
        testListView.setOnItemClickListener(this);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_items);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Unchecked cast: attaching to an activity that does not implement
        // OnSearchFragmentListener throws ClassCastException here.
        listener = (OnSearchFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        listener = null;
        activity = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onAttach's field setup because the list only exists once the
        // view is created. With change notification off, the list is refreshed by the explicit
        // notifyDataSetChanged in the result callback.
        adapter = new SearchMelvolorAdapter(activity);
        adapter.setNotifyOnChange(false);
        adapter.setOnButtonMoreClickListener(this);
        testListView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        if (future != null) {
            future.cancel(true);
        }
        super.onDestroyView();
    }

    @Override
    protected String getScreenName() {
        return "Search Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(this);
        // Suggestions come from the host's cursor adapter, so listener must already be set by
        // onAttach when the menu is built.
        searchView.setSuggestionsAdapter(listener.getAdapter());

        if ("clienta".equals("clientb")) {
            EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
            et.setTextColor(getResources().getColor(R.color.theme_color_primary_text));
            et.setHintTextColor(getResources().getColor(R.color.theme_color_primary_text));
        }

        // Fetches the host's suggestion listener on every event and delegates to whatever the host
        // returns at that moment.
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return listener.getOnSuggestionListener().onSuggestionSelect(position);
            }

            @Override
            public boolean onSuggestionClick(int position) {
                return listener.getOnSuggestionListener().onSuggestionClick(position);
            }
        });

        searchView.setFocusable(false);
        // A non-empty initial or retained query reopens the search view with its text without
        // submitting, closes the suggestion drop-down and hides the keyboard.
        if (!TextUtils.isEmpty(query)) {
            item.expandActionView();
            searchView.setQuery(query, false);

            SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchAutoComplete.dismissDropDown();


            // Searches only while the adapter is empty, so a menu rebuild that finds results
            // already listed does not repeat the request.
            if (adapter.getCount() == 0) {
                reloadData();
            }

            KeyboardUtils.hideKeyboard(activity, searchAutoComplete);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Blocking product search from offset 0 with a price range of 0 to 999999999 and the given
     * limit. It is narrowed to the selected building's name when a building is selected.
     */
    private List<Product> searchProducts(String query, int limit) {
        V1.SearchProductParamsBuilder builder = new V1.SearchProductParamsBuilder();
        builder.setQuery(query);
        builder.setLowerPrice(0.0);
        builder.setUpperPrice(999999999.0);
        builder.setOffset(0);
        builder.setLimit(limit);

        if (CApplication.state().selectedBuilding() != null) {
            builder.setBusinessName(CApplication.state().selectedBuilding().getName());
        }

        return NetworkModule.v1().products().search(builder.build());
    }

    /**
     * Blocking label search by text with a result cap, narrowed to the selected building's server
     * id when one is selected.
     */
    private List<CLabel> searchPOI(String query, int limit) {
        V1.SearchPOIParamsBuilder builder = new V1.SearchPOIParamsBuilder();
        builder.setLabelText(query);
        builder.setLimit(limit);

        if (CApplication.state().selectedBuilding() != null) {
            builder.setBuildingId(CApplication.state().selectedBuilding().getServerId());
        }

        return NetworkModule.v1().labels().search(builder.build());
    }

    private List<CAddress> searchLocations(String query, int maxResults, int upperRadius) {
        List<Address> addresses = GeocoderIntentService.getAddresses(CApplication.instance(), query,
                Locale.getDefault(), maxResults, upperRadius);

        if (addresses == null) {
            return null;
        }

        List<CAddress> cAddresses = new ArrayList<>();
        for (Address addr : addresses) {
            final String addressFragment = addr.getAddressLine(0);
            StringBuilder secondLine = new StringBuilder();

            // getMaxAddressLineIndex is -1 or 0 when there is at most one line, so the loop is
            // skipped and the second line is just the country name.
            for (int i = 1; i <= addr.getMaxAddressLineIndex(); i++) {
                secondLine.append(addr.getAddressLine(i));
                secondLine.append(", ");
            }
            secondLine.append(addr.getCountryName());

            CAddress cAddress = new CAddress(
                    new CLatLng(addr.getLatitude(), addr.getLongitude()),
                    secondLine.toString()
            );

            cAddress.setTitle(addressFragment);
            cAddresses.add(cAddress);
        }

        return cAddresses;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Stored before reloadData because the background task reads this field, not the
        // parameter.
        this.query = query;
        listener.getOnQueryTextListener().onQueryTextSubmit(query);

        reloadData();
        // Returning true tells SearchView the submit was handled.
        return true;
    }

    private void reloadData() {
        // Swapping the list's empty view to the progress bar makes the spinner show while the
        // cleared list is empty.
        adapter.clear();
        testListView.setEmptyView(progressBar);
        emptyView.setVisibility(View.GONE);
        if (future != null) {
            future.cancel(true);
        }
        // Captured by the task so its posted callback can tell whether a newer search has started
        // since.
        final int generation = ++searchGeneration;

        future = NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                List<CLabel> labels = null;
                List<CAddress> addresses = null;

                // Each source has its own try, so a failure in one still lets the other's results
                // show. A failed source leaves its list null.
                try {
                    labels = searchPOI(query, LIMIT);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                try {
                    // First asks the geocoder with an upper radius of 160000. If that finds
                    // nothing, it retries with an upper radius of 0.
                    addresses = searchLocations(query, LIMIT, 160000);

                    if (addresses == null || addresses.isEmpty()) {
                        addresses = searchLocations(query, LIMIT, 0);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                final List<CLabel> finalLabels = labels;
                final List<CAddress> finalAddresses = addresses;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results of a superseded search are thrown away here, on the UI thread,
                        // where searchGeneration is also incremented.
                        if (generation != searchGeneration) {
                            return;
                        }
                        // The header row is added only when at least one label came back;
                        // addresses get no header.
                        if (finalLabels != null && finalLabels.size() >= 1) {
                            // POI
                            adapter.add("Points of Interest");
                        }
                        if (finalLabels != null) {
                            adapter.addAll(finalLabels);
                        }

                        if (finalAddresses != null) {
                            // Locations
                            adapter.addAll(finalAddresses);
                        }
                        adapter.notifyDataSetChanged();
                        // Restores the text empty view now that loading is done. It shows only if
                        // both sources produced nothing.
                        testListView.setEmptyView(emptyView);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        listener.getOnQueryTextListener().onQueryTextChange(newText);

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In tutorial mode taps on list items are ignored.
        if (!tutorial) {
            listener.onItemClick(adapter.getItem(position), 0);
        }
    }

    @Override
    public void onClick(int requestCode) {
        // In tutorial mode only request code 3 is passed on to the host.
        if (tutorial && requestCode != 3) {
            return;
        }
        listener.onButtonMoreClick(requestCode, query);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only in tutorial mode. The meaning of that value is set by IBackPressable's
        // caller.
        return tutorial;
    }
}
