/*
 * Shows a Google Map with cached buildings as clustered markers. When a building is picked, it
 * selects a floor and draws that floor's labels, icons, beacons and regions, read from the local
 * database. The flow is: onCreate adds a map fragment; onMapReady stores the map, initMap wires
 * the cluster manager and the MainDeepZoomListener, and checkAndLoadBuildings fills
 * buildingMarkers. A building click then runs onBuildingClick, onFloorSelected and onNewFloor,
 * which start the per-type loaders. Shared state lives in CApplication.state(): the selected
 * building and floor and the zoom mode. Events on BUS drive many steps, and the last camera
 * position is kept in default SharedPreferences so a recreated map starts where the user left it.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.api.CacheModule;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RDeviceLocation;
import com.melvolor.sdk.api.modules.v1_1.ruckus.RLocationZone;
import com.melvolor.sdk.interfaces.IBackPressable;
import com.melvolor.sdk.internal.events.AddBuildingsEvent;
import com.melvolor.sdk.internal.events.BuildingLoadedEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FilterEvent;
import com.melvolor.sdk.internal.events.FloorItemClickedEvent;
import com.melvolor.sdk.internal.events.FloorRemovedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.InternetConnectionEvent;
import com.melvolor.sdk.internal.events.ItemAddedEvent;
import com.melvolor.sdk.internal.events.ItemDeletedEvent;
import com.melvolor.sdk.internal.events.LoadingViewEvent;
import com.melvolor.sdk.internal.events.OnLocationEnableEvent;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ShowDirectionMenuToLabel;
import com.melvolor.sdk.internal.events.ShowItemDetailsEvent;
import com.melvolor.sdk.internal.events.ShowLabelPopupEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.SwitchFloorBySearchEvent;
import com.melvolor.sdk.internal.events.SwitchFloorDirectionEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.models.CRegionWrapper;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.positioning.PositionData;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.PermissionsUtils;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.melvolor.sdk.utils.TimerLog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static com.melvolor.sdk.CApplication.BUS;

/**
 * The interfaces let the floor selector helper, the deep-zoom listener and the map call back into
 * this fragment. The parent fragment, or the activity if there is no parent, must implement
 * BuildingsFragmentListener or onAttach throws.
 */
