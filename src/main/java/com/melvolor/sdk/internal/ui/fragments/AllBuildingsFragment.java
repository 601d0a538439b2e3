/*
 * Lists every building from the local database in a full-screen dialog, with a toolbar search view
 * that filters the list as text changes. updateBuildingList loads and sorts the buildings and
 * posts their count on the event bus. It then refills the adapter on the UI thread and starts a
 * background lookup that fills in missing addresses and refreshes the list. Tapping a building
 * makes it the selected one in the application state when its server id differs, posts a
 * GoToBuildingEvent and calls the activity's back handling. The fragment is registered on the bus
 * from onAttach to onDetach.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.adapters.BuildingsAdapter;
import com.melvolor.sdk.internal.events.BuildingsCountEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class AllBuildingsFragment extends BaseDialogFragment implements IBackPressable {

    private BuildingsAdapter adapter;
    private ListView plansList;
    private TextView emptyPlansView;
    private ProgressBar progressBar;
    private ProgressBar emptyLoadingView;
    private String query;
    private Future getNamesFuture;
    private FragmentActivity activity;
    private MenuItem searchItem;
    private SearchView searchView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Registered for the whole attached period; onDetach unregisters before dropping the
        // activity.
        CApplication.BUS.register(this);
    }

    @Override
    public void onDetach() {
        CApplication.BUS.unregister(this);
        activity = null;
        query = null;
        super.onDetach();
    }

    @Override
    protected Toolbar getToolbar() {
        // Returns null until onCreateView has run.
        return toolbar;
    }

    @Override
    protected void initView(Dialog d) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_all_buildings;
    }

    private Toolbar toolbar;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_all_buildings, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.search);
        // The toolbar starts hidden, though its search menu is still wired below.
        toolbar.setVisibility(View.GONE);

        searchItem = toolbar.getMenu().findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!TextUtils.equals(query, AllBuildingsFragment.this.query)
                        && !TextUtils.isEmpty(AllBuildingsFragment.this.query)) {
                    adapter.clear();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke through the adapter's own Filter.
                adapter.getFilter().filter(newText);
                return true;
            }
        });

        plansList = root.findViewById(R.id.plansGrid);
        emptyPlansView = root.findViewById(R.id.emptyPlansView);
        progressBar = root.findViewById(R.id.progress_bar);

        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so the list contents outlive view recreation while
        // the fragment lives.
        if (adapter == null) {
            adapter = new BuildingsAdapter(activity);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Footer spinner shown under existing rows while a refresh runs, so a non-empty list stays
        // visible instead of being swapped for the empty-state view.
        LinearLayout footer = new LinearLayout(activity);
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyLoadingView = new ProgressBar(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyLoadingView.setLayoutParams(params);
        emptyLoadingView.setVisibility(View.GONE);
        footer.addView(emptyLoadingView);

        footer.setGravity(Gravity.CENTER);

        plansList.setOnItemClickListener(onItemClickListener);
        plansList.setEmptyView(emptyPlansView);
        plansList.addFooterView(footer);
        plansList.setAdapter(adapter);
        // Loads the list as soon as the view exists.
        updateBuildingList();
    }

    private void updateAddresses(final List<CBuilding> buildings) {
        // An empty list starts no lookup and leaves any running one alone.
        if (buildings.isEmpty()) {
            return;
        }

        // Only one lookup runs at a time: the previous one is cancelled with interruption before
        // the new list is processed.
        if (getNamesFuture != null) {
            getNamesFuture.cancel(true);
        }
        getNamesFuture = ThreadUtils.runInBackground(new PriorityRunnable(-8) {
            @Override
            public void runImpl() {
                // Gives the worker thread a Looper. Looper.loop() at the end runs any pending
                // messages, then returns because the looper is told to quit once lookups finish.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                for (CBuilding b : buildings) {
                    // Buildings that already have an address are skipped, so a refresh only
                    // geocodes the ones still missing one.
                    if (!TextUtils.isEmpty(b.getAddress())) {
                        continue;
                    }

                    List<Address> addresses = GeocoderIntentService.getAddresses(CApplication.instance(), b.getPosition(), Locale.getDefault());
                    if (addresses == null || addresses.isEmpty()) {
                        continue;
                    }
                    // Only the first match is used. Its address lines are joined with ", " and the
                    // country name is appended, e.g. lines "A" and "B" with country "C" give "A,
                    // B, C".
                    Address curAddr = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i <= curAddr.getMaxAddressLineIndex(); i++) {
                        sb.append(curAddr.getAddressLine(i)).append(", ");
                    }
                    sb.append(curAddr.getCountryName());
                    b.setAddress(sb.toString());
                    // Each filled address refreshes the list on the UI thread, guarded by isAdded
                    // so a lookup finishing after detach leaves the adapter alone.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }, false);
    }

    /**
     * Shows a loading state first: the progress bar replaces the empty view, and the footer
     * spinner appears when rows are already listed.
     */
    public void updateBuildingList() {
        if (isAdded()) {
            plansList.setEmptyView(progressBar);
            emptyPlansView.setVisibility(View.GONE);
            if (adapter.getCount() > 0) {
                emptyLoadingView.setVisibility(View.VISIBLE);
            }
        }

        // Reads all buildings on the calling thread; only the adapter update is posted to the UI
        // thread.
        final List<CBuilding> buildings = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .buildingsDao().getAll();
        // The count is posted before sorting and whether or not the fragment is still added.
        CApplication.BUS.post(new BuildingsCountEvent(buildings.size()));
        if (!buildings.isEmpty()) {
            Collections.sort(buildings);
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped if the fragment was removed meanwhile, so a late result is dropped.
                if (isAdded()) {
                    adapter.clear();
                    adapter.addAll(buildings);
                    updateAddresses(buildings);
                    // Restores the normal empty view and its text once loading ends.
                    emptyPlansView.setText(R.string.no_buildings_found);
                    plansList.setEmptyView(emptyPlansView);
                    progressBar.setVisibility(View.GONE);
                    emptyLoadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CBuilding building = adapter.getItem(position);
            // Only a building whose server id differs from the current selection is selected and
            // announced; tapping the selected one just leaves the screen.
            if (building != null && (CApplication.state().selectedBuilding() == null
                    || CApplication.state().selectedBuilding().getServerId() != building.getServerId())) {
                CApplication.state().setSelectedBuilding(building);
                CApplication.BUS.post(new GoToBuildingEvent(building.getServerId(), building.getPosition()));
            }
            if (searchView != null) {
                KeyboardUtils.hideKeyboard(activity, searchView.getWindowToken());
            }
            // Calls the activity's back handling after any tap, selected or not.
            activity.onBackPressed();
        }
    };

    @Override
    protected String getScreenName() {
        return "All Buildings";
    }

    @Override
    public boolean onBackPressed() {
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        if (searchView != null) {
            KeyboardUtils.hideKeyboard(activity, searchView.getWindowToken());
        }
        return false;
    }
}
