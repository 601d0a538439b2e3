/*
 * Builds and drives the options menu of the map screen: a search field with history suggestions, a
 * cart button, and an overflow submenu of building, positioning and debug actions. onAttach picks
 * the host that receives menu actions (parent fragment before activity) and registers for bus
 * events, and onCreate turns on the options menu. Show-flag setters and bus events (building,
 * floor, containers, tours, beacons, waypoints) all end in invalidateOptionsMenu, which makes
 * onCreateOptionsMenu rebuild every item from the current fields. Typing restarts loader 1, whose
 * rows become the suggestions, and submitting opens SearchActivity and records the query on a
 * background thread.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.events.BeaconsLoadedEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.CategoriesLoadedEvent;
import com.melvolor.sdk.internal.events.ContainersLoadedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.OneTimePositioningEvent;
import com.melvolor.sdk.internal.events.ToursLoadedEvent;
import com.melvolor.sdk.internal.events.WaypointsChangedEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CRegionWrapper;
import com.melvolor.sdk.internal.models.CSearchHistory;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.services.CheckImportantServices;
import com.melvolor.sdk.internal.ui.activities.SearchActivity;
import com.melvolor.sdk.internal.ui.widgets.GetDirectionTopMenu;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.loaders.BaseAsyncTaskLoader;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CUser;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Options menu for the map screen: search with history suggestions, shop cart and the
 * overflow actions of the selected building.
 */
public class MainMenuFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<CSearchHistory>> {
  private static final int TIER2_IDX = 1000;
  /**
   * Host that receives menu actions, set in onAttach and set back to null in onDetach.
   */
  protected MenuListener menuListener;
  /**
   * Set and cleared by onBuildingSelectedEvent; with no selection the overflow entries and the
   * cart stay hidden.
   */
  private CBuilding selectedBuilding;
  private boolean showDirections;
  private boolean showSchedule;
  private boolean showTours;
  private boolean showFilter;
  private boolean showTimeMachine;
  private MenuItem searchItem;
  /**
   * Shared between the search listeners and the loader: loadInBackground reads this field at load
   * time, so the latest text must be stored before restartLoader is called.
   */
  private String query;
  private SearchActivity.HistoryAdapter historyAdapter;
  /**
   * At most one cart check runs at a time; fillShopCart cancels the previous task before starting
   * a new one.
   */
  private AsyncTaskEx<Void, Void, Boolean> shopCartTask;
  private MenuItem shopCart;
  /**
   * Server id of a building whose cart fill was asked for before the cart item existed; -1 means
   * nothing is pending, and onCreateOptionsMenu uses it up.
   */
  private long fillMenuForId = -1;
  private int libraryIcon;
  private int shopCartIcon;
  private FragmentActivity activity;
  private int maxMenuIndex = 1;
  /**
   * Submenu of the action_more item; the item handlers look up their entries here to retitle them.
   */
  private SubMenu overflowSubMenu;
  private boolean tutorialMode;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    activity = getActivity();

    // The parent fragment is checked first, so a fragment host takes precedence over the activity;
    // if neither implements MenuListener, attaching fails with ClassCastException.
    if (getParentFragment() instanceof MenuListener) {
      menuListener = (MenuListener) getParentFragment();
    } else if (activity instanceof MenuListener) {
      menuListener = (MenuListener) activity;
    } else {
      throw new ClassCastException(
          "Activity or parent fragment must implement " + MenuListener.class.getSimpleName() + " interface");
    }

