/*
 * Runs a geocoded location search and shows the results in a sorted RecyclerView, driven by a
 * search view in the options menu. A submitted query is forwarded to the host's listener when the
 * host has one. search then geocodes on a background thread, sorts by distance from the current
 * position and then by title, and posts the results back to the UI thread to update the list,
 * progress bar and empty text. Tapping a row reports that address to the host. When the menu is
 * built with a query and an empty list, the query is submitted automatically.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.adapters.AddressAdapter;
import com.melvolor.sdk.internal.adapters.listeners.RecyclerItemClickListener;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CAddress;
import com.melvolor.sdk.models.CLatLng;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SearchLocationFragment extends TrackableFragment implements SearchView.OnQueryTextListener {

    /**
     * Up to 20 addresses per geocoder call.
     */
    private static final int LIMIT = 20;

    private FragmentActivity activity;
    private SearchFragment.OnSearchFragmentListener searchListener;
    private AddressAdapter adapter;
    private RecyclerView list;

    private TextView emptyView;
    private ProgressBar progressBar;

    private String query;
    private SearchView searchView;

    public static SearchLocationFragment instance(final String query) {
        SearchLocationFragment f = new SearchLocationFragment();
        Bundle args = new Bundle();

        args.putString("com.melvolor.sdk.EXTRA_KEYS_QUERY", query);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = getActivity();
        // The host is optional: a host without OnSearchFragmentListener is accepted, and every use
        // of searchListener is null-checked.
        if (activity instanceof SearchFragment.OnSearchFragmentListener) {
            searchListener = (SearchFragment.OnSearchFragmentListener) activity;
        }

        // Rebuilt from the attached activity on each attach, before onViewCreated binds it to the
        // list.
        adapter = new AddressAdapter(activity);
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
            query = getArguments().getString("com.melvolor.sdk.EXTRA_KEYS_QUERY");
            // Instance retention and the options menu are enabled only when arguments exist, as
            // they do via instance(). Without them onCreateOptionsMenu is never called and no
            // search view is created.
            setRetainInstance(true);
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        emptyView.setText(R.string.no_items);

        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // RecyclerView has no item click callback, so taps are caught by a touch listener that
        // reports the adapter position.
        list.addOnItemTouchListener(new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (searchListener != null) {
                    searchListener.onItemClick(adapter.getItem(position), 0);
                }
            }
        }));
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    }

    @Override
    protected String getScreenName() {
        return "Search Geographical Location Screen";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setFocusable(false);

        if (searchListener != null) {
            searchView.setOnSuggestionListener(searchListener.getOnSuggestionListener());
        }

        if (!TextUtils.isEmpty(query)) {
            item.expandActionView();
            // Passing submit as true while the adapter is empty makes SearchView call
            // onQueryTextSubmit, which starts the search. With results already present it only
            // restores the text.
            searchView.setQuery(query, adapter.getItemCount() == 0);

            closeKeyboard();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    private List<CAddress> searchLocations(String query, int maxResults, int upperRadius) {
        List<Address> addresses = GeocoderIntentService.getAddresses(activity, query,
                Locale.getDefault(), maxResults, upperRadius);

        if (addresses == null) {
            return null;
        }

        List<CAddress> cAddresses = new ArrayList<>();
        for (Address addr : addresses) {
            final String addressFragment = addr.getAddressLine(0);
            StringBuilder secondLine = new StringBuilder();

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
        // Kept so a rebuilt menu can restore the last submitted text.
        this.query = query;

        if (searchListener != null) {
            searchListener.getOnQueryTextListener().onQueryTextSubmit(query);
        }
        search(query);

        return true;
    }

    private void search(final String query) {
        // Puts the UI in a loading state: the list is emptied and hidden, progress is shown and
        // the empty text is hidden.
        adapter.clear();
        adapter.notifyDataSetChanged();
        list.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        // The blocking geocoder calls and the sort run off the UI thread; only the view updates
        // are posted back.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Tries an upper radius of 160000 first and falls back to 0 only when that returns
                // null or nothing.
                List<CAddress> addresses = searchLocations(query, LIMIT, 160000);
                if (addresses == null || addresses.isEmpty()) {
                    addresses = searchLocations(query, LIMIT, 0);
                }
                if (addresses != null && addresses.size() > 0) {
                    // Position is read once, so every comparison uses the same point. When it is
                    // null, the order is by title alone.
                    final LatLng pos = PositioningModule.get().getPosition();

                    // Nearest first by haversine distance, with title as tie-breaker. E.g.
                    // addresses 2 km and 5 km away sort 2 km first, and two at equal distance sort
                    // by title, "Elm" before "Oak".
                    Collections.sort(addresses, new Comparator<CAddress>() {
                        @Override
                        public int compare(CAddress lhs, CAddress rhs) {
                            if (pos != null) {
                                int cmp = Double.compare(
                                        MapUtils.haversine(pos, lhs.getPosition().asLatLng()),
                                        MapUtils.haversine(pos, rhs.getPosition().asLatLng())
                                );

                                if (cmp != 0) {
                                    return cmp;
                                }
                            }

                            return lhs.getTitle().compareTo(rhs.getTitle());
                        }
                    });
                }

                final List<CAddress> finalAddresses = addresses;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalAddresses != null) {
                            // Locations
                            adapter.addAll(finalAddresses);
                        }

                        adapter.notifyDataSetChanged();

                        progressBar.setVisibility(View.GONE);

                        // Counts the items after adding, then shows either the list or the empty
                        // text; the progress bar is hidden in both cases.
                        if (list.getAdapter().getItemCount() == 0) {
                            list.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            list.setVisibility(View.VISIBLE);
                        }

                        // Hides the keyboard once results are shown, so they are not covered.
                        closeKeyboard();
                    }
                });
            }
        });
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (searchListener != null) {
            searchListener.getOnQueryTextListener().onQueryTextChange(newText);
        }
        return false;
    }

    /**
     * Returns early before the menu has created the search view, or after detach has cleared the
     * activity. The hide request is posted to the search view, so it runs on a later pass of the
     * UI thread.
     */
    private void closeKeyboard() {
        // hide keyboard
        if (searchView == null || activity == null) {
            return;
        }

        final InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        searchView.post(new Runnable() {
            @Override
            public void run() {
                // getSystemService may return null, so the hide request is skipped in that case.
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }

            }
        });
    }
}
