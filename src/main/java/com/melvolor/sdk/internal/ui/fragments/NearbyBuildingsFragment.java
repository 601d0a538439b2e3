/*
 * Lists buildings in one of three modes picked by a spinner: nearby buildings loaded from the
 * local cache around a fixed location, popular buildings from a network task, and all buildings
 * through the cache module, the two server modes fetching further pages as the list is scrolled to
 * its end. Server results are narrowed to the ids in BuildConfig.SDK_BUILDINGS_IDS before they
 * reach the one shared BuildingsAdapter. Buildings without an address are reverse-geocoded on a
 * background thread that refreshes the list on the UI thread. The search view filters the nearby
 * list locally as text changes and re-queries the server modes on submit. Clicking a building
 * stores it as the selected building, goes back and posts a GoToBuildingEvent on the bus, which
 * the fragment joins on attach and leaves on detach.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.CancelableTask;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.adapters.BuildingsAdapter;
import com.melvolor.sdk.internal.events.BuildingsCountEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.services.GeocoderIntentService;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.KeyboardUtils;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class NearbyBuildingsFragment extends TrackableFragment implements IBackPressable {
  /**
   * Spinner positions; they must match the order of the labels "Nearby", "Popular", "All" given to
   * the spinner adapter.
   */
  private static final int NEARBY = 0;
  private static final int POPULAR = 1;
  private static final int ALL = 2;
  /**
   * Passed as the to argument of every server request, both for the first page and for later ones.
   */
  private static final int BUILDINGS_LIMIT = 100;

  private Spinner spinner;
  /**
   * Set by every spinner selection callback and reset on attach; while it is false, an empty
   * nearby result switches the spinner to POPULAR.
   */
  private boolean userSwitchedMode;
  private BuildingsAdapter adapter;
  private ListView plansList;
  private TextView emptyPlansView;
  private ProgressBar progressBar;
  private ProgressBar emptyLoadingView;
  private FragmentActivity activity;
  private SearchView searchView;
  private MenuItem searchItem;
  /**
   * Last text submitted in a server mode, reused when paging and when the mode changes; cleared on
   * detach.
   */
  private String query;
  /**
   * 48dp in pixels, the distance the list is scrolled to bring the footer progress bar into view.
   */
  private float dp48;
  /**
   * Index of the last visible row when a page was last requested, or -1 after the list was reset;
   * it keeps onScroll from asking for the same page on every scroll event.
   */
  private int lastItem = -1;
  /** Rows the server has sent for the pages shown, of which only the app's buildings are listed. */
  private int serverOffset;
  /**
   * Each pending request is kept so that a newer request of the same kind cancels it first.
   */
  private CancelableTask getPopularBuildingsFuture;
  private Future getAllBuildingsFuture;
  private Future getNamesFuture;


  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Cached here because onAttach runs before onCreate, where the adapter is built with this
    // activity.
    activity = getActivity();
    CApplication.BUS.register(this);
    userSwitchedMode = false;
  }

  @Override
  public void onDetach() {
    CApplication.BUS.unregister(this);
    activity = null;
    query = null;
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_nearby_buildings, container, false);

    // Computed once per view and used by the smooth scroll shown when a further page starts
    // loading.
    dp48 = ImageUtils.convertDpToPixel(48);

    Toolbar toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        activity.onBackPressed();
      }
    });
    toolbar.inflateMenu(R.menu.search);

    spinner = root.findViewById(R.id.mode_selector);

    searchItem = toolbar.getMenu().findItem(R.id.action_search);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String q) {
        // Empties the list at once only when an earlier non-empty query differs; either way a
        // first-page result replaces the rows, since the callback clears on from == 0.
        if (!TextUtils.equals(q, query) && !TextUtils.isEmpty(query)) {
          adapter.clear();
        }
        // Resetting the guard lets onScroll request pages for the new query from the start.
        lastItem = -1;
        if (spinner.getSelectedItemPosition() == ALL) {
          // The query is stored only in the server modes, so a submit in NEARBY leaves the stored
          // query unchanged.
          getAllBuildingsList(query = q, 0, BUILDINGS_LIMIT);
        } else if (spinner.getSelectedItemPosition() == POPULAR) {
          getPopularBuildingsList(query = q, 0, BUILDINGS_LIMIT);
        }
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Only the nearby list is filtered while typing; the server modes wait for a submit.
        if (spinner.getSelectedItemPosition() == NEARBY) {
          adapter.getFilter().filter(newText);
        }
        return true;
      }
    });

    plansList = root.findViewById(R.id.plansGrid);
    emptyPlansView = root.findViewById(R.id.emptyPlansView);
    progressBar = root.findViewById(R.id.progress_bar);

    return root;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (adapter == null) {
      adapter = new BuildingsAdapter(activity);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Footer holding a small progress bar, shown at the end of a non-empty list while a further
    // page loads.
    LinearLayout footerView = new LinearLayout(activity);
    footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    emptyLoadingView = new ProgressBar(activity);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    emptyLoadingView.setLayoutParams(params);
    emptyLoadingView.setVisibility(View.GONE);
    footerView.addView(emptyLoadingView);
    footerView.setGravity(Gravity.CENTER);

    plansList.setOnItemClickListener(onItemClickListener);
    // The loaders swap the empty view between this text and progressBar while a request is
    // pending.
    plansList.setEmptyView(emptyPlansView);
    // The footer is added before setAdapter, which older platform versions require.
    plansList.addFooterView(footerView);
    plansList.setAdapter(this.adapter);
    plansList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) { }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int lastItemI) {
        // Index of the last visible row. The footer counts in lastItemI, so with 100 buildings the
        // footer sits at index 100 and lastItemI is 101. The next page starts after the rows the
        // server has sent, which can be more than are listed, or at 0 for an empty list.
        int lastItem = firstVisibleItem + visibleItemCount - 1;
        int from = adapter.getCount() > 0 ? serverOffset : 0;
        // After a request the guard holds the footer index, so further scroll events there do
        // nothing until a page adds rows and moves the footer, for example from index 100 to 150.
        // Paging is skipped while the adapter is filtered.
        if (lastItem == lastItemI - 1 && (NearbyBuildingsFragment.this.lastItem < lastItem || NearbyBuildingsFragment.this.lastItem == -1) && !adapter.isFiltered()) {
          NearbyBuildingsFragment.this.lastItem = lastItem;
          if (spinner.getSelectedItemPosition() == ALL) {
            getAllBuildingsList(NearbyBuildingsFragment.this.query, from, BUILDINGS_LIMIT);
          } else if (spinner.getSelectedItemPosition() == NEARBY && adapter.getCount() == 0) {
            getBuildingsList(BuildingsFragment.SDK_BUILDING_LOCATION);
          } else if (spinner.getSelectedItemPosition() == POPULAR) {
            getPopularBuildingsList(NearbyBuildingsFragment.this.query, from, BUILDINGS_LIMIT);
          }
        }
      }
    });

    ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(activity, R.layout.spinner_item, new String[] {"Nearby", "Popular", "All"});
    spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
    spinner.setAdapter(spinnerAdapter);
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        userSwitchedMode = true;
        lastItem = -1;
        adapter.clear();
        // Pending requests of the old mode are cancelled; their callbacks also drop results when
        // the spinner no longer shows their mode.
        if (getAllBuildingsFuture != null) {
          getAllBuildingsFuture.cancel(true);
        }
        if (getPopularBuildingsFuture != null) {
          getPopularBuildingsFuture.cancel();
        }
        if (position == NEARBY) {
          getBuildingsList(BuildingsFragment.SDK_BUILDING_LOCATION);
        } else if (position == POPULAR) {
          getPopularBuildingsList(query, 0, BUILDINGS_LIMIT);
        } else if (position == ALL) {
          getAllBuildingsList(query, 0, BUILDINGS_LIMIT);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) { }
    });

    // First load is always the nearby list, whatever the spinner shows.
    getBuildingsList(BuildingsFragment.SDK_BUILDING_LOCATION);
  }

  private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      CBuilding clickedBuilding = adapter.getItem(position);

      // A null item, or a tap on the building already selected, only goes back, with no selection
      // change and no event.
      if (clickedBuilding == null || (CApplication.state().selectedBuilding() != null && CApplication.state().selectedBuilding().getServerId() == clickedBuilding.getServerId())) {
        activity.onBackPressed();
        return;
      }

      if (searchView != null) {
        KeyboardUtils.hideKeyboard(activity, searchView.getWindowToken());
      }

      CApplication.state().setSelectedBuilding(clickedBuilding);
      activity.onBackPressed();

      // Posted after going back, with the building's server id and position.
      CApplication.BUS.post(new GoToBuildingEvent(clickedBuilding.getServerId(), clickedBuilding.getPosition()));
    }
  };

  private void getAllBuildingsList(String buildingName, final int from, int to) {
    if (getAllBuildingsFuture != null) {
      getAllBuildingsFuture.cancel(true);
    }

    // The request below is sent even when the fragment is not added; only the view updates are
    // guarded.
    if (isAdded()) {
      plansList.setEmptyView(progressBar);
      emptyPlansView.setVisibility(View.GONE);

      // With rows already shown, the footer spinner appears and the list scrolls by 48dp over 200
      // ms so it comes into view.
      if (adapter.getCount() > 0) {
        emptyLoadingView.setVisibility(View.VISIBLE);
        emptyLoadingView.post(new Runnable() {
          @Override
          public void run() {
            plansList.smoothScrollBy((int) dp48, 200);
          }
        });
      }
    }

    getAllBuildingsFuture = CacheModule.getAllBuildings(buildingName, from, to, new NetworkModule.SimpleCallback<List<CBuilding>>() {
      @Override
      public void success(List<CBuilding> buildings) {
        // Keeps only buildings whose id is in the configured array; a building is added once per
        // matching entry, so an id listed twice adds it twice.
        List<CBuilding> buildingsToShow = new ArrayList<>();
        for (CBuilding building : buildings) {
          for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
            if (building != null && building.getServerId() == id) {
              buildingsToShow.add(building);
            }
          }
        }
        Collections.sort(buildingsToShow);

        // Checked before any view is touched, since the callback can arrive after the fragment is
        // removed.
        if (!isAdded()) {
          return;
        }

        // Results for another mode are dropped, but the loading indicators below are still reset.
        if (spinner.getSelectedItemPosition() == ALL) {
          if (from == 0) {
            // from == 0 is a first page, so it replaces any rows left from an earlier query.
            adapter.clear();
          }
          adapter.addAll(buildingsToShow);
          // Counts every row the server sent, listed or not: a page from 100 that returns 100
          // rows, of which 3 are listed, sets the next start to 200.
          serverOffset = from + buildings.size();
          updateAddresses(buildingsToShow);
        }

        emptyPlansView.setText(R.string.no_buildings_found);
        plansList.setEmptyView(emptyPlansView);
        progressBar.setVisibility(View.GONE);
        emptyLoadingView.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Same flow as getAllBuildingsList but through a cancelable network task; the filtered list
   * keeps server order instead of being sorted.
   */
  private void getPopularBuildingsList(String buildingName, final int from, int to) {
    if (getPopularBuildingsFuture != null) {
      getPopularBuildingsFuture.cancel();
    }

    if (isAdded()) {
      plansList.setEmptyView(progressBar);
      emptyPlansView.setVisibility(View.GONE);

      if (adapter.getCount() > 0) {
        emptyLoadingView.setVisibility(View.VISIBLE);
        emptyLoadingView.post(new Runnable() {
          @Override
          public void run() {
            plansList.smoothScrollBy((int) dp48, 200);
          }
        });
      }
    }

    getPopularBuildingsFuture = NetworkModule.v1().buildings().popularTask(buildingName, from, to, false, new NetworkModule.SimpleCallback<List<CBuilding>>() {
      @Override
      public void success(List<CBuilding> buildings) {
        List<CBuilding> buildingsToShow = new ArrayList<>();
        for (CBuilding building : buildings) {
          for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
            if (building != null && building.getServerId() == id) {
              buildingsToShow.add(building);
            }
          }
        }

        if (!isAdded()) {
          return;
        }

        if (spinner.getSelectedItemPosition() == POPULAR) {
          if (from == 0) {
            adapter.clear();
          }
          adapter.addAll(buildingsToShow);
          serverOffset = from + buildings.size();
          updateAddresses(buildingsToShow);
        }

        emptyPlansView.setText(R.string.no_buildings_found);
        plansList.setEmptyView(emptyPlansView);
        progressBar.setVisibility(View.GONE);
        emptyLoadingView.setVisibility(View.GONE);
      }
    });
  }

  // Reverse-geocodes buildings that have no address yet, in the background.
  private void updateAddresses(final List<CBuilding> list) {
    // An empty list returns early and leaves any running geocoding job alone.
    if (list.isEmpty()) {
      return;
    }
    // Only one geocoding job runs at a time; starting a new one interrupts the previous one.
    if (getNamesFuture != null) {
      getNamesFuture.cancel(true);
    }

    getNamesFuture = ThreadUtils.runInBackground(new PriorityRunnable(-8) {
      @Override
      public void runImpl() {
        // Gives this background thread a Looper if it has none; the loop is ended at the bottom of
        // the method.
        if (Looper.myLooper() == null) {
          Looper.prepare();
        }

        for (CBuilding building : list) {
          // Buildings that already have an address are skipped, so running again on the same list
          // only geocodes the rest.
          if (!TextUtils.isEmpty(building.getAddress())) {
            continue;
          }
          List<Address> addresses = GeocoderIntentService.getAddresses(CApplication.instance(), building.getPosition(), Locale.getDefault());
          if (addresses == null || addresses.isEmpty()) {
            continue;
          }
          // Only the first match is used.
          Address address = addresses.get(0);

          StringBuilder sb = new StringBuilder();
          // Joins every address line with ", " and then appends the country name, so lines A and B
          // give "A, B, " followed by the country.
          for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            sb.append(address.getAddressLine(i)).append(", ");
          }
          sb.append(address.getCountryName());
          building.setAddress(sb.toString());

          // setAddress changes the object the adapter holds, so a refresh per geocoded building
          // shows it; the refresh is skipped if the fragment was removed.
          ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (isAdded()) {
                adapter.notifyDataSetChanged();
              }
            }
          });
        }

        // quitSafely followed by loop runs any messages already queued on this thread's Looper and
        // then returns.
        Looper.myLooper().quitSafely();
        Looper.loop();
      }
    }, false);
  }

  public void getBuildingsList(LatLng loc) {
    // Always works from the SDK building location, whatever is passed in.
    final LatLng location = BuildingsFragment.SDK_BUILDING_LOCATION;
    // Only when the constant is null: if permission is granted and location is off, the empty view
    // says so and opens the location settings when tapped; nothing is loaded.
    if (location == null) {
      if (PermissionsUtils.isLocationPermissionsGranted(activity) && isAdded() &&
          !CApplication.positioningModule().isLocationEnabled(CApplication.instance())) {
        emptyPlansView.setText(R.string.location_service_off);
        emptyPlansView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
          }
        });
      }
      return;
    }

    if (isAdded()) {
      plansList.setEmptyView(progressBar);
      emptyPlansView.setVisibility(View.GONE);

      if (adapter.getCount() > 0) {
        emptyLoadingView.setVisibility(View.VISIBLE);
      }
    }

    // Loads the cached buildings for this location synchronously, before any UI update.
    LongSparseArray<CBuilding> buildingsMap = CacheModule.loadFromCache(location, 4.5);

    final List<CBuilding> buildings = new ArrayList<>();
    for (int i = 0; i < buildingsMap.size(); i++) {
      buildings.add(buildingsMap.get(buildingsMap.keyAt(i)));
    }

    // The count event carries every cached building, posted whatever mode is shown.
    CApplication.BUS.post(new BuildingsCountEvent(buildings.size()));

    Collections.sort(buildings);

    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isAdded()) {
          // The rows are replaced only if the spinner still shows NEARBY when this runs on the UI
          // thread.
          if (spinner.getSelectedItemPosition() == NEARBY) {
            adapter.clear();
            adapter.addAll(buildings);
            updateAddresses(buildings);
          }

          emptyPlansView.setText(R.string.no_buildings_found);
          plansList.setEmptyView(emptyPlansView);
          progressBar.setVisibility(View.GONE);
          emptyLoadingView.setVisibility(View.GONE);

          // With nothing nearby and no selection made yet, the spinner moves to POPULAR; that
          // selection fires onItemSelected, which sets userSwitchedMode and loads the popular
          // list.
          if (!userSwitchedMode && adapter.getCount() == 0) {
            spinner.setSelection(POPULAR);
          }
        }
      }
    });
  }

  @Override
  protected String getScreenName() {
    return "Nearby Buildings";
  }

  @Subscribe
  public void onInternetConnectionEvent(InternetConnectionEvent event) {
    // A connectivity event empties the ALL list and resets the guard, so the next scroll event on
    // the empty list requests again from 0.
    if (adapter != null) {
      if (spinner.getSelectedItemPosition() == ALL) {
        lastItem = -1;
        adapter.clear();
      }
    }
  }

  @Override
  public boolean onBackPressed() {
    // Closes the search and hides the keyboard, then returns false so the back press is not
    // consumed here.
    if (searchItem != null) {
      searchItem.collapseActionView();
    }
    if (searchView != null) {
      KeyboardUtils.hideKeyboard(activity, searchView.getWindowToken());
    }
    return false;
  }

  public interface NearbyBuildingsListener {
    LatLng getLastLocation();
  }

  public interface NearbyBuildingClick {
    void goToBuilding(CBuilding building);
  }
}