public class BuildingsFragment extends Fragment implements IBackPressable,
        BuildingSelectorHelper.FloorSelectorListener,
        MainDeepZoomListener.MainDeepZoomCallback, DeepZoomListener.OnDeepZoomCameraChangeListener,
        IDeepZoomCallback, OnMapReadyCallback {
    /**
     * Public preference key. It is written as true each time onCameraIdle saves a camera position,
     * so other code can tell that a saved position exists.
     */
    public static final String EXTRA_LAST_POSITION = "last_position";
    /**
     * Fake zoom at or above which onCameraChange sets the base map to MAP_TYPE_NONE for buildings
     * that are not Google buildings, so only the floor plan is drawn. Deep-zoom mode 1 has the
     * same effect at any zoom.
     */
    private static final float MAP_TYPE_NON_ZOOM = 22f;
    private static final float ALLOWED_ZOOM = 0;
    /**
     * Preference keys for the saved camera target, zoom, bearing and tilt. They are written in
     * onCameraIdle and read back in checkAndInitMap.
     */
    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_ZOOM = "zoom";
    private static final String EXTRA_BEARING = "bearing";
    private static final String EXTRA_TILT = "tilt";
    /**
     * Upper bound for the restored zoom in checkAndInitMap. A saved zoom of 23.5 is lowered to 21
     * before the map is created.
     */
    private static final float MIN_VALID_ZOOM = 21.0f;
    /**
     * Buildings keyed by server id. checkAndLoadBuildings fills it. Marker clicks use it to
     * resolve a Long tag to a building, and showBuildingMarkers uses it to refill the cluster
     * manager after the map is cleared.
     */
    private final LongSparseArray<CBuilding> buildingMarkers = new LongSparseArray<>();
    public static LatLng SDK_BUILDING_LOCATION = new LatLng(32.879000670898, -117.2246802537);
    /**
     * The map fragment added to the activity's R.id.root under the tag "map". checkAndInitMap
     * replaces it, and onStart may drop it.
     */
    private MelvolorMapFragment mapFragment;
    /**
     * Null until onMapReady stores it; the methods that check for null skip their map work before
     * then.
     */
    private GoogleMap googleMap;
    /**
     * The parent fragment or the activity, set in onAttach and cleared in onDetach. Callbacks
     * check it for null because map and database results can arrive after detach.
     */
    private BuildingsFragmentListener listener;
    /**
     * Groups building markers. initMap creates it, and it is only non-null after the map is ready.
     */
    private ClusterManager<CBuilding> clusterManager;
    private BuildingSelectorHelper buildingSelectorHelper;
    private FragmentActivity activity;
    /**
     * Map type to go back to when leaving MAP_TYPE_NONE. onCameraChange saves it just before
     * switching to none, and deselectBuilding falls back to MAP_TYPE_NORMAL if it is itself none.
     */
    private int prevMapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * Draws floor items and handles camera, drag and click callbacks. It is created once, in
     * initMap or onBackPressed, and registered both on BUS and as a PositioningModule observer.
     */
    private MainDeepZoomListener deepZoomListener;
    /**
     * A go-to-building request that arrived before the map was ready, or that was not yet
     * resolved. The success callback in checkAndLoadBuildings consumes it once buildings are
     * known.
     */
    private GoToBuildingEvent pendingGoToBuildingEvent;
    /**
     * Latest filter from FilterEvent. showLabels reads it to set label marker visibility.
     */
    private PoiFilter poiFilter;
    /**
     * Item whose click is reported as a FloorItemClickedEvent on the next deep-zoom camera change.
     * It is cleared after posting or when the pan toward it is cancelled.
     */
    private CBaseFloorItem selectedItem;
    /**
     * When true, the next onBackPressed leaves the selected building. It is reset to false
     * afterwards.
     */
    private boolean exit;
    /**
     * Custom building icon. It is kept so that a renderer created later in initMap still receives
     * an icon set earlier.
     */
    private BitmapDescriptor buildingIcon;
    private BuildingMarkerRenderer renderer;
    /**
     * Callbacks the host must provide: marker and region handling, menu state, bounds changes, and
     * notice of map and building loading.
     */
    public interface BuildingsFragmentListener {
        boolean onMarkerClick(Marker marker);
        void hideDrawPathButton();
        void onRegionShown(CRegion region, boolean isNotAlwaysOnRegion);
        void allBuildingsLoaded();
        void showHideCategoriesBottomMenu();
        boolean isActiveCategoriesMenu();
        boolean canClickOnMarkers();
        boolean inGetDirectionMode();
        void loadFloorItems();
        void onUIRestart();
        void onGoogleMapObtained(GoogleMap map);
        void onBoundsChanged(LatLngBounds bounds);
        void switchFloorBySearch(SwitchFloorBySearchEvent event);
    }
    /**
     * Cancelled and cleared by cancelBuildingClick.
     */
    private AsyncTaskEx loadClosestBuildingTask;
    /**
     * When true, camera positions are not saved, so a tutorial walk-through does not replace the
     * user's last position.
     */
    private boolean tutorialMode;

    /**
     * Future of the building cache load. It is cancelled before each new load and by
     * cancelBuildingTask.
     */
    private Future getBuildingsTask;
    /**
     * Periodic heatmarker refresh. Non-null means the refresh is scheduled, which
     * startHeatmarkersThread uses to avoid starting it twice.
     */
    private Future updateHeatmarkersFuture;

    @Override
    public void onAttach(Context context) {
        // Resolves the listener and joins the bus. onCreate relies on activity being set here,
        // since checkAndInitMap uses it.
        super.onAttach(context);
        activity = getActivity();
        Fragment parentFragment = getParentFragment();
        // Throws unless the owner that will serve as listener implements the interface: the parent
        // fragment when one exists, otherwise the activity.
        if ((parentFragment == null && !(activity instanceof BuildingsFragmentListener)
                || (parentFragment != null && !(parentFragment instanceof BuildingsFragmentListener)))) {
            throw new ClassCastException("Activity must implement " + BuildingsFragmentListener
                    .class.getSimpleName() + " interface");
        }
        if (parentFragment != null) {
            listener = (BuildingsFragmentListener) parentFragment;
        } else {
            listener = (BuildingsFragmentListener) activity;
        }
        // Registration here and unregistration in onDetach mean @Subscribe methods only receive
        // events while the fragment is attached.
        BUS.register(this);
        // The deep-zoom listener outlives a detach and reattach of the fragment, so it is
        // registered again here.
        if (deepZoomListener != null) {
            BUS.register(deepZoomListener);
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        BUS.unregister(this);
        // onDestroy runs before onDetach and already unregisters the deep-zoom listener. Otto
        // throws IllegalArgumentException when an object that is not registered is unregistered,
        // so that case is ignored.
        try {
            if (deepZoomListener != null) {
                BUS.unregister(deepZoomListener);
            }
        } catch (IllegalArgumentException ignored) {
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper gets this fragment as its FloorSelectorListener and is created before the
        // map, because map callbacks may reach it.
        buildingSelectorHelper = new BuildingSelectorHelper(this);
        checkAndInitMap();
    }

    /**
     * Always creates and adds a new map fragment and asks for the map asynchronously. Map setup
     * continues in onMapReady. A stale fragment under the same tag is removed first.
     */
    private void checkAndInitMap() {
        mapFragment = (MelvolorMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("map");
        // A "map" fragment that exists but is not added is removed, and the host is told through
        // onUIRestart so it can rebuild its own UI.
        if (mapFragment != null && !mapFragment.isAdded()) {
            activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commit();
            if (listener != null) {
                listener.onUIRestart();
            }
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences
                (activity);
        // With nothing saved, the defaults give zoom 2 at latitude and longitude 0 with no tilt or
        // bearing. onCameraIdle deliberately does not save that exact view.
        float zoom = sharedPreferences.getFloat(EXTRA_ZOOM, 2);
        if (zoom > MIN_VALID_ZOOM) {
            zoom = MIN_VALID_ZOOM;
        }
        GoogleMapOptions googleMapOptions = new GoogleMapOptions()
                .camera(new CameraPosition(new LatLng(sharedPreferences.getFloat(EXTRA_LATITUDE, 0),
                        sharedPreferences.getFloat(EXTRA_LONGITUDE, 0)), zoom,
                        sharedPreferences.getFloat(EXTRA_TILT, 0),
                        sharedPreferences.getFloat(EXTRA_BEARING, 0)));
        // The camera options are passed at creation, so the map opens at the restored position
        // without a visible jump.
        mapFragment = MelvolorMapFragment.newInstance(googleMapOptions);
        activity.getSupportFragmentManager().
                beginTransaction().
                add(R.id.root, mapFragment, "map").
                commit();
        // onMapReady runs later on the main thread. Until then googleMap stays null.
        mapFragment.getMapAsync(this);
    }

    @Subscribe
    public void onLocationEnableEvent(OnLocationEnableEvent event) {
        if (PermissionsUtils.isLocationPermissionsGranted(activity)) {
            checkAndInitMap();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getGoogleMap returns the field, so nothing is done here until onMapReady has run.
        GoogleMap googleMap = getGoogleMap();
        if (googleMap != null) {
            // recreate the map fragment when indoor mode can't be enabled
            if (!googleMap.setIndoorEnabled(true)) {
                if (mapFragment != null) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .remove(mapFragment).commit();
                    mapFragment = null;
                }
                checkAndInitMap();
                return;
            }
            // After the probe above, indoor mode stays on only when the selected building is a
            // Google building. Otherwise it is switched off so Google's indoor floors don't draw
            // over the custom floor plan.
            if (CApplication.state().selectedBuilding() != null &&
                    CApplication.state().selectedBuilding().isGoogleBuilding()) {
                googleMap.setIndoorEnabled(true);
            } else {
                googleMap.setIndoorEnabled(false);
            }
        }
    }

    @Override
    public void onStop() {
        // Indoor mode is switched off while stopped, and onStart decides again on the next start.
        if (googleMap != null) {
            googleMap.setIndoorEnabled(false);
        }
        super.onStop();
    }

    private void initMap() {
        // The subclass saves the camera each time the cluster manager sees the camera go idle. The
        // map's own idle listener is later set to the deep-zoom listener, so this runs through the
        // mode-0 camera-change listener added below.
        clusterManager = new ClusterManager<CBuilding>(activity, googleMap) {
            @Override
            public void onCameraIdle() {
                super.onCameraIdle();
                if (BuildingsFragment.this.googleMap != null) {
                    CameraPosition cameraPosition = BuildingsFragment.this.googleMap
                            .getCameraPosition();

                    // Saves only when the view differs from the initial default: bearing 0, tilt
                    // 0, zoom 2 and longitude 0. For example, zoom 15 is saved, but the untouched
                    // start view is not. Nothing is saved in tutorial mode.
                    if ((cameraPosition.bearing != 0 || cameraPosition.tilt != 0
                            || cameraPosition.zoom != 2 ||
                            cameraPosition.target.longitude != 0) && !tutorialMode) {
                        // Uses the application's preferences, so the write does not depend on the
                        // fragment still being attached. apply() writes asynchronously.
                        PreferenceManager.getDefaultSharedPreferences(CApplication.instance()).edit()
                                .putFloat(EXTRA_BEARING,
                                        cameraPosition.bearing)
                                .putFloat(EXTRA_TILT, cameraPosition.tilt)
                                .putFloat(EXTRA_ZOOM, cameraPosition.zoom)
                                .putFloat(EXTRA_LATITUDE, (float) cameraPosition.target.latitude)
                                .putFloat(EXTRA_LONGITUDE, (float) cameraPosition.target.longitude)
                                .putBoolean(EXTRA_LAST_POSITION, true)
                                .apply();
                    }
                }
            }
        };

        // Each call creates a new cluster manager. The deep-zoom listener, the other listeners and
        // the map settings below are set only while deepZoomListener is still null, so they are
        // wired once.
        if (deepZoomListener == null) {
            if (googleMap == null) {
                initMap();
            }
            // The deep-zoom listener gets the map, this fragment as callback, a drag listener
            // bound to this fragment, and the cluster manager it draws alongside.
            deepZoomListener = MainDeepZoomListener.init(googleMap, BuildingsFragment.this,
                    new MarkerDragListener
                            (BuildingsFragment.this), clusterManager
            );
            BUS.register(deepZoomListener);
            // Position updates go to the deep-zoom listener so it can move the user marker.
            PositioningModule.get().addObserver(deepZoomListener);
            deepZoomListener.addOnDeepZoomCameraChangeListener(new DeepZoomListener.OnDeepZoomCameraChangeListener
                    () {
                @Override
                public void onCameraChange(CameraPosition cameraPosition, int mode) {
                    // Mode 0 stands in for the map-level camera-idle event that the cluster
                    // manager no longer receives directly. It re-clusters the buildings and saves
                    // the camera.
                    if (mode == 0) {
                        clusterManager.onCameraIdle();
                    }
                }
            });
            deepZoomListener.addOnDeepZoomCameraChangeListener(new DeepZoomListener.OnDeepZoomCameraChangeListener
                    () {
                @Override
                public void onCameraChange(CameraPosition cameraPosition, int mode) {
                    // Reports a pending item click once the camera has moved to it. The item's
                    // screen point is taken from the camera target through the shared projection,
                    // then the field is cleared so the event fires only once.
                    if (selectedItem != null && CApplication.state().selectedBuilding() != null) {
                        BUS.post(new FloorItemClickedEvent(selectedItem, CApplication.state()
                                .getProjection(getGoogleMap(), true)
                                .toScreenLocation(cameraPosition.target)));
                        selectedItem = null;
                    }
                }
            });
            deepZoomListener.addOnDeepZoomCameraChangeListener(this);
            // The renderer is kept in a field so setBuildingIcon can change the icon later.
            clusterManager.setRenderer(renderer = new BuildingMarkerRenderer(activity, googleMap,
                    clusterManager));
            // An icon set before the map was ready is applied now.
            if (buildingIcon != null) {
                renderer.setIcon(buildingIcon);
            }
            clusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener() {
                @Override
                public boolean onClusterClick(Cluster clusterItemCluster) {
                    // A cluster click zooms to fit every building in the cluster. ClusterClickTask
                    // builds the bounds off the main thread and animates the camera afterwards.
                    new ClusterClickTask(googleMap).executeEx(
                            (CBuilding[]) clusterItemCluster.getItems().toArray(new CBuilding
                                    [clusterItemCluster.getSize()]));
                    return true;
                }
            });
            clusterManager.getMarkerCollection().setOnMarkerClickListener(new GoogleMap
                    .OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Click order: the host may block all clicks. Building markers carry their
                    // server id as a Long tag, set in onClusterItemRendered. Any other marker goes
                    // to the floor-item handling in onMarkerClick(Marker, CMapItem).
                    if (listener != null && !listener.canClickOnMarkers()) {
                        return true;
                    } else if (marker.getTag() instanceof Long && buildingMarkers.get((Long)
                            marker.getTag()) != null) {
                        CBuilding building = buildingMarkers
                                .get(((Long) marker.getTag()));
                        // Below zoom 17 the camera jumps to zoom 20 on the building. Otherwise it
                        // only pans and keeps the zoom. For example, zoom 12 becomes 20, while
                        // zoom 18 stays 18.
                        if (BuildingsFragment.this.googleMap.getCameraPosition().zoom < 17f) {
                            BuildingsFragment.this.googleMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(building.getPosition(), 20f));
                        } else {
                            BuildingsFragment.this.googleMap.animateCamera(CameraUpdateFactory
                                    .newLatLng(building.getPosition()));
                        }
                        BUS.post(new LoadingViewEvent(true));
                        onBuildingClick(building);
                        return true;
                    }
                    return BuildingsFragment.this.onMarkerClick(marker,
                            deepZoomListener.getMapItem(marker));
                }
            });
            googleMap.setMyLocationEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.setIndoorEnabled(false);
            googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // The map keeps one listener per kind, so the camera-idle listener set to the cluster
            // manager is replaced by the deep-zoom listener on the next line. The cluster manager
            // still learns of idle cameras through the mode-0 listener above.
            googleMap.setOnMarkerClickListener(clusterManager);
            googleMap.setOnCameraIdleListener(clusterManager);
            googleMap.setOnCameraIdleListener(deepZoomListener);
            googleMap.setOnMarkerDragListener(deepZoomListener);
            googleMap.setOnCameraMoveListener(deepZoomListener);
            googleMap.setOnCameraMoveStartedListener(deepZoomListener);
            googleMap.setOnPolygonClickListener(deepZoomListener);
            googleMap.setOnMapClickListener(deepZoomListener);
            googleMap.setBuildingsEnabled(false);
            // Shared app state listens for camera and mode changes too, which keeps its zoom mode
            // current for the rest of the code.
            deepZoomListener.addOnDeepZoomCameraChangeListener(CApplication.state());
            deepZoomListener.addOnModeChangeListener(CApplication.state());
        }
    }

    /**
     * When set to true, the next back press leaves the selected building; see onBackPressed.
     */
    public void setExit(boolean exit) {
        this.exit = exit;
    }

    /**
     * Handles clicks on markers that are not buildings. Returning true consumes the click, so the
     * Google Map does not center or open an info window. Returning false leaves that default
     * behaviour to the map.
     */
    private boolean onMarkerClick(final Marker marker, final CMapItem mapItem) {
        // While the categories menu is open, a click only zooms one fake level in at the marker;
        // for example, fake zoom 19 becomes 20. The cancel callback clears any pending selected
        // item.
        if (listener != null && listener.isActiveCategoriesMenu()) {
            final float zoom = deepZoomListener.getFakeZoom();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(),
                    zoom + 1f), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {
                    selectedItem = null;
                }
            });
            return true;
        } else if (deepZoomListener.isUserPositionMarker(marker)) {
            return true;
        } else if (deepZoomListener.checkLocationMarker(marker)) {
            return true;
        }
        CBuilding selectedBuilding = CApplication.state().selectedBuilding();
        // With no selected building, or while a path is drawn, the map's default marker handling
        // applies.
        if (selectedBuilding == null) {
            return false;
        } else if (PositioningModule.get().isPathDrawn()) {
            return false;
        }
        // Admin builds select items and pan to them. Other builds show label popups or pass the
        // click to the host.
        boolean panToMarker = BuildConfig.SDK_ACCESS == SDKAccess.ADMIN;
        if (mapItem != null && panToMarker) {
            if (listener.canClickOnMarkers()) {
                boolean isShowLabelPopup = true;

                if (mapItem instanceof CFloorItemWithRegion) {
                    CFloorItemWithRegion floorItem = ((CFloorItemWithRegion) mapItem);
                    Map<Long, CRegionWrapper> wrappers = deepZoomListener.getMapRegionWrappers();
                    // When more than one region wrapper is shown, the ones that are not always-on
                    // are cleared before the clicked item's region is handled.
                    if (wrappers.size() > 1) {
                        deepZoomListener.removeNonAlwaysOnRegions();
                    }
                    if (floorItem.getRegion() != null) {
                        CRegionWrapper wrapper = wrappers.get(floorItem.getRegion().getServerId());

                        // The region is re-added only when it is not on the map yet or the wrapper
                        // holds a different object; the check compares references. Known-store
                        // regions are handed to the host, and the label popup is then suppressed.
                        if (wrapper == null || wrapper.getRegion() != floorItem.getRegion()) {
                            deepZoomListener.removeNonAlwaysOnRegions();
                            deepZoomListener.addRegion(floorItem.getRegion(), true);
                            if (NetworkModule.v1_1().retailigence().isKnownStore(
                                    floorItem.getRegion().getTitle())) {
                                listener.onRegionShown(floorItem.getRegion(), true);
                                isShowLabelPopup = false;
                            } else {
                                listener.onRegionShown(null, false);
                            }
                        }
                    } else {
                        // An item without a region clears any temporary regions, and the host is
                        // told only if something was actually removed.
                        if (deepZoomListener.removeNonAlwaysOnRegions()) {
                            listener.onRegionShown(null, false);
                        }
                    }
                }

                if (mapItem instanceof CFloorItem) {
                    CFloorItem item = ((CFloorItem) mapItem);

                    selectedItem = item;

                    // Containers always stop here. The other listed types stop here only when the
                    // label popup was suppressed. Details are posted only while the popup is
                    // allowed; for example, a container outside a known-store region posts
                    // ShowItemDetailsEvent. Items that do not stop here keep selectedItem set for
                    // the pan below.
                    if ((item instanceof CContainer || !isShowLabelPopup) &&
                            (item instanceof CContainer ||
                            item instanceof CBeacon ||
                            item instanceof CWifiAccessPoint ||
                            item instanceof CHeatmarker ||
                            item instanceof CEmployee ||
                            item instanceof CRegion ||
                            item instanceof CIcon ||
                            item instanceof CLabel)) {
                        if (isShowLabelPopup) {
                            BUS.post(new ShowItemDetailsEvent(selectedItem));
                        }
                        selectedItem = null;
                        return true;
                    }
                }
                // A 300 ms pan to the marker. When it finishes, the camera-change listener turns
                // selectedItem into a FloorItemClickedEvent. If it is cancelled, selectedItem is
                // cleared so no stale event fires.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 300,
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                            }

                            @Override
                            public void onCancel() {
                                selectedItem = null;
                            }
                        });
            }
        } else {
            // Outside admin builds, labels open their popup. Other markers go to the host when
            // clicks are allowed or the marker is a transit marker.
            if (mapItem instanceof CLabel) {
                BUS.post(new ShowLabelPopupEvent((CFloorItem) mapItem));
                return true;
            } else if (listener.canClickOnMarkers() || deepZoomListener.getTransit(marker) != null) {
                return listener.onMarkerClick(marker);
            }
        }
        return true;
    }

    @Subscribe
    public void onFloorRemovedEvent(final FloorRemovedEvent event) {
        // The main floor, id -1, is selected first, so state never points at the floor being
        // removed.
        final CFloor floor = event.getFloor();
        CApplication.state().setSelectedFloor(CApplication.state().selectedBuilding().getFloor(-1));
        // Removing the main floor, or any floor of a Google building, removes the whole building:
        // it leaves buildingMarkers, the UI resets to the building overview, and the building row
        // is deleted from the database.
        if (floor.isMainFloor() || floor.getBuilding().isGoogleBuilding()) {
            // In zoom mode 1 the camera is pulled back to zoom 17 over the floor before the
            // building is dropped.
            if (CApplication.state().getZoomMode() == 1) {
                googleMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(floor.getPosition(), 17));
            }
            buildingMarkers.remove(floor.getBuildingId());
            deselectBuilding();
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .buildingsDao().delete(floor.getBuilding());
        } else {
            // Any other floor is removed from its building and from the database. If that building
            // is displayed, its main floor is reloaded and shown again.
            floor.getBuilding().removeFloor(floor);
            MelvolorDatabase.getDatabase(CApplication.instance()
                    .getApplicationContext()).floorDao().delete(floor);
            if (CApplication.state().selectedBuilding() != null &&
                    CApplication.state().selectedBuilding().equals(floor.getBuilding())) {
                final CFloor mainFloor = floor.getBuilding().getFloor(-1);
                if (mainFloor != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The floor is loaded fresh by server id on a background thread and
                            // shown on the UI thread. It is selected with firstRun false, so the
                            // host is not asked to load floor items again.
                            final CFloor newFloor = CFloor.load(mainFloor.getServerId());
                            newFloor.loadItems();
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onFloorSelected(newFloor, null, false);
                                }
                            });
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void deselectBuilding() {
        cancelBuildingClick(true);
        stopHeatmarkersThread();
        if (listener != null) {
            listener.showHideCategoriesBottomMenu();
            listener.hideDrawPathButton();
        }
        if (deepZoomListener != null) {
            deepZoomListener.clear(true);
        }
        showBuildingMarkers();
        CBuilding building = CApplication.state().selectedBuilding();
        // Clears the cached per-floor position data of the current building, so the next building
        // starts without old entries.
        ArrayList<PositionData> floorIdPositionDataMapCurrentBuilding =
                LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        if (floorIdPositionDataMapCurrentBuilding != null) {
            floorIdPositionDataMapCurrentBuilding.clear();
        }
        // BuildingSelectedEvent with false tells subscribers the building was left. The state's
        // selected building is not reset in this method.
        if (building != null) {
            BUS.post(new BuildingSelectedEvent(building, false));
            if (googleMap != null) {
                googleMap.setIndoorEnabled(false);
            }
        }
        // If deep zoom left the base map hidden, it is restored. MAP_TYPE_NORMAL is used when the
        // saved type is also none.
        if (googleMap != null &&
                googleMap.getMapType() == GoogleMap.MAP_TYPE_NONE) {
            googleMap.setMapType(prevMapType != GoogleMap.MAP_TYPE_NONE ?
                    prevMapType : GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Empties only the cluster manager. buildingMarkers is kept so showBuildingMarkers can put the
     * buildings back.
     */
    private void hideBuildingMarkers() {
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
    }

    /**
     * googleMap.clear() removes every marker, overlay and polygon. The deep-zoom listener restores
     * its state, and then all buildings from buildingMarkers are re-added and re-clustered.
     */
    private void showBuildingMarkers() {

        if (googleMap != null) {
            googleMap.clear();
        }

        if (deepZoomListener != null) {
            deepZoomListener.restore();
        }

        if (clusterManager != null) {
            clusterManager.clearItems();
            for (int a = 0; a < buildingMarkers.size(); a++) {
                clusterManager.addItem(buildingMarkers.valueAt(a));
            }

            clusterManager.cluster();
        }
    }

    /**
     * Selects a building and one of its floors. It also applies any pending go-to request stored
     * in poiSelectGoToBuildingEvent. Clicking the building that is already selected, with a
     * pending POI request, only shows the POI and keeps the current floor.
     */
    public void onBuildingClick(final CBuilding clusterItem) {
        cancelBuildingClick(false);
        hideBuildingMarkers();
        if (CApplication.state().selectedBuilding() != null
                && CApplication.state().selectedBuilding().getServerId() ==
                clusterItem.getServerId()) {

            ShowPoiEvent showPoiEvent = null;
            // A pending request with floor id 0 becomes a ShowPoiEvent: either the one it carries,
            // or one built from its building id, floor id, zoom and position. The request is
            // consumed here.
            if (poiSelectGoToBuildingEvent != null &&
                    poiSelectGoToBuildingEvent.getFloorId() == 0) {
                if (poiSelectGoToBuildingEvent.getShowPoiEvent() != null) {
                    showPoiEvent = poiSelectGoToBuildingEvent.getShowPoiEvent();
                } else {
                    showPoiEvent = new ShowPoiEvent(poiSelectGoToBuildingEvent.getBuildingId(),
                            poiSelectGoToBuildingEvent.getFloorId(),
                            poiSelectGoToBuildingEvent.getZoom(),
                            poiSelectGoToBuildingEvent.getPosition());
                }
                poiSelectGoToBuildingEvent = null;
            }
            // If the POI belongs to the floor already shown and its mode is not NONE, the label is
            // loaded by URL and either its popup or the direction menu to it is opened.
            if (CApplication.state().selectedBuilding() != null &&
                    CApplication.state().selectedFloor() != null && showPoiEvent != null &&
                    CApplication.state().selectedFloor().getServerId() ==
                            showPoiEvent.getFloorId() && showPoiEvent.getMode() !=
                    ShowPoiEvent.ShowPOIMode.NONE) {
                CLabel label = CLabel.load(showPoiEvent.getUrl());
                if (showPoiEvent.getMode() == ShowPoiEvent.ShowPOIMode.
                        SHOW_SELECT_FROM_LABEL_LIST) {
                    BUS.post(new ShowLabelPopupEvent(label));
                } else if (showPoiEvent.getMode() ==
                        ShowPoiEvent.ShowPOIMode.SHOW_FROM_DIRECTION_MENU) {
                    BUS.post(new ShowDirectionMenuToLabel(label));
                }
            }
            // The POI event is posted and the method returns, so the already selected building is
            // neither reselected nor redrawn.
            if (showPoiEvent != null) {
                BUS.post(showPoiEvent);
                return;
            }
        }
        CApplication.state().setSelectedBuilding(clusterItem);
        BUS.post(new BuildingSelectedEvent(clusterItem, true));

        // A request with a non-zero floor id picks that floor of the building; otherwise the
        // state's current floor is kept. For example, a request for floor 42 gives getFloor(42),
        // and no request gives selectedFloor(). The inner condition is always true when reached,
        // so -1 is never passed here.
        CFloor newFloor = (poiSelectGoToBuildingEvent != null &&
                poiSelectGoToBuildingEvent.getFloorId() != 0) ?
                CApplication.state().selectedBuilding().getFloor
                        ((poiSelectGoToBuildingEvent != null &&
                                poiSelectGoToBuildingEvent.getFloorId() != 0) ?
                                poiSelectGoToBuildingEvent.getFloorId() : -1) :
                CApplication.state().selectedFloor();

        // With no floor to show, the request is dropped and nothing is drawn; the building stays
        // selected.
        if (newFloor == null) {
            poiSelectGoToBuildingEvent = null;
            return;
        }

        // Same ShowPoiEvent derivation as above, for a building that was not already selected.
        ShowPoiEvent showPoiEvent = null;
        if (poiSelectGoToBuildingEvent != null &&
                poiSelectGoToBuildingEvent.getFloorId() == 0) {
            if (poiSelectGoToBuildingEvent.getShowPoiEvent() != null) {
                showPoiEvent = poiSelectGoToBuildingEvent.getShowPoiEvent();
            } else {
                showPoiEvent = new ShowPoiEvent(poiSelectGoToBuildingEvent.getBuildingId(),
                        poiSelectGoToBuildingEvent.getFloorId(),
                        poiSelectGoToBuildingEvent.getZoom(),
                        poiSelectGoToBuildingEvent.getPosition());
            }
            poiSelectGoToBuildingEvent = null;
        }
        // The camera moves to the floor's stored position, zoom and rotation while the floor
        // content loads.
        if (deepZoomListener != null) {
            deepZoomListener.animateCamera(newFloor.getPosition(), (float)
                    newFloor.getZoom(), newFloor.getRotation());
        }
        // After forceUpdate, positioning is restarted and marked as a first load, and the floor is
        // drawn with firstRun false. A normal click uses firstRun true, which makes showLabels ask
        // the host to load floor items.
        if (isAfterRefresh) {
            isAfterRefresh = false;
            PositioningModule.get().onPause();
            PositioningModule.get().onResume();
            PositioningModule.get().setFirstLoad(true);
            onFloorSelected(newFloor, showPoiEvent, false);
        } else {
            onFloorSelected(newFloor, showPoiEvent, true);
        }
    }

    /**
     * Stops in-flight selection work: the helper's task and the closest-building task. With true
     * it also drops the pending POI request. It always posts a LoadingViewEvent that hides the
     * loading view.
     */
    private void cancelBuildingClick(boolean isCancelPosSelectEvent) {
        if (buildingSelectorHelper != null) {
            buildingSelectorHelper.cancelTask(true);
        }
        if (loadClosestBuildingTask != null) {
            loadClosestBuildingTask.cancel(true);
            loadClosestBuildingTask = null;
        }
        if (isCancelPosSelectEvent) {
            poiSelectGoToBuildingEvent = null;
        }
        BUS.post(new LoadingViewEvent(false));
    }

    /**
     * Drops a pending go-to request and cancels the building load, interrupting it when asked.
     */
    public void cancelBuildingTask(boolean interrupt) {
        pendingGoToBuildingEvent = null;
        if (getBuildingsTask != null) {
            getBuildingsTask.cancel(interrupt);
        }
    }

    private void showWifiDialog() {
        if ("account_a".equals("account_b")) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialogPaddedBuilder(activity)
                            .setPositiveButton(R.string.yes, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(
                                            new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                                }
                            })
                            .setTitle("Connect to WiFi")
                            .setNegativeButton(R.string.no, null)
                            .setCancelable(false)
                            .setMessage(R.string.content_indoor_network)
                            .show();
                }
            });
        }
    }

    /**
     * Set by forceUpdate and read once by the next onBuildingClick, which then restarts
     * positioning.
     */
    private boolean isAfterRefresh = false;
    /**
     * Clears the image loader's disk and memory caches, which include the rendered label bitmaps,
     * then reloads all buildings. It does nothing before the map exists.
     */
    public void forceUpdate() {
        if (getGoogleMap() != null) { // to prevent refresh before map creation
            isAfterRefresh = true;
            ImageLoader.getInstance().getDiskCache().clear();
            ImageLoader.getInstance().getMemoryCache().clear();
            checkAndLoadBuildings();
        }
    }

    /**
     * Loads buildings through CacheModule and rebuilds the building markers. The previous load is
     * cancelled first, and the loading view and progress dialog are shown until success or failure
     * hides them.
     */
    private void checkAndLoadBuildings() {
        if (getBuildingsTask != null) {
            getBuildingsTask.cancel(true);
        }
        BUS.post(new LoadingViewEvent(true));
        BUS.post(ProgressDialogEvent.show());
        getBuildingsTask = CacheModule.loadFromCache(new LatLng(32.879000670898, -117.2246802537),
                10000.0,
                new Callback<LongSparseArray<CBuilding>>() {
                    @Override
                    public void success(LongSparseArray<CBuilding> response) {
                        // Only the cluster manager is emptied here. buildingMarkers keeps its
                        // entries so buildings missing from this response can be found and removed
                        // below.
                        clusterManager.clearItems();
                        CBuilding selectedBuilding = null;
                        // An empty response still resolves a pending go-to request by loading the
                        // building straight from the database, then hides the progress UI and
                        // tells the host that loading is done.
                        if (response.size() == 0) {
                            Log.w(getClass().getSimpleName(), "Get buildings response was empty");
                            if (pendingGoToBuildingEvent != null) {
                                CBuilding b = CBuilding.load(pendingGoToBuildingEvent.getBuildingId());
                                if (b != null) {
                                    onBuildingClick(b);
                                }
                                pendingGoToBuildingEvent = null;
                            }
                            BUS.post(new LoadingViewEvent(false));
                            BUS.post(ProgressDialogEvent.hide());
                            if (listener != null) {
                                listener.allBuildingsLoaded();
                            }
                            return;
                        }
                        for (int i = 0; i < response.size(); i++) {
                            CBuilding item = response.valueAt(i);
                            long buildingId = item.getServerId();
                            clusterManager.addItem(item);
                            buildingMarkers.put(buildingId, item);
                            // When exactly one building id is configured and it is in the
                            // response, that building is selected automatically.
                            if (BuildConfig.SDK_BUILDINGS_IDS.length == 1
                                    && buildingId == BuildConfig.SDK_BUILDINGS_IDS[0]) {
                                selectedBuilding = item;
                            }
                        }
                        // Entries already in buildingMarkers but missing from the response are
                        // removed from both the map and the cluster manager. For example, markers
                        // 1, 2 and 3 with response 1 and 3 remove building 2.
                        List<CBuilding> buildings = new ArrayList<>();
                        for (int i = 0; i < buildingMarkers.size(); i++) {
                            CBuilding building = buildingMarkers.valueAt(i);
                            CBuilding requestBuilding = response.get(building.getServerId());
                            if (requestBuilding == null) {
                                buildings.add(building);
                            }
                        }
                        if (buildings.size() > 0) {
                            for (CBuilding building : buildings) {
                                if (building != null) {
                                    buildingMarkers.remove(building.getServerId());
                                    if (clusterManager != null) {
                                        try {
                                            clusterManager.removeItem(building);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        // The camera targets the main floor's center when both center coordinates
                        // are non-zero, otherwise its position, and the building is then selected.
                        if (selectedBuilding != null) {
                            CFloor mainFloor = selectedBuilding.getFloor(-1);
                            LatLng latLng = mainFloor.getPosition();
                            if (mainFloor.getCenterLat() != 0 && mainFloor.getCenterLng() != 0) {
                                latLng = mainFloor.getCenterPosition();
                            }
                            if ("account_a".equals("account_c")) {
                                deepZoomListener.animateCamera(new LatLng(
                                        35.152890930346,
                                        -90.043226480484), MIN_VALID_ZOOM - 2.1f, 360);
                            } else {
                                deepZoomListener.animateCamera(latLng, (float) mainFloor.getZoom());
                            }
                            onBuildingClick(selectedBuilding);
                        } else if (pendingGoToBuildingEvent != null) {
                            CBuilding b = CBuilding.load(pendingGoToBuildingEvent.getBuildingId());
                            if (b != null) {
                                onBuildingClick(b);
                            }
                            pendingGoToBuildingEvent = null;
                        } else {
                            // Otherwise the camera fits the configured buildings that were loaded,
                            // with 300 padding. If none of them is loaded, the camera is left as
                            // it is.
                            LatLngBounds.Builder coordinateList = LatLngBounds.builder();
                            Boolean buildingIsEnabledOnMap = false;
                            for (long id : BuildConfig.SDK_BUILDINGS_IDS) {
                                if (buildingMarkers.get(id) != null) {
                                    buildingIsEnabledOnMap = true;
                                    coordinateList.include(buildingMarkers.get(id).getPosition());
                                }
                            }
                            if (buildingIsEnabledOnMap) {
                                deepZoomListener.fitBounds(coordinateList.build().northeast,
                                        coordinateList.build().southwest, 300);
                            }
                        }
                        // Clustering runs once after all adds and removals, so the markers are
                        // drawn in one pass.
                        if (clusterManager != null) {
                            clusterManager.cluster();
                        }
                        BUS.post(new LoadingViewEvent(false));
                        BUS.post(ProgressDialogEvent.hide());
                        if (listener != null) {
                            listener.allBuildingsLoaded();
                        }
                    }

                    @Override
                    public void failure(Throwable error) {
                        // On failure only the progress UI is hidden. Existing markers stay, and
                        // the host's allBuildingsLoaded is not called.
                        BUS.post(new LoadingViewEvent(false));
                        BUS.post(ProgressDialogEvent.hide());
                    }
                });
    }

    /**
     * Wipes everything, buildingMarkers included. onGoToBuildingEvent uses it when the requested
     * building is unknown.
     */
    private void clearBuildingMarkers() {
        cancelBuildingClick(true);
        if (deepZoomListener != null) {
            deepZoomListener.clear(true);
        }
        if (googleMap != null) {
            googleMap.clear();
        }
        buildingMarkers.clear();
        if (clusterManager != null) {
            clusterManager.clearItems();
            clusterManager.cluster();
        }
        if (googleMap != null) {
            googleMap.setIndoorEnabled(false);
        }
        if (deepZoomListener != null) {
            deepZoomListener.restore();
        }
    }

    /**
     * Cancels the helper's running task without the flag used by cancelBuildingClick, then draws
     * the floor.
     */
    public void onFloorSelected(final CFloor newFloor, final ShowPoiEvent event,
                                final boolean firstRun) {
        if (buildingSelectorHelper != null) {
            buildingSelectorHelper.cancelTask(false);
        }
        onNewFloor(newFloor, event, firstRun);
    }

    /**
     * Reads the floor's regions on an io thread and hands them to showRegions(List) on the main
     * thread. Errors are ignored, so the floor then shows no regions.
     */
    private void showRegions(long floorId) {
        MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                .regionsDao().getByFloorWithRx(floorId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CRegion>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<CRegion> regions) {
                        showRegions(regions);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * The map is cleared and the user marker recreated before the floor is stored in state. The
     * asynchronous loaders started afterwards compare their floor id with the state's selected
     * floor, so results for a floor switched away from are dropped.
     */
    private void onNewFloor(final CFloor newFloor, final ShowPoiEvent event,
                            final boolean firstRun) {
        // Reset on each floor switch, so beacons show on the new floor until showHideBeacons is
        // toggled.
        MelvolorFragment.IS_SHOW_BEACON = true;

        if (googleMap != null) {
            googleMap.clear();
        }
        if (MainDeepZoomListener.get() != null) {
            MainDeepZoomListener.get().clear(false);
        }
        if (deepZoomListener != null) {
            deepZoomListener.clear();
            deepZoomListener.createUserMarker(PositioningModule.get().getPosition(),
                    PositioningModule.get().getRotation());
        }
        newFloor.loadItems();
        CApplication.state().setSelectedFloor(newFloor);
        // Direction subscribers hear about the floor before the loaders start. Everyone else gets
        // FloorSelectedEvent after the loaders have been started.
        BUS.post(new SwitchFloorDirectionEvent(newFloor));

        showMapLabelAndIcons(newFloor, event, firstRun);

        showBeaconOnMap(newFloor);

        BUS.post(new FloorSelectedEvent(newFloor));

        // The floor selector helper runs for the new floor, with the POI event if there is one.
        buildingSelectorHelper.run(newFloor, event);

        boolean isHasWifiGuest = false;

        if (firstRun && "account_a".equals("account_b")) {
            List<CWifiAccessPoint> accessPoints = PositioningModule.get().scanWirelesses();
            for (CWifiAccessPoint accessPoint : accessPoints) {
                if (accessPoint.getSsid().equals("EXAMPLE-GUEST")) {
                    isHasWifiGuest = true;
                }
            }
            if (isHasWifiGuest && !(PositioningModule.get().getWifiSSID().equals
                    ("\"EXAMPLE-GUEST\""))) {
                showWifiDialog();
            } else if (PositioningModule.isUserInBuilding() != null) {
                if (!PositioningModule.get().isWifiEnabled()) {
                    showWifiDialog();
                }
            }
        }
    }

    /**
     * Draws the floor's beacons, in admin builds only and while IS_SHOW_BEACON is set. The
     * database read and bitmap work run on io threads, and each map change is posted to the UI
     * thread.
     */
    private void showBeaconOnMap(final CFloor selectedFloor) {
        final long floorId = selectedFloor.getServerId();

        if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN && MelvolorFragment.IS_SHOW_BEACON) {
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .beaconsDao().getByFloorWithRx(floorId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleObserver<List<CBeacon>>() {

                        @Override
                        public void onError(final Throwable e) {
                        }

                        @Override
                        public void onSubscribe(final Disposable d) {
                        }

                        @Override
                        public void onSuccess(final List<CBeacon> beacons) {
                            // Each beacon gets a 2 by 2 m ground overlay with its minor value as a
                            // title, plus a transparent 48 dp marker used as the draggable handle
                            // at the same point. The GoogleMap ground-overlay size is given in
                            // meters.
                            final int marginSize = (int) ImageUtils.convertDpToPixel(48);
                            Log.d("ShowBeaconsOnMap", "success " + beacons.size() + " " + floorId);
                            for (final CBeacon label : beacons) {

                                Bitmap bitmap = BitmapFactory.decodeResource
                                        (CApplication.instance().getResources(),
                                                R.drawable.ic_launcher);

                                float textSize = ImageUtils.convertDpToPixel(48);

                                BitmapDescriptor descriptor = BitmapDescriptorFactory
                                        .fromBitmap(ImageUtils.getBitmapWithTitle(
                                                CApplication.instance(),
                                                bitmap,
                                                String.valueOf(label.getMinorValue()),
                                                Color.WHITE,
                                                Color.BLACK,
                                                (int) textSize)
                                        );

                                final GroundOverlayOptions markerOverlayOptions =
                                        new GroundOverlayOptions();
                                markerOverlayOptions.position(label.getPosition(),
                                        2f, 2f)
                                        .anchor(0.5f, 0.5f)
                                        .zIndex(8f)
                                        .bearing(label.getRotation())
                                        .image(descriptor);

                                final MarkerOptions markerOptions =
                                        getMarkerOptions(label.getPosition(),
                                                label.getRotation(),
                                                BuildConfig.SDK_ACCESS == SDKAccess.ADMIN)
                                                .icon(BitmapDescriptorFactory
                                                        .fromBitmap(Bitmap.createBitmap(marginSize,
                                                                marginSize, Bitmap.Config
                                                                        .ARGB_8888)));
                                markerOptions.draggable(true);
                                markerOptions.zIndex(8f);
                                // A beacon is added only if its floor is still the selected one,
                                // so loads that finish after a floor switch draw nothing.
                                if (CApplication.state().selectedFloor() != null &&
                                        floorId == CApplication
                                                .state().selectedFloor().getServerId() &&
                                        getDeepZoomListener() != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getDeepZoomListener().addGroundOverlay(
                                                    markerOverlayOptions,
                                                    markerOptions,
                                                    label);
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens the POI popup or direction menu first, then starts the label, icon and region loaders.
     * They run independently, so the order in which they finish varies.
     */
    private void showMapLabelAndIcons(final CFloor floor, final ShowPoiEvent event,
                                      final boolean firstRun) {
        if (event != null && event.getMode() != ShowPoiEvent.ShowPOIMode.NONE) {
            CLabel label = CLabel.load(event.getUrl());
            if (event.getMode() == ShowPoiEvent.ShowPOIMode.
                    SHOW_SELECT_FROM_LABEL_LIST) {
                BUS.post(new ShowLabelPopupEvent(label));
            } else if (event.getMode() ==
                    ShowPoiEvent.ShowPOIMode.SHOW_FROM_DIRECTION_MENU) {
                BUS.post(new ShowDirectionMenuToLabel(label));
            }
        }

        final long floorId = floor.getServerId();

        // show labels
        showLabels(floorId, firstRun);

        // show icons
        showIcons(floorId);

        // show regions
        showRegions(floorId);
    }

    /**
     * Draws the floor's visible labels as text bitmaps. The bitmaps are cached on the image
     * loader's disk cache, keyed by text and size. Static labels become ground overlays with a
     * handle marker; the rest become plain markers.
     */
    private void showLabels(final long floorId, final boolean firstRun) {
        MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext())
                .labelDao()
                .getByFloorWithRx(floorId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<CLabel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<CLabel> labels) {
                        TimerLog timerLog = new TimerLog("BuildingsFragment.showLabels");
                        // The host is asked to load floor items only on a first run, so reloads
                        // such as a floor removal or a refresh do not ask again.
                        if (listener != null && firstRun) {
                            listener.loadFloorItems();
                        }
                        BUS.post(ProgressDialogEvent.show());
                        int linkIconSize = (int) ImageUtils.convertDpToPixel(48);
                        float defaultTextSize = CApplication.instance().getResources()
                                .getDimension(R.dimen.default_label_text_size);
                        // A label's own size is used only within (0, three times the default in
                        // dp]. For example, with a 14 dp default the limit is 42: a label size of
                        // 20 gives 20 dp in pixels, while 50 or 0 falls back to the default.
                        float approxMaxTextSize = ImageUtils.convertPixelToDp(defaultTextSize) * 3;
                        for (CLabel label : labels) {
                            if (!label.showOnMap()) {
                                continue;
                            }
                            float textSize = defaultTextSize;
                            if (label.getTextSize() <= approxMaxTextSize &&
                                    label.getTextSize() > 0) {
                                textSize = ImageUtils.convertDpToPixel(label.getTextSize());
                            }
                            boolean isDraggable = BuildConfig.SDK_ACCESS == SDKAccess.ADMIN;

                            // Labels with the same text and size share one cached bitmap across
                            // floors and sessions until forceUpdate clears the cache.
                            String key = label.getText() + "_" + label.getTextSize() +
                                    (!label.showOnMap() ? "_inv" : "") + ".png";
                            File file = ImageLoader.getInstance().getDiskCache().get(key);
                            Bitmap bmp;
                            if (file.exists()) {
                                bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                            } else {
                                bmp = null;
                            }

                            if (bmp == null) {

                                int textColor = Color.BLACK;
                                int frameColor = Color.WHITE;
                                int alpha = -1;
                                if (label.showOnMap()) {
                                    textColor = label.getFontColor();
                                    frameColor = label.getColor();
                                    // When text and frame colors are equal, black on white is used
                                    // so the text stays readable.
                                    if (textColor == frameColor) {
                                        textColor = Color.BLACK;
                                        frameColor = Color.WHITE;
                                    }
                                } else {
                                    textColor = Color.BLUE;
                                    frameColor = Color.WHITE;
                                    alpha = 196;
                                }

                                bmp = ImageUtils.textAsBitmap(CApplication.instance(),
                                        label.getText(),
                                        textSize,
                                        textColor, frameColor, alpha
                                );
                                if (bmp != null) {
                                    try {
                                        // The bitmap is saved, then read back from the cache file.
                                        // If saving throws, the freshly drawn bitmap is used
                                        // instead.
                                        ImageLoader.getInstance().getDiskCache().save(key, bmp);
                                        bmp = BitmapFactory.decodeFile(ImageLoader.getInstance()
                                                .getDiskCache().get(key).getAbsolutePath());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Labels whose bitmap could not be produced are skipped.
                            if (bmp == null) {
                                continue;
                            }
                            final MarkerOptions markerOptions =
                                    getMarkerOptions(label.getPosition(), label.getRotation(),
                                            isDraggable)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bmp));
                            markerOptions.zIndex(8f);
                            markerOptions.draggable(isDraggable);
                            // Visible only if both the time window and the current filter allow
                            // it. The non-short-circuit & evaluates both checks.
                            markerOptions.visible(label.couldBeShown(System.currentTimeMillis()) &
                                    label.couldBeShown(poiFilter));

                            // Static labels are drawn as ground overlays sized by the label's
                            // width and height in meters and rotated by its bearing. The overlay
                            // carries the visibility, while the transparent handle marker is
                            // always visible.
                            if (label.isStatic()) {
                                final GroundOverlayOptions markerOverlayOptions =
                                        new GroundOverlayOptions();
                                markerOverlayOptions.position(label.getPosition(),
                                        label.getWidth(),
                                        label.getHeight())
                                        .anchor(0.5f, 0.5f)
                                        .zIndex(8f)
                                        .bearing(label.getRotation())
                                        .image(BitmapDescriptorFactory.fromBitmap(bmp));
                                markerOverlayOptions.visible(markerOptions.isVisible());
                                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                        Bitmap.createBitmap(linkIconSize, linkIconSize,
                                                Bitmap.Config.ARGB_8888))).visible(true);
                                // Labels for a floor that is no longer selected are not added.
                                if (floorId == CApplication
                                        .state().selectedFloor().getServerId() &&
                                        getDeepZoomListener() != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getDeepZoomListener().addGroundOverlay(
                                                    markerOverlayOptions,
                                                    markerOptions,
                                                    label);
                                        }
                                    });
                                }
                            } else {
                                if (floorId == CApplication
                                        .state().selectedFloor().getServerId() && getDeepZoomListener()
                                        != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getDeepZoomListener().addMapItem(markerOptions, label,
                                                    false);
                                        }
                                    });
                                }
                            }
                        }
                        timerLog.done();
                        BUS.post(ProgressDialogEvent.hide());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Downloads each icon image on the io thread and adds it to the map. Static icons become
     * ground overlays at z 3 with a flat marker at z 2, both from the same image. Other icons
     * become 550 by 550 markers at z 3. Both kinds of marker start with alpha 0.
     */
    private void showIcons(final long floorId) {
        MelvolorDatabase.getDatabase(CApplication.instance()
                .getApplicationContext())
                .iconDao()
                .getByFloorWithRx(floorId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<List<CIcon>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<CIcon> labels) {
                        TimerLog timerLog = new TimerLog("BuildingsFragment.showIcons");
                        Log.d("ShowElementsOnMap", "size " + labels.size());
                        int counter = 0;
                        for (final CIcon label : labels) {
                            counter++;
                            // Icons with an empty image URL are skipped with a warning.
                            if (!TextUtils.isEmpty(label.getImageUrl())) {
                                String url = NetworkModule.get().generateImageUrl(label
                                        .getImageUrl());
                                if (label.isStatic()) {
                                    // Static icon images are requested at up to 1000 by 1000 with
                                    // the retry arguments 5 and 200. A failed load skips the icon.
                                    Bitmap bmp = LoadFloorTask.loadImageSyncWithRetry
                                            (url, new ImageSize(1000, 1000), 5, 200);
                                    if (bmp == null) {
                                        continue;
                                    }
                                    final GroundOverlayOptions markerOverlayOptions =
                                            new GroundOverlayOptions();

                                    // A RuntimeException while building the descriptor or reading
                                    // state is logged with the URL, and that icon is skipped.
                                    try {
                                        BitmapDescriptor descriptor = BitmapDescriptorFactory
                                                .fromBitmap(bmp);
                                        markerOverlayOptions
                                                .position(label.getPosition(), label.getWidth(),
                                                        label.getHeight())
                                                .anchor(0.5f, 0.5f)
                                                .zIndex(3f)
                                                .bearing(label.getRotation())
                                                .image(descriptor);
                                        final MarkerOptions markerOptions = new MarkerOptions();
                                        markerOptions.zIndex(2f);
                                        markerOptions.icon(descriptor);
                                        markerOptions.position(label.getPosition());
                                        markerOptions.rotation(label.getRotation());
                                        markerOptions.alpha(0f);
                                        markerOptions.draggable(false);
                                        markerOptions.flat(true);
                                        Log.d("ShowElementsOnMap", "floor id " + floorId + " " +
                                                "another " + CApplication.state().selectedFloor()
                                                .getServerId());
                                        // Icons are added only if their floor is still selected.
                                        // Results for an old floor are logged and dropped.
                                        if (floorId == CApplication
                                                .state().selectedFloor().getServerId()) {
                                            Log.d("ShowElementsOnMap", "Static item: " + label
                                                    .getServerId() + " " + counter);
                                            ThreadUtils.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    getDeepZoomListener().addGroundOverlay(
                                                            markerOverlayOptions,
                                                            markerOptions,
                                                            label);
                                                }
                                            });
                                        } else {
                                            Log.w("ShowElementsOnMap", "Did not draw static icon: "
                                                    + url);
                                        }
                                    } catch (RuntimeException e) {
                                        Log.e(getClass().getSimpleName(), "Runtime error when " +
                                                "displaying icon: " + url);
                                    }


                                } else {
                                    Bitmap bmp = LoadFloorTask.loadImageSyncWithRetry
                                            (url, new ImageSize(550, 550), 5, 200);
                                    if (bmp == null) {
                                        continue;
                                    }
                                    final MarkerOptions markerOptions = getMarkerOptions(label
                                            .getPosition(),
                                            label.getRotation(), false)
                                            .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                                            .zIndex(3f)
                                            .alpha(0f);
                                    Log.d("ShowElementsOnMap", "Not static item: " +
                                            label.getServerId() + " " + counter);
                                    if (floorId == CApplication
                                            .state().selectedFloor().getServerId()) {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                getDeepZoomListener().addMapItem(markerOptions,
                                                        label, false);
                                            }
                                        });
                                    } else {
                                        Log.w("ShowElementsOnMap", "Did not draw icon: " + url);
                                    }
                                }
                            } else {
                                Log.w("ShowElementsOnMap", "item empty url " + label.getServerId());
                            }

                        }
                        timerLog.done();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Builds a centered, rotated, non-flat marker. The returned options are never draggable;
     * callers that want dragging call draggable on the result.
     */
    private MarkerOptions getMarkerOptions(LatLng latLng, float rotation, boolean draggable) {
        return new MarkerOptions().anchor(0.5f, 0.5f).position(latLng).rotation(rotation).flat
                (false)
                .draggable(false);
    }

    /**
     * Re-adds the always-visible regions of the current floor from its in-memory region list,
     * without a database read.
     */
    public void showAlwaysOnRegions() {
        if (deepZoomListener != null && CApplication.state().selectedBuilding() != null) {
            CFloor selectedFloor = CApplication.state().selectedFloor();

            if (selectedFloor != null) {
                showRegions(selectedFloor);
            }
        }
    }

    private void showRegions(CFloor selectedFloor) {
        List<CRegion> regions = selectedFloor.getRegions();
        for (int i = 0; i < regions.size(); i++) {
            if (regions.get(i).isAlwaysVisible()) {
                deepZoomListener.addRegion(regions.get(i));
            }
        }
    }

    /**
     * Replaces all drawn regions with the always-visible ones of the selected floor. The floor-id
     * check drops regions from a read that finishes after a floor switch.
     */
    public void showRegions(List<CRegion> regions) {
        if (deepZoomListener != null) {
            deepZoomListener.removeRegions();

            for (int i = 0; i < regions.size(); i++) {
                if (CApplication.getInstance().getSelectedFloor() != null &&
                        regions.get(i).isAlwaysVisible() &&
                        regions.get(i).getFloorId() ==
                                CApplication.getInstance().getSelectedFloor().getServerId()) {
                    deepZoomListener.addRegion(regions.get(i));
                }
            }
        }
    }

    @Subscribe
    public void onBuildingLoadedEvent(BuildingLoadedEvent event) {
        if (CApplication.state().selectedBuilding() != null) {
            CFloor selectedFloor = CApplication.state().selectedFloor();
            if (selectedFloor != null && selectedFloor.hasHeatmarkers()) {
                stopHeatmarkersThread();
                startHeatmarkersThread(selectedFloor);
            }
        }
    }

    /**
     * Does nothing while a poll is scheduled, so callers stop first to switch floors.
     */
    private void startHeatmarkersThread(final CFloor selectedFloor) {
        if (updateHeatmarkersFuture != null) {
            return;
        }
        // Runs 2 s after scheduling and then every 60 s. Device locations are fetched at most once
        // per run, using the venue of the first flagged heatmarker, and that one response is
        // shared by every flagged heatmarker on the floor.
        updateHeatmarkersFuture = ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {
            @Override
            public void runImpl() {
                try {
                    List<RDeviceLocation> response = null;
                    for (CHeatmarker heatmarker : selectedFloor.getHeatmarkers()) {
                        if (heatmarker.isRuckus()) {
                            if (response == null) {
                                response = NetworkModule.v1_1().ruckus().
                                        getLastKnownDevicesLocations(heatmarker.getVenueId(),
                                                60, null);
                            }
                            if (response != null) {
                                // The count is stored on the heatmarker, a new indicator bitmap is
                                // built off the main thread, and the overlay image is swapped on
                                // the UI thread.
                                heatmarker.setCountOfLastKnownDevices(getDevicesCount(response,
                                        heatmarker, selectedFloor.getFloorNumber()));
                                final GroundOverlay imageOverlay = heatmarker.getImageOverlay();
                                if (imageOverlay != null) {
                                    final Bitmap image = com.melvolor.sdk.utils.BitmapFactory
                                            .createWaitTimeIndicator(heatmarker);
                                    if (image != null) {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    BitmapDescriptor bmp =
                                                            BitmapDescriptorFactory.fromBitmap
                                                                    (image);
                                                    imageOverlay.setImage(bmp);
                                                } catch (Exception e) {
                                                    e.toString();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.toString();
                }
            }
        }, 2, 60, TimeUnit.SECONDS);
    }

    /**
     * Counts zone matches of devices that are inside the building and on the given floor. A zone
     * matches when both its map name and zone name equal the heatmarker's. A device listing two
     * matching zones counts twice; a null or empty list gives 0.
     */
    private int getDevicesCount(List<RDeviceLocation> lastKnownDevices, CHeatmarker heatmarker,
                                int floorNumber) {
        int devicesCount = 0;
        if (lastKnownDevices == null || lastKnownDevices.isEmpty()) {
            return devicesCount;
        }
        for (RDeviceLocation deviceLocation : lastKnownDevices) {
            if (deviceLocation.isLocatedInside() &&
                    deviceLocation.getFloorNumber() == floorNumber) {
                for (RLocationZone zone : deviceLocation.getZones()) {
                    if (TextUtils.equals(zone.getZoneMapName(), heatmarker.getZoneMapName())
                            &&
                            TextUtils.equals(zone.getZoneName(), heatmarker.getZoneName())) {
                        devicesCount++;
                    }
                }
            }
        }
        return devicesCount;
    }

    /**
     * Cancels the polling, interrupting a run in progress, and clears the future so it can be
     * started again.
     */
    private void stopHeatmarkersThread() {
        if (updateHeatmarkersFuture == null) {
            return;
        }
        updateHeatmarkersFuture.cancel(true);
        updateHeatmarkersFuture = null;
    }

    /**
     * Go-to request carrying a POI or a positive floor id. onBuildingClick consumes it, and
     * cancelBuildingClick(true) clears it.
     */
    private GoToBuildingEvent poiSelectGoToBuildingEvent;

    /**
     * Called directly rather than through the bus. It moves to the requested building, or resets
     * the map when building and floor ids are both -1.
     */
    public void onGoToBuildingEvent(final GoToBuildingEvent event) {
        // A repeat of the request already pending for the same building is ignored.
        if (pendingGoToBuildingEvent != null &&
                event.getBuildingId() == pendingGoToBuildingEvent.getBuildingId()) {
            return;
        }
        // Another building that is currently selected is left first.
        if (CApplication.state().selectedBuilding() != null &&
                CApplication.state().selectedBuilding().getServerId() != event.getBuildingId()) {
            deselectBuilding();
        }
        CBuilding b = buildingMarkers.get(event.getBuildingId());
        // A positive id not in buildingMarkers clears every building marker.
        if (b == null && event.getBuildingId() > 0) {
            clearBuildingMarkers();
        }
        // Kept for onBuildingClick only when it carries a POI or a positive floor id.
        if (event.getShowPoiEvent() != null || event.getFloorId() > 0) {
            poiSelectGoToBuildingEvent = event;
        }
        // Before the map is ready, the request is parked. checkAndLoadBuildings resolves it after
        // the buildings load.
        if (googleMap == null) {
            pendingGoToBuildingEvent = event;
            return;
        }
        if (b != null) {
            onBuildingClick(b);
        } else if (event.getBuildingId() == -1 && event.getFloorId() == -1) {
            deselectBuilding();
            refreshMap();
        }
    }

    /**
     * Invalidates the building cache off the main thread, then runs forceUpdate on the main
     * thread.
     */
    private void refreshMap() {
        new AsyncTaskEx<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                CacheModule.invalidateCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                forceUpdate();
            }
        }.executeEx();
    }

    @Subscribe
    public void onItemAddedEvent(final ItemAddedEvent event) {
        // Items of buildings that are not in buildingMarkers are ignored.
        CBuilding selectedBuilding = event.getItem().getFloor().getBuilding();
        if (buildingMarkers.get(selectedBuilding.getServerId()) == null) {
            // different building
            return;
        }
        CBaseFloorItem item = event.getItem();
        CFloor floor = item.getFloor();
        // When the event asks for it, the item is added to the floor's list of its type before the
        // helper shows the floor's new items; items of other types are not added to any list.
        if (event.isAddToFloor()) {
            if (item instanceof CIcon) {
                floor.getIcons().add((CIcon) item);
            } else if (item instanceof CLabel) {
                CLabel label = (CLabel) item;
                if (label.getImageUrl().equals("") && !label.getDescription().equals("")) {
                }
                floor.getLabels().add(label);
            } else if (item instanceof CContainer) {
                floor.getContainers().add((CContainer) item);
            } else if (item instanceof CBeacon) {
                floor.getBeacons().add((CBeacon) item);
            } else if (item instanceof CEmployee) {
                floor.getEmployees().add((CEmployee) item);
            } else if (item instanceof CWifiAccessPoint) {
                floor.getWirelesses().add((CWifiAccessPoint) item);
            } else if (item instanceof CHeatmarker) {
                floor.getHeatmarkers().add((CHeatmarker) item);
            }
        }
        buildingSelectorHelper.showNewItems(floor);
    }

    @Subscribe
    public void onFilterEvent(FilterEvent event) {
        poiFilter = event.getPoiFilter();
    }

    @Subscribe
    public void onInternetConnectionEvent(InternetConnectionEvent event) {
        if (event.isConnected()) {
        }
    }

    @Subscribe
    public void onAddBuildingsEvent(final AddBuildingsEvent event) {
        if (event.getItems().size() > 0) {
            onBuildingClick(event.getItems().valueAt(0));
        }
    }

    @Override
    public void onDestroy() {
        stopHeatmarkersThread();
        if (googleMap != null) {
            googleMap.clear();
        }
        if (deepZoomListener != null) {
            BUS.unregister(deepZoomListener);
        }
        MainDeepZoomListener.destroyInstance();
        super.onDestroy();
    }

    @Subscribe
    public void onItemDeleted(ItemDeletedEvent event) {
        deepZoomListener.removeMarker(event.getItem());
    }

    @Override
    public boolean onBackPressed() {
        if (exit) {
            // In zoom mode 1 the camera zooms out to 16.8 over its current target.
            if (CApplication.state().getZoomMode() == 1) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(googleMap
                        .getCameraPosition().target, 16.8f));
            }
            // Creates the deep-zoom listener if it is missing, because the steps below need it.
            // Unlike initMap, this one is not registered on BUS.
            if (deepZoomListener == null) {
                if (googleMap == null) {
                    initMap();
                }
                deepZoomListener = MainDeepZoomListener.init(googleMap, BuildingsFragment.this,
                        new MarkerDragListener(BuildingsFragment.this), clusterManager
                );
            }
            // Ending a product search may return an intent to go back to, which is then started.
            Intent backIntent = deepZoomListener.cancelProductSearch();
            if (backIntent != null) {
                startActivity(backIntent);
            }

            if (deepZoomListener.removeNonAlwaysOnRegions()) {
                listener.onRegionShown(null, false);
            }
            deselectBuilding();
            exit = false;
        }
        return true;
    }

    @Override
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    @Override
    public MainDeepZoomListener getDeepZoomListener() {
        return deepZoomListener;
    }

    @Override
    public PoiFilter getPoiFilter() {
        return poiFilter;
    }

    public void setTutorialMode(boolean mode) {
        tutorialMode = mode;
    }

    /**
     * Sets only the top and bottom map padding. It does nothing before the map is ready.
     */
    public void setPadding(int padding, int mapToolbarPadding) {
        if (googleMap == null) {
            return;
        }
        googleMap.setPadding(0, padding, 0, mapToolbarPadding);
    }

    /**
     * Shows or hides the beacons of the selected floor depending on IS_SHOW_BEACON. Removal reads
     * the floor's beacons and removes their markers on the main thread; showing redraws them
     * through showBeaconOnMap.
     */
    public void showHideBeacons() {
        if (!MelvolorFragment.IS_SHOW_BEACON) {
            MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext())
                    .beaconsDao().getByFloorWithRx(
                    CApplication.state().selectedFloor().getServerId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<List<CBeacon>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(List<CBeacon> beacons) {
                            if (deepZoomListener != null) {
                                for (CBeacon beacon : beacons) {
                                    deepZoomListener.removeMarker(beacon);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        } else {
            showBeaconOnMap(CApplication.state().selectedFloor());
        }
    }

    /**
     * Stored so a renderer created later can still receive it. If the renderer exists, it
     * re-clusters with the new icon.
     */
    public void setBuildingIcon(BitmapDescriptor buildingIcon) {
        this.buildingIcon = buildingIcon;
        if (renderer != null) {
            renderer.setIcon(buildingIcon);
        }
    }

    /**
     * Marks the item whose FloorItemClickedEvent is posted after the next deep-zoom camera change.
     */
    public void setSelectedItem(CFloorItem floorItem) {
        selectedItem = floorItem;
    }

    public void toggleInvisibleLabels() {
        buildingSelectorHelper.toggleInvisibleLabels();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition, int mode) {
        if (CApplication.state().selectedBuilding() != null) {
            if (googleMap != null) {
                LatLngBounds bounds = googleMap
                        .getProjection()
                        .getVisibleRegion().latLngBounds;
                if (bounds != null && listener != null) {
                    listener.onBoundsChanged(bounds);
                }
            }
        }
        float curZoom = deepZoomListener.getFakeZoom();
        int mapType = googleMap.getMapType();
        if (CApplication.state().selectedBuilding() != null &&
                !CApplication.state().selectedBuilding().isGoogleBuilding()) {
            if ((curZoom >= MAP_TYPE_NON_ZOOM || mode == 1)
                    && mapType != GoogleMap.MAP_TYPE_NONE) {
                prevMapType = mapType;
                googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
            } else if (curZoom < MAP_TYPE_NON_ZOOM && mode != 1 && mapType ==
                    GoogleMap.MAP_TYPE_NONE) {
                googleMap.setMapType(prevMapType);
            }
        } else {
            // With no building, or a Google building, the base map is always shown again.
            if (mapType == GoogleMap.MAP_TYPE_NONE) {
                googleMap.setMapType(prevMapType);
            }
        }
    }

    @Override
    public void switchFloorBySearch(
            SwitchFloorBySearchEvent event) {
        if (listener != null) {
            listener.switchFloorBySearch(event);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        CApplication.TRACKER.sendEvent("Map", "Google Map", "loaded");
        this.googleMap = googleMap;
        if (activity!=null) {
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw
                    .web_map_style));
            initMap();
        }
        listener.onGoogleMapObtained(googleMap);
        checkAndLoadBuildings();
    }

    /**
     * Draws buildings either with the custom icon or with the building's name above a marker
     * drawable. With a minimum cluster size of 2, a single building is never drawn as a cluster.
     */
    private class BuildingMarkerRenderer extends DefaultClusterRenderer<CBuilding> {
        private BitmapDescriptor icon = null;


        BuildingMarkerRenderer(Context context, GoogleMap map,
                               ClusterManager<CBuilding> clusterManager) {
            super(context, map, clusterManager);
            setMinClusterSize(2);
        }

        /**
         * Re-clusters so markers already on the map are drawn again with the new icon.
         */
        public void setIcon(BitmapDescriptor icon) {
            this.icon = icon;
            clusterManager.cluster();
        }

        @Override
        protected void onBeforeClusterItemRendered(CBuilding item, MarkerOptions markerOptions) {
            if (icon != null) {
                markerOptions.icon(icon).title(item.getName());
            } else {
                int paddingClusterRenderer = (int) ImageUtils.convertDpToPixel(28);
                float textSize = ImageUtils.convertDpToPixel(10);
                Bitmap buildingName = ImageUtils.textAsBitmapWithFrameSize(CApplication.instance()
                        , item.getName(), textSize, Color.BLACK,
                        Color.WHITE, 0);

                Bitmap backMarker = Bitmap.createBitmap(paddingClusterRenderer, paddingClusterRenderer,
                        Bitmap.Config.ARGB_8888);
                // Without an application instance, the method returns and the marker keeps the
                // library's default look.
                if (CApplication.instance() == null) {
                    Log.e(getClass().getSimpleName(), "Attempted to cluster when CApplication" +
                            ".instance() is null");
                    return;
                }
                Drawable drawable = CApplication
                        .instance().getResources()
                        .getDrawable(R.drawable.marker_health);

                Canvas canvasCluster = new Canvas(backMarker);
                if (drawable != null) {
                    drawable.setBounds(0, 0, paddingClusterRenderer,
                            paddingClusterRenderer);
                    drawable.draw(canvasCluster);
                }
                Bitmap bm = Bitmap.createBitmap(Math.max(buildingName.getWidth(), backMarker
                                .getWidth()),
                        buildingName.getHeight() + backMarker.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                canvas.drawBitmap(buildingName, (bm.getWidth() - buildingName.getWidth()) / 2f,
                        0, null);
                canvas.drawBitmap(backMarker, (bm.getWidth() - backMarker.getWidth()) / 2f,
                        buildingName.getHeight(),
                        null);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bm))
                        .anchor(0.5f, (buildingName.getHeight() + (backMarker.getHeight() / 2f))
                                / bm.getHeight())
                        .title(item.getName());
            }
        }

        @Override
        protected void onClusterItemRendered(CBuilding clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // The server id tag is what the marker click listener uses to find the building in
            // buildingMarkers.
            marker.setTag(clusterItem.getServerId());
        }
    }

    /**
     * Fits the camera to the buildings of a clicked cluster. The bounds are built in the
     * background, and the camera animates with 400 px padding afterwards.
     */
    private static class ClusterClickTask extends AsyncTaskEx<CBuilding, Void, LatLngBounds> {
        private GoogleMap googleMap;

        ClusterClickTask(GoogleMap googleMap) {
            this.googleMap = googleMap;
        }

        @Override
        protected LatLngBounds doInBackground(CBuilding... params) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (CBuilding item : params) {
                builder.include(item.getPosition());
            }
            return builder.build();
        }

        @Override
        protected void onPostExecute(LatLngBounds latLngBounds) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBounds, 400);
            googleMap.animateCamera(cu);
        }
    }
}