    // Registered only while attached, because the @Subscribe handlers call activity, which
    // onDetach sets to null.
    CApplication.BUS.register(this);
  }

  @Override
  public void onDetach() {
    // Unregistering comes before activity is nulled, so no bus handler can run against a null
    // activity.
    CApplication.BUS.unregister(this);

    menuListener = null;
    activity = null;

    super.onDetach();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without this call the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
    // this fragment.
    setHasOptionsMenu(true);
    // onAttach runs before onCreate, so activity is already set when the adapter is built.
    historyAdapter = new SearchActivity.HistoryAdapter(activity);
  }

  @Override
  public void onCreateOptionsMenu(Menu bundleMenu, MenuInflater inflater) {
    // Each invalidateOptionsMenu rebuilds into the same Menu; clearing first keeps items from
    // being added twice.
    bundleMenu.clear();

    inflater.inflate(R.menu.home_menu, bundleMenu);

    // Container button
    shopCart = bundleMenu.findItem(R.id.action_cart);
    // The cart starts hidden each time the menu is built; only the cart logic below may change
    // that.
    shopCart.setVisible(false);

    MenuItem more = bundleMenu.findItem(R.id.action_more);
    overflowSubMenu = more.getSubMenu();
    inflater.inflate(R.menu.melvolor_main_menu_lock, overflowSubMenu);
    MenuItem tours = overflowSubMenu.findItem(R.id.showTours);
    // The indoor positioning entry appears only on devices with BLE support, and its title shows
    // what tapping it will do given the current module state.
    MenuItem indoorPositioning =
        overflowSubMenu.findItem(R.id.action_indoor_position).setVisible(PositioningModule.get().isBLESupported(CApplication.instance()));
    indoorPositioning.setTitle(PositioningModule.get().isIndoorModuleActive() ?
        CApplication.instance().getString(R.string.disable_indoor_positioning) :
        CApplication.instance().getString(R.string.enable_indoor_positioning));
    MenuItem calendar = overflowSubMenu.findItem(R.id.action_label_calendar);
    // The schedule entry needs both the show flag and a selected building.
    if (showSchedule && selectedBuilding != null ) {
      calendar.setVisible(true);
    } else {
      calendar.setVisible(false);
    }
    MenuItem showOrHideBeacon = overflowSubMenu.findItem(R.id.showHideBeacons);
    // These titles come from static flags in MelvolorFragment, so they follow that class's state
    // rather than anything held here.
    showOrHideBeacon.setTitle(MelvolorFragment.IS_SHOW_BEACON ? R.string.hide_beacons : R.string.show_beacons);
    MenuItem showOrHideDebugOverlay = overflowSubMenu.findItem(R.id.showHideDebugOverlay);
    showOrHideDebugOverlay.setTitle(MelvolorFragment.IS_SHOW_DEBUG_OVERLAY ?
        R.string.hide_debug_overlay : R.string.show_debug_overlay);
    searchItem = bundleMenu.findItem(R.id.action_search);
    if("ucsd".equals("ucsd") || "ucsd".equals("ucdh")){
      searchItem.setVisible(false);
    }
    final SearchView searchView = (SearchView) searchItem.getActionView();
    if("ucsd".equals("stjude")) {
      EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
      searchTextView.setTextColor(getResources().getColor(R.color.theme_color_primary_text));
      searchTextView.setHintTextColor(getResources().getColor(R.color.theme_color_primary_text));
    }
    // Rows come from onLoadFinished as a MatrixCursor of past queries.
    searchView.setSuggestionsAdapter(historyAdapter);
    searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
      @Override
      public boolean onSuggestionSelect(int position) {
        return false;
      }

      @Override
      public boolean onSuggestionClick(int position) {
        // A tapped suggestion becomes the new query; the loader restart refreshes the list for it,
        // and setQuery with submit false only fills the box without searching.
        query = historyAdapter.getText(position);
        // isAdded guards the activity access, since activity is null once detached.
        if (isAdded()) {
          activity.getSupportLoaderManager().restartLoader(1, null, MainMenuFragment.this);
        }

        searchView.setQuery(query, false);
        return true;
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // On submit: send the tracker event, close the categories bottom menu if it is showing,
        // collapse the search view, then run the search.
        CApplication.TRACKER.sendEvent("SEARCH", "SEARCH_QUERY", query);
        //show category menu bottom if needed
        if (menuListener.isVisibleBottomMenu()) {
          menuListener.showHideCategoriesBottomMenu();
        }

        searchItem.collapseActionView();
        onQuerySelected(query);
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Every keystroke stores the text and restarts loader 1, so loadInBackground picks up the
        // new text and an older pending load is replaced.
        query = newText;
        if (isAdded()) {
          activity.getSupportLoaderManager().restartLoader(1, null, MainMenuFragment.this);
        }
        return true;
      }
    });

    MenuItem filter = overflowSubMenu.findItem(R.id.action_search_filter);
    MenuItem timeMachine = overflowSubMenu.findItem(R.id.action_search_time_machine);
    tours.setVisible(showTours && selectedBuilding != null && selectedBuilding.hasTours());
    // A value above 0 means checkAndFillCart asked for a fill while shopCart was still null; now
    // that the item exists, the fill runs and the marker goes back to -1.
    if (fillMenuForId > 0) {
      // update categories if fillMenu was call earlier then initOptionsMenu
      fillShopCart();
      fillMenuForId = -1;
    } else if (selectedBuilding != null) {
      fillShopCart();
    }

    more = bundleMenu.findItem(R.id.action_more);
    // This is the same submenu already held in overflowSubMenu, so clearing it drops the items
    // inflated above; the branch below inflates them again when a building is selected and
    // tutorial mode is off.
    final SubMenu moreSubMenu = more.getSubMenu();
    moreSubMenu.clear();

    if (selectedBuilding != null && !tutorialMode) {
      final CUser currentUser = CUser.current();
      // Editing rights mean a logged-in user whom the building lets edit, or any logged-in user in
      // an admin build.
      final boolean userCanEdit =
          currentUser != null && (selectedBuilding.canEdit(currentUser.getServerId()) ||
                                  BuildConfig.SDK_ACCESS == SDKAccess.ADMIN);

      inflater.inflate(R.menu.melvolor_main_menu_lock, moreSubMenu);
      overflowSubMenu.findItem(R.id.action_indoor_position).setVisible(PositioningModule.get().isBLESupported(CApplication.instance()));
      overflowSubMenu.findItem(R.id.action_label_calendar).setVisible(showSchedule);
      overflowSubMenu.findItem(R.id.showHideBeacons).setTitle(MelvolorFragment.IS_SHOW_BEACON ? R.string.hide_beacons : R.string.show_beacons);
      overflowSubMenu.findItem(R.id.showHideDebugOverlay).setTitle(MelvolorFragment.IS_SHOW_DEBUG_OVERLAY ?
          R.string.hide_debug_overlay : R.string.show_debug_overlay);
      filter = overflowSubMenu.findItem(R.id.action_search_filter);
      timeMachine = overflowSubMenu.findItem(R.id.action_search_time_machine);
      overflowSubMenu.findItem(R.id.showDirections).setVisible(false);
      overflowSubMenu.findItem(R.id.showTours).setVisible(selectedBuilding.hasTours());
      overflowSubMenu.findItem(R.id.action_show_building_fingerprints).setVisible(userCanEdit);


      overflowSubMenu.findItem(R.id.action_inertial_positioning).setVisible(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN);

      filter.setVisible(showFilter);
      timeMachine.setVisible(showTimeMachine);
      overflowSubMenu.findItem(R.id.action_positioning_settings).setVisible(true);
    } else {
      // With no building, or in tutorial mode, the overflow is emptied and search, filter and time
      // machine are hidden.
      overflowSubMenu.clear();
      more.setVisible(false);
      searchItem.setVisible(false);
      filter.setVisible(false);
      timeMachine.setVisible(false);
    }
    // This runs after both branches and sets the final visibility of the overflow button: only an
    // admin build with a logged-in user whose server id is not -1 shows it. In a non-admin build
    // it stays hidden even with a building selected.
    if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN && CUser.current() != null &&
        CUser.current().getServerId() != -1) {
      more.setVisible(true);
    } else {
      more.setVisible(false);
    }
  }


  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Runs before each display of the menu, so the titles below can follow state that changes
    // without a rebuild. The null checks cover a submenu that was cleared because no building was
    // selected.
    super.onPrepareOptionsMenu(menu);
    if (menu != null) {
      MenuItem actionMore = menu.findItem(R.id.action_more);
      if (actionMore != null) {
        SubMenu actionMoreSubMenu = actionMore.getSubMenu();
        if (actionMoreSubMenu != null) {
          MenuItem enableIndoorPositioning = actionMoreSubMenu.findItem(R.id.action_indoor_position);
          if (enableIndoorPositioning != null) {
            enableIndoorPositioning.setTitle(PositioningModule.get().isIndoorModuleActive() ?
              CApplication.instance().getString(R.string.disable_indoor_positioning) :
              CApplication.instance().getString(R.string.enable_indoor_positioning));            
          }

          MenuItem positioningSettings = actionMoreSubMenu.findItem(R.id.action_positioning_settings);
          MenuItem inertialPositioning = actionMoreSubMenu.findItem(R.id.action_inertial_positioning);

          if (positioningSettings != null && inertialPositioning != null) {
            // Inertial positioning is offered only in admin builds, and only while the indoor
            // module is off.
            inertialPositioning.setVisible(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN && !PositioningModule.get().isIndoorModuleActive());
          }

          MenuItem hideLabels = actionMoreSubMenu.findItem(R.id.action_hide_labels);
          if (positioningSettings != null && inertialPositioning != null) {
            hideLabels.setTitle(CApplication.state().isShowingInvisibleLabels() ? R.string.hide_invisible_labels : R.string.show_invisible_labels);
          }
        }
      }
    }
  }

  /**
   * Collects place names to hand to SearchActivity along with the query. If the map has region
   * wrappers, only the title of the first wrapper whose inner region is null is taken, then the
   * building name. Otherwise every region title of every floor is taken, then the building name;
   * for a building with two floors holding 3 and 1 regions, the list has 5 entries with the
   * building last.
   */
  private void onQuerySelected(final String query) {
    if (isAdded()) {
      final DeepZoomListener deepZoomListener =
          menuListener != null ? menuListener.getDeepZoomListener() : null;

      List<String> searchList = new ArrayList<>();
      final Map<Long, CRegionWrapper> regions =
          deepZoomListener != null ? deepZoomListener.getMapRegionWrappers() : null;

      if (regions != null && !regions.isEmpty()) {
        Iterator<CRegionWrapper> iterator = regions.values().iterator();

        while (iterator.hasNext()) {
          CRegionWrapper wr = iterator.next();

          if (wr.getRegion().getRegion() == null) {
            searchList.add(wr.getRegion().getTitle());
            break;
          }
        }

        if (selectedBuilding != null) {
          searchList.add(selectedBuilding.getName());
        }

      } else if (selectedBuilding != null) {

        Iterator<CFloor> floorIterator = selectedBuilding.getFloors().iterator();

        while (floorIterator.hasNext()) {
          CFloor floor = floorIterator.next();
          Iterator<CRegion> regionIterator = floor.getRegions().iterator();

          while (regionIterator.hasNext()) {
            CRegion region = regionIterator.next();
            searchList.add(region.getTitle());
          }
        }

        searchList.add(selectedBuilding.getName());
      }

      SearchActivity.start(activity, query, selectedBuilding, searchList, tutorialMode);
      // Stored so the loader and suggestions follow the query that was just submitted.
      this.query = query;
      final CUser currentUser = CUser.current();

      // History is written only for a logged-in user and a non-empty query, on a plain thread so
      // the database access stays off the main thread. An existing entry for this user is marked
      // used, otherwise a new one is made. The DAO add runs only when CSearchHistory.load(query)
      // finds no entry.
      if (currentUser != null && !TextUtils.isEmpty(query)) {
        new Thread(new Runnable() {
          @Override
          public void run() {
            CSearchHistory searchHistory = CSearchHistory.load(currentUser, query);
            if (searchHistory != null) {
              searchHistory.markUsed();
            } else {
              searchHistory = new CSearchHistory(currentUser.getServerId(), query);
            }

            if (CSearchHistory.load(query) == null) {
              MelvolorDatabase.getDatabase(
                  CApplication.instance().getApplicationContext()).searchHistoryDao().add(
                  searchHistory);
            }
          }
        }).start();
      }
    }
  }

  @Override
  public Loader<List<CSearchHistory>> onCreateLoader(int id, Bundle args) {
    return new BaseAsyncTaskLoader<List<CSearchHistory>>(activity) {
      @Override
      public List<CSearchHistory> loadInBackground() {
          // Returns up to 5 stored entries matching the query field as it stands when the load
          // runs.
          return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).searchHistoryDao().get(query, 5);
      }
    };
  }

  @Override
  public void onLoadFinished(Loader<List<CSearchHistory>> loader, List<CSearchHistory> data) {
    // Suggestion adapters read from a cursor, and CursorAdapter requires an "_id" column. Each
    // history entry becomes one row of its id as a string and its query text.
    final String[] cols = {"_id", "query"};
    final MatrixCursor mc = new MatrixCursor(cols);

    for (CSearchHistory sh : data) {
      mc.addRow(new String[] {String.valueOf(sh.getId()), sh.getQuery()});
    }

    historyAdapter.changeCursor(mc);
  }

  @Override
  public void onLoaderReset(Loader<List<CSearchHistory>> loader) {
    // Dropping the cursor keeps the adapter from holding rows of a loader that no longer exists.
    historyAdapter.changeCursor(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    int itemId = item.getItemId();
    // Returns false after closing the bottom menu, so the item is not consumed here and its
    // submenu can still open.
    if (itemId == R.id.action_more) {
      //show category menu bottom if needed
      if (menuListener.isVisibleBottomMenu()) {
        menuListener.showHideCategoriesBottomMenu();
      }
      return false;
    }
    // action_done is consumed only if the host handles it; otherwise the checks continue and end
    // in super.onOptionsItemSelected.
    if (itemId == R.id.action_done && menuListener.onActionDone()) {
      return true;
    }
    if (itemId == R.id.action_search_filter) {
      CApplication.TRACKER.sendEvent("UX", "menu item", "Filter");
      menuListener.filterPoi();
      return true;
    }
    if (itemId == R.id.showTours) {
      CApplication.TRACKER.sendEvent("UX", "menu item", "Show Tours");
      menuListener.toggleTours();
      return true;
    }
    if (itemId == R.id.action_label_calendar) {
      CApplication.TRACKER.sendEvent("UX", "menu item", "Schedule");
      menuListener.showSchedule();
      return true;
    }
    if (itemId == R.id.action_search_time_machine) {
      CApplication.TRACKER.sendEvent("UX", "menu item", "Time Machine");
      menuListener.toggleTimeMachine();
      return true;
    }
    if (itemId == R.id.showDirections) {
      menuListener.toggleGetDirections(GetDirectionTopMenu.DirectionMode.INDOOR);
      return true;
    }
    if (itemId == R.id.action_inertial_positioning) {
      // Handled by posting an event on the bus rather than calling the host.
      CApplication.BUS.post(new OneTimePositioningEvent( true, false));
      return true;
    }
    if (itemId == R.id.action_cart) {
      // A cart tap with no building is consumed and does nothing.
      if (selectedBuilding == null) {
        return true;
      }
      DeepZoomListener deepZoomListener = menuListener != null ? menuListener.getDeepZoomListener() : null;
      // The selected building's retailer abbreviations, gathered through the host's deep zoom
      // listener, become the dialog's argument; the dialog is shown only when a fragment manager
      // is available.
      Collection<String> retailersAbbrSet = selectedBuilding.getRetailers(deepZoomListener);
      final String[] retailers = retailersAbbrSet.toArray(new String[retailersAbbrSet.size()]);
      FragmentManager fm = getFragmentManager();

      if (fm != null) {
        CategoriesDialogFragment.instance(retailers).show(fm, "Categories");
      }
      return true;
    }
    if (itemId == R.id.action_show_building_fingerprints) {
      if (selectedBuilding == null) {
        return true;
      }
      menuListener.showBuildingFingerprints();
      return true;
    }
    if (itemId == R.id.action_indoor_position) {
        menuListener.toggleIndoorPosition();
        return true;
    }
    if (itemId == R.id.action_positioning_settings) {
        // The child fragment manager ties the settings dialog to this fragment.
        new AlgorithmSettingsDialogFragment().show(getChildFragmentManager(), "Settings");
        return true;
    }
    if (itemId == R.id.action_find_nearby_friends) {
        // The watchdog keeps the nearby-users services running from here on.
        activity.startService(new Intent(activity, CheckImportantServices.class));
        Toast.makeText(activity, "Find users", Toast.LENGTH_SHORT).show();
        return true;
    }
    if (itemId == R.id.show_diagnostic) {
        // Flips the "show_beacon_data" preference and titles the item for the new state, then the
        // host clears the refresh selection and reopens the building. This branch and the toggles
        // below fall through to super.onOptionsItemSelected.
        boolean showBeaconData = PreferenceManager.getDefaultSharedPreferences(CApplication.instance()).getBoolean("show_beacon_data", false);
        PreferenceManager.getDefaultSharedPreferences(CApplication.instance()).edit().putBoolean("show_beacon_data", !showBeaconData).apply();
        MenuItem showDiagnostic = overflowSubMenu.findItem(R.id.show_diagnostic);
        showDiagnostic.setTitle(!showBeaconData ? R.string.hide_diagnostic : R.string.show_diagnostic);
        CApplication.TRACKER.sendEvent("UX", "click", "Refresh Maps");
        menuListener.deselectRefresh();
        menuListener.openBuilding();
    } else if (itemId == R.id.showHideBeacons) {
      // The static flag is flipped first, so both the new title and the host's redraw see the new
      // value.
      MelvolorFragment.IS_SHOW_BEACON = !MelvolorFragment.IS_SHOW_BEACON;
      MenuItem showOrHideBeacon = overflowSubMenu.findItem(R.id.showHideBeacons);
      showOrHideBeacon.setTitle(MelvolorFragment.IS_SHOW_BEACON ? R.string.hide_beacons : R.string.show_beacons);
      menuListener.showHideBeacons();
    } else if (itemId == R.id.showHideDebugOverlay) {
      MelvolorFragment.IS_SHOW_DEBUG_OVERLAY = !MelvolorFragment.IS_SHOW_DEBUG_OVERLAY;
      MenuItem showOrHideDebugOverlay = overflowSubMenu.findItem(R.id.showHideDebugOverlay);
      showOrHideDebugOverlay.setTitle(MelvolorFragment.IS_SHOW_DEBUG_OVERLAY ?
          R.string.hide_debug_overlay : R.string.show_debug_overlay);
      menuListener.toggleDebugOverlay();
    } else if (itemId == R.id.action_hide_labels) {
      // The host toggles first; the title is then read back from the application state so it
      // matches the result.
      menuListener.toggleInvisibleLabels();
      MenuItem hideLabels = overflowSubMenu.findItem(R.id.action_hide_labels);
      hideLabels.setTitle(CApplication.state().isShowingInvisibleLabels() ? R.string.hide_invisible_labels : R.string.show_invisible_labels);
    }

    return super.onOptionsItemSelected(item);
  }

  @Subscribe
  public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
    // A selection always replaces the building. A deselection clears it only when it names the
    // current building; deselection of any other building returns early without a rebuild.
    if (event.isSelected()) {
      selectedBuilding = event.getBuilding();
    } else if (event.getBuilding().equals(selectedBuilding)) {
      selectedBuilding = null;
    } else {
      return;
    }

    // Triggers a fresh onCreateOptionsMenu, which reads the new selectedBuilding.
    activity.invalidateOptionsMenu();
  }

  @Subscribe
  public void onFloorSelectedEvent(FloorSelectedEvent event) {
    activity.invalidateOptionsMenu();
  }

  @Subscribe
  public void onContainersLoadedEvent(ContainersLoadedEvent event) {
    // The menu is rebuilt only for the current building, but the cart check runs for any building;
    // checkAndFillCart still needs a selection to fill anything.
    if (event.getBuilding().equals(selectedBuilding)) {
      activity.invalidateOptionsMenu();
    }
    checkAndFillCart(event.getBuilding());
  }

  @Subscribe
  public void onWaypointsChangedEvent(WaypointsChangedEvent event) {
    activity.invalidateOptionsMenu();
  }

  /**
   * Three cases: no selection or no building hides the cart if it exists; a building before the
   * menu is built is remembered in fillMenuForId; otherwise the cart is filled at once.
   */
  private void checkAndFillCart(CBuilding building) {
    if (selectedBuilding == null || building == null) {
      if (shopCart == null) {
        return;
      }

      shopCart.setVisible(false);
    } else if (shopCart == null) {
      fillMenuForId = building.getServerId();
    } else {
      fillShopCart();
    }
  }

  @Subscribe
  public void onToursLoadedEvent(ToursLoadedEvent event) {
    CBuilding building = event.getBuilding();

    // Rebuilding lets the Tours entry reflect hasTours for the newly loaded tours.
    if (selectedBuilding != null && building.equals(selectedBuilding)) {
      activity.invalidateOptionsMenu();
    }
  }

  /**
   * Call checkAndFillCart once categories are loaded
   */
  @Subscribe
  public void onCategoriesLoadedEvent(CategoriesLoadedEvent event) {
    checkAndFillCart(event.getBuilding());
  }

  @Subscribe
  public void onBeaconsLoadedEvent(BeaconsLoadedEvent event) {
    // Matched by server id, since the event carries an id rather than a building.
    if (selectedBuilding != null && event.getBuildingId() == selectedBuilding.getServerId()) {
      activity.invalidateOptionsMenu();
    }
  }

  /**
   * Needs shopCart to be non-null; both callers call it only after the item exists. Resetting
   * maxMenuIndex and cancelling any running task keep an older check from competing with this one.
   */
  private void fillShopCart() {
    if (shopCartTask != null) {
      shopCartTask.cancel(true);
    }

    maxMenuIndex = 1;

    if (selectedBuilding == null) {
      shopCart.setVisible(false);
      return;
    }

    // The icon is set before the background check starts.
    updateShopCartIcon();
    shopCartTask = newCartTask();
    shopCartTask.executeEx();
  }

  private AsyncTaskEx<Void, Void, Boolean> newCartTask() {
    return new AsyncTaskEx<Void, Void, Boolean>() {
      @Override
      protected Boolean doInBackground(Void... params) {
        // Reads the selected building once, because the field can change on the main thread while
        // this runs off it. The result is false with no building, a detached host, or retailers
        // being upgraded; otherwise it is true when the category DAO returns any rows for the
        // count of retailer abbreviations.
        final CBuilding building = selectedBuilding;
        if (building == null) {
          return false;
        }
        if (menuListener == null) {
          return false;
        }
        if (CApplication.state().isUpgradingRetailers()) {
          return false;
        }

        final DeepZoomListener deepZoomListener = menuListener != null ? menuListener.getDeepZoomListener() : null;

        Collection<String> retailersAbbrSet = building.getRetailers(deepZoomListener);
        final String[] retailersAbbrs = retailersAbbrSet.toArray(new String[retailersAbbrSet.size()]);

        return MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
            .retailerCategoryDao().get(retailersAbbrs.length).size() > 0;
      }

      @Override
      protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        shopCart.setVisible(false);
      }
    };
  }

  private void fillMenu(SubMenu parent, int tierIdx, Collection<CContainer> subContainers) {
    List<CContainer> containers = new ArrayList<>(subContainers);

    Collections.sort(containers);

    int order = 0;

    if (maxMenuIndex < tierIdx) {
      maxMenuIndex = tierIdx;
    }

    for (CContainer container : containers) {
      MenuItem menuItem;
      int groupId = tierIdx * TIER2_IDX;
      int itemId = groupId + order;

      if (!container.getSubContainers().isEmpty()) {
        SubMenu subMenu = parent.addSubMenu(groupId, Menu.NONE, itemId, container.getText());

        fillMenu(subMenu, tierIdx + 1, container.getSubContainers());

        int lastIdx = (tierIdx + 1) * TIER2_IDX + container.getSubContainers().size();

        groupId += 1;
        menuItem = subMenu.add(groupId, lastIdx, lastIdx, "View All");

        Intent intent = new Intent();

        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY", container.getText());
        menuItem.setIntent(intent);
      } else {
        menuItem = parent.add(groupId, itemId, itemId, container.getText());

        Intent intent = new Intent();

        intent.putExtra("com.melvolor.sdk.EXTRA_KEYS_CATEGORY", container.getParent() != null ? container.getParent().getText() : null);
        menuItem.setIntent(intent);
      }

      order++;
    }
  }

  /**
   * Does nothing until the menu exists and a building is selected. The name is matched in lower
   * case, so "Campus Bookstore" becomes "campus bookstore", contains "bookstore", and gets the
   * library icon; any other name gets the cart icon.
   */
  private void updateShopCartIcon() {
    if (shopCart == null || selectedBuilding == null) {
      return;
    }

    String buildingName = selectedBuilding.getName().toLowerCase();

    if (buildingName.contains("library") || buildingName.contains("bookstore")) {
      shopCart.setIcon(libraryIcon);
    } else {
      shopCart.setIcon(shopCartIcon);
    }
  }

  /**
   * The icon setters can be called before the menu exists; in that case the icon applies on the
   * next fill.
   */
  public void setLibraryIcon(int libraryIcon) {
    this.libraryIcon = libraryIcon;
    updateShopCartIcon();
  }

  public void setShopCartIcon(int shopCartIcon) {
    this.shopCartIcon = shopCartIcon;
    updateShopCartIcon();
  }

  public void setShowDirections(boolean showDirections) {
    this.showDirections = showDirections;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  /**
   * Each show-flag setter stores its value and, when attached, invalidates the menu so the next
   * onCreateOptionsMenu reads it; before attaching, the value waits for the first build.
   */
  public void setShowTours(boolean showTours) {
    this.showTours = showTours;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  public void setShowFilter(boolean showFilter) {
    this.showFilter = showFilter;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  public void setShowTimeMachine(boolean showTimeMachine) {
    this.showTimeMachine = showTimeMachine;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  public void setShowSchedule(boolean showSchedule) {
    this.showSchedule = showSchedule;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  /**
   * In tutorial mode the rebuild hides the overflow and the search item even with a building
   * selected.
   */
  public void setTutorialMode(boolean tutorialMode) {
    this.tutorialMode = tutorialMode;

    if (isAdded()) {
      activity.invalidateOptionsMenu();
    }
  }

  /**
   * Needs searchItem from onCreateOptionsMenu. The hint names the region when there is one. The
   * view expands only for a region shown with the keyboard and collapses only for no region
   * without the keyboard; other combinations keep the current state.
   */
  public void onRegionShown(CRegion region, boolean keyboard) {
    if (isAdded()) {
      SearchView searchView = (SearchView) searchItem.getActionView();
      String searchHint = region == null ? getString(R.string.search) :
          "Search products at " + region.getTitle();

      searchView.setQueryHint(searchHint);

      if (region != null && keyboard) {
        searchItem.expandActionView();
      }

      if (region == null && !keyboard) {
        searchItem.collapseActionView();
      }
    }
  }

  /**
   * Host contract for this menu, met by the parent fragment or the activity; the deep zoom
   * listener it inherits supplies the map regions and the retailer lookups.
   */
  public interface MenuListener extends IDeepZoomCallback {

    public boolean indoorNavigationActive();

    public void filterPoi();

    public void showSchedule();

    public void toggleTimeMachine();

    public void toggleIndoorPosition();

    public void toggleDebugOverlay();

    public void toggleInvisibleLabels();

    public void showBuildingFingerprints();

    public void toggleTours();

    public void toggleGetDirections(GetDirectionTopMenu.DirectionMode directionMode);

    public void deselectRefresh();

    public void openBuilding();

    public void showAdManager();

    public void toggleWaypoints();

    /**
     * Checked before a search is submitted and before the overflow opens, so the categories bottom
     * menu can be closed first.
     */
    public boolean isVisibleBottomMenu();

    public void showHideCategoriesBottomMenu();

    public void showHideBeacons();

    public boolean onActionDone();
  }
}
