/*
 * Draws an indoor floor on a Google Map and keeps the drawn objects in step with two coordinate
 * modes: the floor image, item markers with paired ground overlays, transits, regions, polylines,
 * circles, and custom or persistent objects. In MODE_DEEP, each add passes positions through
 * MapUtils.getPositionAfterScale with the selected floor's position and SCALE_FACTOR, and
 * multiplies sizes by SCALE_FACTOR. The added objects are recorded in lists and in maps keyed by
 * marker id or item unique id, and the remove, clear and rescale methods read them back.
 * onCameraIdle leaves deep mode on zooming out to MIN_ZOOM, shrinks everything and moves the
 * camera. Zoom changes rerun MarkersVisibilityTask.
 */
package com.melvolor.sdk.utils;

import android.animation.Animator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Pair;
import android.widget.Toast;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorItemClickedEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.CRegionWrapper;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.utils.AnimationUtils;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.internal.utils.Utils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.ui.fragments.MelvolorFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply isBuildingSelected, canGoToDeepZoom, needToShowActualMarker and
 * onZoomChangedImpl. The map callbacks implemented here drive mode switching, marker dragging and
 * region clicks. The selected floor is read from CApplication state on every call rather than
 * cached, so it changes as soon as setMainGroundOverlay stores a new floor.
 */
public abstract class DeepZoomListener implements GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener,
        MarkersVisibilityTask.MarkerVisibilityTaskCallback,
        GoogleMap.OnPolygonClickListener{

    /**
     * Upper and lower marker zoom bounds. onCameraIdle uses MAX_MARKER_ZOOM, together with
     * MIN_ZOOM and MAX_ZOOM, to choose the camera zoom after leaving deep mode.
     */
    public static final float MAX_MARKER_ZOOM = 25;
    public static final float MIN_MARKER_ZOOM = 17;
    /**
     * Zoom range of the normal map. animateCamera caps default-mode zoom at MAX_ZOOM, and
     * onCameraIdle leaves deep mode once the camera is at or below MIN_ZOOM.
     */
    public static final int MAX_ZOOM = 21;
    public static final int MIN_ZOOM = 17;
    /**
     * getFakeZoom adds this whole number in deep mode. SCALE_FACTOR is built from ZOOM_DIFFERENCE,
     * which is 0.2 smaller and matches THRESHOLD.
     */
    public static final float ZOOM_DIFFERENCE_NO_THRESHOLD = 4;
    private static final float ZOOM_DIFFERENCE = 3.8f;
    /**
     * 2^3.8 is about 13.93, so in deep mode an overlay 10 m wide is drawn about 139.3 m wide.
     * REVERSE_SCALE_FACTOR, about 0.0718, shrinks it back when leaving deep mode.
     */
    public static final float SCALE_FACTOR = (float) Math.pow(2, ZOOM_DIFFERENCE);
    public static final float REVERSE_SCALE_FACTOR = (float) (1.0 / SCALE_FACTOR);
    public static final double LAT_LNG_BUFFER = 0.007;
    public static final int MIN_MANUAL_ZOOM = 14;
    /**
     * Scale passed for markers when the camera ends below MIN_ZOOM while leaving deep mode, used
     * to convert dragged positions back in onMarkerDragEnd, and handed to onLeaveDeepZoom
     * listeners.
     */
    public static final float CRUTCH_CONSTANT = 0.071789f;
    public static final double EPSILON = 0.000001;

    /**
     * Values of the mode field, also passed to OnDeepZoomCameraChangeListener.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_DEEP = 1;

    /**
     * Subtracted from the target zoom when onCameraIdle leaves deep mode.
     */
    public static final float THRESHOLD = 0.2f;

    /**
     * Drawing order of map layers; higher values are drawn above lower ones. Floors use
     * ZINDEX_FLOORS plus floorNumber / ZINDEX_DIVIDER, so floor 3 gets 1.0015 and stays below
     * regions and icons at 3.
     */
    public static final float ZINDEX_USER = 35;
    public static final float ZINDEX_CIRCLES = 20;
    public static final float ZINDEX_LABELS = 8;
    public static final float ZINDEX_BEACONS = 8;
    private static final float ZINDEX_REGIONS = 3;
    public static final float ZINDEX_ICONS = 3;
    public static final float ZINDEX_PATH_WAYPOINT = 7;
    public static final float ZINDEX_PATH_POLYLINE = 5;
    public static final float ZINDEX_TILE_OVERLAYS = 2;
    public static final float ZINDEX_DIVIDER = 2000;
    private static final float ZINDEX_FLOORS = 1;
    /**
     * Used for the deep-zoom background overlay so that it sits under every floor.
     */
    private static final float ZINDEX_DARK_OVERLAY = -5;

    protected GoogleMap googleMap;
    /**
     * Markers for map items, transits, custom and persistent markers go into this manager's marker
     * collection rather than directly onto googleMap.
     */
    private ClusterManager clusterManager;

    /**
     * Kept from the last reRunMarkerVisibilityTask call so that zoom-driven reruns in
     * onZoomChanged reuse the same timestamp and filter.
     */
    private long timeMachineTimestamp;
    private PoiFilter poiFilter;
    /**
     * Options of the floor overlay added last by setMainGroundOverlay. clear(boolean) tests it to
     * decide whether markers are removed, and clear(true) resets it to null.
     */
    private GroundOverlayOptions previousOptions;
    /**
     * Position recorded at drag start, so onMarkerDragEnd can put the marker back when the drop is
     * refused.
     */
    private LatLng prevPosition;
    /**
     * The running visibility task. It is cancelled before a replacement starts and in
     * clear(boolean), so at most one is tracked at a time.
     */
    private AsyncTaskEx markersVisibilityTask;
    /**
     * Last bearing for which static overlays were rotated. onCameraIdle rotates again only after a
     * change of at least 1 degree.
     */
    private float prevBearing;
    /**
     * Set by showHideBeacons and read by addGroundOverlay and the visibility task to keep beacon
     * overlays hidden.
     */
    private boolean beaconsHided;
    /**
     * Set when onCameraIdle leaves deep mode, and cleared once the camera is back above MIN_ZOOM.
     */
    private boolean movedToDeepZoom;

    /**
     * Background shown in deep mode. It is created once in onEnterDeepZoom and then only moved or
     * hidden.
     */
    private GroundOverlay deepZoomOverlay;
    /**
     * The selected floor's image. Its presence is also what onMarkerDragEnd checks before
     * accepting a drop.
     */
    protected GroundOverlay groundOverlay;
    private GroundOverlay darkOverlay;
    /**
     * Overlay paired with the marker being dragged, moved together with the marker in
     * onMarkerDrag.
     */
    private GroundOverlay dragOverlay;

    /**
     * MODE_DEFAULT or MODE_DEEP. Every add method reads it to choose the coordinate space, and
     * getFakeZoom reads it to report zoom.
     */
    protected int mode;

    private OnMarkerDragListener onMarkerDragListener;
    private float prevZoom;
    /**
     * Listener lists with no duplicates, kept by the contains check in each add method.
     */
    private final List<OnDeepZoomCameraChangeListener> onCameraChangeListeners = new ArrayList<>();
    private final List<OnModeChangedListener> onModeChangedListeners = new ArrayList<>();
    private final List<PersistentMarkerChangesListener> persistentMarkerChangesListeners = new ArrayList<>();

    /**
     * Markers of map items and transits, in insertion order. getMapItemPosition searches them in
     * this order and updateMarkersPosition rescales them.
     */
    private final List<Marker> markers;
    /**
     * Persistent markers are kept across clear(boolean), rescaled when leaving deep mode and
     * re-added by restore using the options stored in persistentMarkerOptions under each marker
     * id.
     */
    private final List<Marker> persistentMarkers;
    private final Map<String, MarkerOptions> persistentMarkerOptions;
    private final List<GroundOverlay> persistentOverlays;
    private final Map<String, GroundOverlayOptions> persistentOverlayOptions;
    private final List<GroundOverlay> overlays;
    /**
     * Marker id to the ground overlay created with it by addGroundOverlay. It is read during drags
     * and removed together with the marker.
     */
    private final Map<String, GroundOverlay> markerGroundOverlayMap;
    /**
     * mapItems and transits are keyed by marker id. markerItems is keyed by the item's unique id,
     * which lets addMapItem refuse duplicates and removeMarker find the marker.
     */
    private final Map<String, CMapItem> mapItems;
    private final Map<String, CTransit> transits;
    private final Map<String, Marker> markerItems;

    private final List<Marker> customMarkers;

    /**
     * polygons and regions are parallel lists: polygons.get(i) was drawn for regions.get(i). Every
     * add and remove changes both at the same index.
     */
    private final List<Polygon> polygons;
    private final List<CRegion> regions;
    private final List<GroundOverlay> customOverlays;
    /**
     * Region server id to the wrapper holding that region's own polygon and optional parent. These
     * are the polygons that updateRegionsSize rebuilds.
     */
    private final Map<Long, CRegionWrapper> mapRegionWrappers;

    private final List<Polyline> polylines;
    private final List<Circle> circles;

    /**
     * Static text items and icons whose overlays are given the item's rotation by
     * checkAndRotateOverlays.
     */
    private final List<MapItemWrapper> rotateableGroundOverlays = new ArrayList<>();
    /**
     * Zoom above MAX_ZOOM that animateCamera could not apply in default mode, e.g. a request of 23
     * stores 2.
     */
    protected float additionalZoom = 0;

    /**
     * Pairs a floor item with its ground overlay so that the overlay's bearing can be set from the
     * item's rotation.
     */
    private static class MapItemWrapper{
        private CFloorItem item;
        private GroundOverlay overlay;
        private boolean rotated;

        private MapItemWrapper(CFloorItem item, GroundOverlay overlay) {
            this.item = item;
            this.overlay = overlay;
        }

        /**
         * The camera position is not read. The overlay bearing comes only from the item's
         * rotation, normalised into 0 to 359: -90 gives 270, 0 gives 0 and 450 gives 90.
         */
        private void checkAndRotate(CameraPosition cameraPosition) {
            float rotation = (item.getRotation() > 0 ? item.getRotation() :
                    item.getRotation() + 360) % 360;
            rotated = false;
            overlay.setBearing(rotation);
        }
    }

    /**
     * Empties every bookkeeping collection without removing anything from the map. clear(boolean)
     * is the variant that also removes drawn objects.
     */
    public void clear() {
        markers.clear();
        persistentMarkers.clear();
        persistentMarkerOptions.clear();
        overlays.clear();
        markerGroundOverlayMap.clear();
        mapItems.clear();
        transits.clear();
        markerItems.clear();
        customMarkers.clear();
        polygons.clear();
        regions.clear();
        customOverlays.clear();
        mapRegionWrappers.clear();
        polylines.clear();
        persistentOverlays.clear();
        persistentOverlayOptions.clear();
        circles.clear();
    }

    /**
     * The collections are created empty here. The drag listener may be null, because
     * onMarkerDragEnd checks it before use.
     */
    protected DeepZoomListener(GoogleMap googleMap, OnMarkerDragListener onMarkerDragListener,
                               ClusterManager clusterManager) {
        this.googleMap = googleMap;
        this.onMarkerDragListener = onMarkerDragListener;
        this.clusterManager = clusterManager;
        markers = new ArrayList<>();
        persistentMarkers = new ArrayList<>();
        persistentMarkerOptions = new HashMap<>();
        overlays = new ArrayList<>();
        markerGroundOverlayMap = new HashMap<>();
        mapItems = new HashMap<>();
        transits = new HashMap<>();
        markerItems = new HashMap<>();
        customMarkers = new ArrayList<>();
        polygons = new ArrayList<>();
        regions = new ArrayList<>();
        customOverlays = new ArrayList<>();
        mapRegionWrappers = new HashMap<>();
        polylines = new ArrayList<>();
        persistentOverlays = new ArrayList<>();
        persistentOverlayOptions = new HashMap<>();
        circles = new ArrayList<>();
    }

    /**
     * Floor number shown before the current one. Integer.MIN_VALUE means none, so any real floor
     * counts as higher.
     */
    private int previousFloorNumber = Integer.MIN_VALUE;
    /**
     * Shows a floor image. For the already selected floor, only the overlay is replaced. Otherwise
     * the map is cleared, the floor is stored as selected, and the overlay is added and animated.
     * Returns the new overlay, and posts showPoiEvent if it is given.
     */
    public GroundOverlay setMainGroundOverlay(final GroundOverlayOptions options,
                                              final CFloor floor, final ShowPoiEvent showPoiEvent) {
        // Same floor: reuse the selection and skip clearing, fades and camera moves. Deep-mode
        // scaling is still applied, so the image matches the current coordinate space.
        if (getSelectedFloor() == floor) {
            if(showPoiEvent != null) CApplication.BUS.post(showPoiEvent);
            if (mode == MODE_DEEP)  {
                options.position(options.getLocation(), options.getWidth() * SCALE_FACTOR,
                        options.getHeight() * SCALE_FACTOR);
            }
            // Dividing by the float ZINDEX_DIVIDER keeps fractional offsets, so higher floors draw
            // slightly above lower ones while all stay between 1 and 2 for floor numbers under
            // 2000.
            options.zIndex(ZINDEX_FLOORS + floor.getFloorNumber() / ZINDEX_DIVIDER);
            if (this.groundOverlay != null) {
                this.groundOverlay.remove();
            }
            currentOption = options;
            this.groundOverlay = googleMap.addGroundOverlay(options);

            return this.groundOverlay;
        }

        // clear(true) runs before the previous floor is read. It resets previousFloorNumber to
        // Integer.MIN_VALUE and previousOptions to null.
        clear(true);
        // The old floor is read before setSelectedFloor replaces it. After that, getSelectedFloor
        // already returns the new floor.
        CFloor selected = getSelectedFloor();

        CApplication.getInstance().setSelectedFloor(floor);
        if (selected != null)  previousFloorNumber  = selected.getFloorNumber();

        final int floorNumber = floor.getFloorNumber();
        if (mode == MODE_DEEP)  {
            options.position(options.getLocation(), options.getWidth() * SCALE_FACTOR,
                    options.getHeight() * SCALE_FACTOR);
        }

        currentOption = options;

        options.zIndex(ZINDEX_FLOORS + floorNumber / ZINDEX_DIVIDER);
        groundOverlay = googleMap.addGroundOverlay(options);

        // Buildings flagged by isGoogleBuilding are shown at once, fully opaque, and announce the
        // floor change. Other buildings get a fade animation.
        if (MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).buildingsDao()
                .get(floor.getBuildingId()).isGoogleBuilding()) {
            groundOverlay.setTransparency(0);
            groundOverlay.setVisible(true);
            CApplication.BUS.post(new FloorChangedEvent(floor, groundOverlay));
        } else {
            // Moving up, or to a floor that is not the old one, fades the new image in over 1500
            // ms. Moving down, with earlier options available, redraws the old floor and fades it
            // away above the new one.
            if (floorNumber > previousFloorNumber || !floor.equals(selected))
                MarkersVisibilityTask.fadeGroundDown(floor, groundOverlay, 1500);
            else if (floorNumber < previousFloorNumber && previousOptions != null) {
                previousOptions.zIndex(ZINDEX_FLOORS + previousFloorNumber / ZINDEX_DIVIDER);
                deleteOldOverlay(previousOptions);

                MarkersVisibilityTask.fadeInGround(floor, groundOverlay, 300, 1000);
            }
        }

        // Remembered so that the next floor change can redraw this floor for the fade-out in
        // deleteOldOverlay.
        previousOptions = options;

        // When nothing was selected before and the view is zoomed out below MIN_ZOOM, the camera
        // is animated to zoom 18 on the floor over 1500 ms.
        if (getFakeZoom() < MIN_ZOOM && selected == null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(options.getLocation(), 18),
                    1500, null);

        if(showPoiEvent != null) CApplication.BUS.post(showPoiEvent);

        return groundOverlay;
    }

    /**
     * Adds a marker for a map item and registers it under both its marker id and the item's unique
     * id. It returns null, with no change, if that unique id is already shown, and throws if no
     * floor is selected.
     */
    public Marker addMapItem(final MarkerOptions markerOptions, final CMapItem mapItem, final boolean overlay) {
        Marker marker;

        if (markerItems.get(mapItem.getUniqueId()) != null) {
            return null;
        }

        CFloor floor = getSelectedFloor();

        if (floor == null)
            throw new IllegalStateException("You should select building first");

        // In deep mode the marker is placed in the scaled space, so it lines up with the floor
        // image enlarged by setMainGroundOverlay.
        if (mode == MODE_DEEP)  markerOptions.position(MapUtils.getPositionAfterScale(
                floor.getPosition(), markerOptions.getPosition(), SCALE_FACTOR));
        // Floor items that cannot be shown at the current fake zoom are added invisible.
        // Everything else starts fully transparent, ready for fadeIn.
        if(mapItem instanceof CFloorItem) {
            if(!((CFloorItem) mapItem).couldBeShown(getFakeZoom())) {
                markerOptions.visible(false);
            } else {
                markerOptions.alpha(0);
            }
        } else {
            markerOptions.alpha(0);
        }
        marker = clusterManager.getMarkerCollection()
                .addMarker(markerOptions);

        boolean isIcon = mapItem instanceof CIcon;
        // Icons are flat, so they lie on the map and turn with it rather than with the screen.
        if(isIcon) marker.setFlat(true);

        // The fade is skipped when overlay is true. addGroundOverlay passes true and fades the
        // paired ground overlay itself.
        if(Float.compare(markerOptions.getAlpha(), 0) == 0 && marker.isVisible() && !overlay) {
            MarkersVisibilityTask.fadeIn(marker);
        }

        // Static icons drop to ZINDEX_ICONS, below labels and beacons at 8.
        if(isIcon && ((CIcon)mapItem).isStatic()) {
            marker.setZIndex(ZINDEX_ICONS);
        }
        markers.add(marker);

        mapItems.put(marker.getId(), mapItem);
        markerItems.put(mapItem.getUniqueId(), marker);

        return marker;
    }

    /**
     * Options used for the last floor image, already scaled when it was added in deep mode.
     */
    private GroundOverlayOptions currentOption;

    public GroundOverlayOptions getCurrentOption() {
        return currentOption;
    }

    /**
     * Transits are stored by marker id in transits but not in markerItems, so the same transit can
     * be added more than once. They fade in from transparent, as items do.
     */
    public Marker addTransit(final MarkerOptions markerOptions, final CTransit transit) {
        markerOptions.alpha(0);
        Marker marker;
        marker = clusterManager.getMarkerCollection()
                .addMarker(markerOptions);

        if(Float.compare(markerOptions.getAlpha(), 0) == 0 && marker.isVisible()) {
            MarkersVisibilityTask.fadeIn(marker);
        }

        markers.add(marker);

        transits.put(marker.getId(), transit);

        return marker;
    }

    /**
     * @see #addCustomMarker(MarkerOptions, boolean)
     */
    public Marker addCustomMarker(final MarkerOptions markerOptions) throws IllegalStateException {
        return addCustomMarker(markerOptions, true);
    }

    /**
     * The marker's position can be changed for deep zoom mode
     * @param addRealPosition whether we should add the real position for deep zoom mode
     */
    public Marker addCustomMarker(final MarkerOptions markerOptions,
                                  boolean addRealPosition) {
        // Unlike addMapItem, no floor is required. With no floor the position is used as given,
        // even in deep mode.
        CFloor floor = getSelectedFloor();
        if(floor != null && mode == MODE_DEEP && addRealPosition)
            markerOptions.position(MapUtils.getPositionAfterScale(
                    floor.getPosition(), markerOptions.getPosition(), SCALE_FACTOR));
        Marker marker = clusterManager.getMarkerCollection().addMarker(markerOptions);
        // Custom markers are removed by clear(boolean) and rescaled when leaving deep mode.
        customMarkers.add(marker);
        return marker;
    }

    /**
     * @see #addPersistentMarker(MarkerOptions, boolean)
     */
    public Marker addPersistentMarker(final MarkerOptions markerOptions) {
        return addPersistentMarker(markerOptions, true);
    }

    /**
     * The marker is added to the map again by {@link #restore()}
     * @param addRealPosition whether we should add the real position for deep zoom mode
     */
    public Marker addPersistentMarker(final MarkerOptions markerOptions,
                                      final boolean addRealPosition) {
        CFloor floor = getSelectedFloor();
        if(mode == MODE_DEEP && addRealPosition && floor != null)
            markerOptions.position(MapUtils.getPositionAfterScale(floor.getPosition(), markerOptions.getPosition(), SCALE_FACTOR));
        // The options object is kept under the new marker's id. restore reuses it with the
        // marker's current position.
        Marker marker = clusterManager.getMarkerCollection().addMarker(markerOptions);

        persistentMarkerOptions.put(marker.getId(), markerOptions);
        persistentMarkers.add(marker);

        return marker;
    }

    public GroundOverlay addPersistentGroundOverlay(final GroundOverlayOptions options) {
        return addPersistentGroundOverlay(options, true, true);
    }

    /**
     * The ground overlay is added to the map again by {@link #restore()}
     */
    public GroundOverlay addPersistentGroundOverlay(final GroundOverlayOptions options,
                                                    final boolean addRealPosition,
                                                    final boolean addRealSize) {
        // The two deep-mode steps compose: the first moves the anchor with the floor position as
        // origin, and the second multiplies width and height by about 13.93, so 10 m by 5 m
        // becomes about 139.3 m by 69.6 m.
        CFloor floor = getSelectedFloor();
        if(mode == MODE_DEEP) {
            if(addRealPosition && floor != null) {
                options.position(MapUtils.getPositionAfterScale(floor.getPosition(), options.getLocation(), SCALE_FACTOR),
                        options.getWidth(), options.getHeight());
            }
            if(addRealSize) options.position(options.getLocation(), options.getWidth() * SCALE_FACTOR, options.getHeight() * SCALE_FACTOR);
        }

        // Persistent overlays are not touched by clear(boolean), so they stay on the map across
        // floor changes until removed or re-added by restore.
        GroundOverlay overlay = googleMap.addGroundOverlay(options);

        persistentOverlays.add(overlay);
        persistentOverlayOptions.put(overlay.getId(), options);

        return overlay;
    }


    /**
     * Returns false, with nothing removed from the map, when the marker was not added through
     * addPersistentMarker.
     */
    public boolean removePersistentMarker(Marker marker) {
        if (persistentMarkers.remove(marker)) {
            persistentMarkerOptions.remove(marker.getId());
            marker.remove();
            return true;
        }

        return false;
    }

    /**
     * Only overlays from addPersistentGroundOverlay are accepted. Others return false and stay on
     * the map.
     */
    public boolean removePersistentGroundOverlay(GroundOverlay overlay) {
        if (persistentOverlays.remove(overlay)) {
            persistentOverlayOptions.remove(overlay.getId());
            overlay.remove();
            return true;
        }

        return false;
    }

    /**
     * Shortcut that scales both position and size in deep mode.
     */
    public synchronized Marker addGroundOverlay(final GroundOverlayOptions options,
                                                final MarkerOptions markerOptions,
                                                final CMapItem mapItem) {
        return addGroundOverlay(options, markerOptions, mapItem, true, true);
    }

    /**
     * Adds a ground overlay together with a marker for the map item
     */
    public Marker addGroundOverlay(final GroundOverlayOptions options,
                                   final MarkerOptions markerOptions,
                                   final CMapItem mapItem,
                                   final boolean addRealPosition,
                                   final boolean addRealSize) {
        // Same deep-mode scaling as addPersistentGroundOverlay, except that negative width or
        // height become positive when the position is moved.
        CFloor floor = getSelectedFloor();

        if (floor == null)
            throw new IllegalStateException("You should select building first");

        if (mode == MODE_DEEP) {
            if(addRealPosition)
                options.position(MapUtils.getPositionAfterScale(floor.getPosition(), options.getLocation(), SCALE_FACTOR),
                        Math.abs(options.getWidth()), Math.abs(options.getHeight()));
            if(addRealSize) options.position(options.getLocation(), options.getWidth() * SCALE_FACTOR, options.getHeight() * SCALE_FACTOR);
        }

        GroundOverlay overlay;

        // The marker is added first, so a duplicate item stops here before any overlay is drawn.
        // Passing true leaves the marker's fade to this method.
        Marker marker = addMapItem(markerOptions, mapItem, true);
        if (marker == null) return null;

        // Beacons stay hidden while beaconsHided is set. Floor items outside their zoom range are
        // hidden, and visible ones start fully transparent for fadeIn.
        if(mapItem instanceof CBeacon && beaconsHided) {
            options.visible(false);
        } else if(mapItem instanceof CFloorItem) {
            if(!((CFloorItem) mapItem).couldBeShown(getFakeZoom())) {
                options.visible(false);
            } else if(options.isVisible()){
                options.transparency(1);
            }
        }

        if (marker != null) {
            overlay = googleMap.addGroundOverlay(options);
            // The item is mapped again under the same marker id that addMapItem used, and the
            // overlay is linked to that id for drags and removal.
            mapItems.put(marker.getId(), mapItem);
            markerGroundOverlayMap.put(marker.getId(), overlay);

            if(overlay.isVisible()) MarkersVisibilityTask.fadeIn(overlay);
            overlays.add(overlay);

            // Only static text items and icons follow the rotation in checkAndRotateOverlays.
            // Other items keep the bearing set in their options.
            if(mapItem instanceof CFloorItemText && ((CFloorItemText)mapItem).isStatic() ||
                    mapItem instanceof CIcon)
                rotateableGroundOverlays.add(new MapItemWrapper((CFloorItem) mapItem, overlay));
        }

        return marker;
    }

    /**
     * Adds ground overlay which will be removed after changing floors
     */
    public GroundOverlay addCustomGroundOverlay(final GroundOverlayOptions options) {
        return addCustomGroundOverlay(options, true, true);
    }

    /**
     * Adds ground overlay which will be removed after changing floors
     */
    public GroundOverlay addCustomGroundOverlay(final GroundOverlayOptions options,
                                                 final boolean addRealPosition,
                                                 final boolean addRealSize) {
        // Throws if no floor is selected. In deep mode, width and height are made positive before
        // they are multiplied by SCALE_FACTOR.
        CFloor floor = getSelectedFloor();

        if (floor == null)
            throw new IllegalStateException("You should select building first");

        if (mode == MODE_DEEP)  {
            if(addRealPosition) {
                options.position(MapUtils.getPositionAfterScale(floor.getPosition(), options.getLocation(),
                        SCALE_FACTOR), Math.abs(options.getWidth()), Math.abs(options.getHeight()));
            }
            if(addRealSize) options.position(options.getLocation(), Math.abs(options.getWidth()) * SCALE_FACTOR,
                    Math.abs(options.getHeight()) * SCALE_FACTOR);
        }
        // Starts invisible and fades in if the overlay is visible. A hidden overlay stays fully
        // transparent even if it is shown later.
        options.transparency(1);
        GroundOverlay overlay = googleMap.addGroundOverlay(options);

        if(overlay.isVisible()) MarkersVisibilityTask.fadeIn(overlay);
        customOverlays.add(overlay);

        return overlay;
    }

    /**
     * Accepts overlays from addGroundOverlay or addCustomGroundOverlay. Persistent overlays and
     * the floor image return false.
     */
    @SuppressWarnings("SuspiciousMethodCalls")
    public boolean removeGroundOverlay(final GroundOverlay groundOverlay) {
        if (overlays.remove(groundOverlay)) {
            groundOverlay.remove();
            return true;
        } else if (customOverlays.remove(groundOverlay)) {
            groundOverlay.remove();
            return true;
        }

        return false;
    }

    public Polyline addPolyline(final PolylineOptions options) {
        return addPolyline(options, true);
    }

    /**
     * The polyline's vertex can be modified for deep zoom mode
     * @param addRealPosition whether we should add the real position for deep zoom mode
     */
    public Polyline addPolyline(final PolylineOptions options, boolean addRealPosition) {
        // In deep mode each vertex is mapped with the floor position and SCALE_FACTOR, and the
        // options' point list is replaced by the mapped one before the polyline is drawn.
        CFloor floor = getSelectedFloor();
        if(floor != null && mode == MODE_DEEP && addRealPosition) {
            List<LatLng> result = new ArrayList<>();
            for (LatLng latLng : options.getPoints()) {
                result.add(MapUtils.getPositionAfterScale(floor.getPosition(), latLng, SCALE_FACTOR));
            }
            options.getPoints().clear();
            options.addAll(result);
        }

        Polyline polyline = googleMap.addPolyline(options);

        polylines.add(polyline);

        return polyline;
    }

    /**
     * Returns false for polylines not added through addPolyline.
     */
    public boolean removePolyline(final Polyline polyline) {
        if (polylines.remove(polyline)) {
            polyline.remove();
            return true;
        }

        return false;
    }

    /**
     * Shortcut that maps vertices into deep-mode space when needed.
     */
    public CRegionWrapper addRegion(CRegion region) {
        return addRegion(region, true);
    }

    /**
     * The region's vertex can be modified for deep zoom mode
     * @param addRealPosition whether we should add the real position for deep zoom mode
     */
    public CRegionWrapper addRegion(CRegion region, boolean addRealPosition) throws IllegalArgumentException {
        // An always-visible region that is already shown is removed before it is drawn again.
        // removeRegion runs its work through ThreadUtils.runOnUiThread.
        if(region != null && region.isAlwaysVisible()) {
            if(mapRegionWrappers.get(region.getServerId()) != null)
                removeRegion(region.getServerId());
        }

        // The floor check comes after the duplicate check but before the null checks, so a null
        // region still throws when no floor is selected.
        CFloor floor = getSelectedFloor();

        if (floor == null) {
            throw new IllegalStateException("You should select building first");
        }

        if(region == null || region.getData() == null) {
            return null;
        }

        CRegion.CRegionData regionData = region.getData();

        // Outer ring and holes are both mapped with the floor position and SCALE_FACTOR in deep
        // mode. Empty hole rings are skipped.
        final CListLatLng bounds = regionData.getBounds();
        List<LatLng> latLngs = new ArrayList<>();
        for (CLatLng latLng : bounds) {
            if(mode == MODE_DEEP && addRealPosition) {
                    latLngs.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                            latLng.asLatLng(), SCALE_FACTOR));
            } else {
                latLngs.add(latLng.asLatLng());
            }
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.fillColor(region.getFillColor());
        polygonOptions.strokeColor(region.getStrokeColor());
        polygonOptions.strokeWidth(region.getStrokeWidth());
        polygonOptions.strokeJointType(region.getJointType());
        polygonOptions.addAll(latLngs);
        polygonOptions.zIndex(region.getZIndex());

        if(regionData.getHoles().size() > 0) {
            for (CListLatLng latLngList : regionData.getHoles()) {
                List<LatLng> holes = new ArrayList<>();
                for (CLatLng latLng : latLngList.getLatLngList()) {
                    if(mode == MODE_DEEP && addRealPosition) {
                        holes.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                                latLng.asLatLng(), SCALE_FACTOR));
                    } else {
                        holes.add(latLng.asLatLng());
                    }
                }

                if(holes.size() > 0) polygonOptions.addHole(holes);
            }
        }
        // The same options are drawn twice: once for the wrapper kept in mapRegionWrappers, and
        // once for the polygon stored at the matching index of polygons and regions.
        CRegionWrapper regionWrapper = addRegion(region, polygonOptions);
        Polygon polygon = googleMap.addPolygon(polygonOptions);

        // Polygons are clickable only in the ADMIN access level, so onPolygonClick fires only
        // there.
        if(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN)
            polygon.setClickable(true);

        polygons.add(polygon);
        regions.add(region);

        // A parent region is added recursively with the same addRealPosition, and its wrapper is
        // linked to the child's wrapper. Recursion stops at a region whose getRegion is null.
        if(region.getRegion() != null && regionWrapper != null) {
            return regionWrapper.setParentRegion(addRegion(region.getRegion(), addRealPosition));
        }
        return regionWrapper;
    }

    /**
     * Builds the region polygon on a background thread and adds it to the map on the UI thread
     */
    public void addNewRegion(final CRegion region, final boolean addRealPosition) throws IllegalArgumentException {
        // The vertex lists are built on a new thread, and the map is changed only inside
        // runOnUiThread blocks. No CRegionWrapper is made, so these regions appear only in
        // polygons and regions.
        Thread newRegionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(region != null && region.isAlwaysVisible()) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mapRegionWrappers.get(region.getServerId()) != null)
                                removeRegion(region.getServerId());
                        }
                    });
                }

                final CFloor floor = getSelectedFloor();

                // Thrown on the background thread, so the caller does not receive it.
                if (floor == null) {
                    throw new IllegalStateException("You should select building first");
                }

                if (region != null && region.getData() != null) {
                    CRegion.CRegionData regionData = region.getData();
                    final CListLatLng bounds = regionData.getBounds();
                    List<LatLng> latLngs = new ArrayList<>();
                    for (CLatLng latLng : bounds) {
                        // mode and the selected floor are read from this background thread while
                        // the map thread may change them.
                        if(mode == MODE_DEEP && addRealPosition) {
                            latLngs.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                                    latLng.asLatLng(), SCALE_FACTOR));
                        } else {
                            latLngs.add(latLng.asLatLng());
                        }
                    }

                    final PolygonOptions polygonOptions = new PolygonOptions();
                    polygonOptions.fillColor(region.getFillColor());
                    polygonOptions.strokeColor(region.getStrokeColor());
                    polygonOptions.strokeWidth(region.getStrokeWidth());
                    polygonOptions.strokeJointType(region.getJointType());
                    polygonOptions.addAll(latLngs);
                    polygonOptions.zIndex(region.getZIndex());

                    if(regionData.getHoles().size() > 0) {
                        for (CListLatLng latLngList : regionData.getHoles()) {
                            List<LatLng> holes = new ArrayList<>();
                            for (CLatLng latLng : latLngList.getLatLngList()) {
                                if(mode == MODE_DEEP && addRealPosition) {
                                    holes.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                                            latLng.asLatLng(), SCALE_FACTOR));
                                } else {
                                    holes.add(latLng.asLatLng());
                                }
                            }
                            if(holes.size() > 0) polygonOptions.addHole(holes);
                        }
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Polygon polygon = googleMap.addPolygon(polygonOptions);
                            if(BuildConfig.SDK_ACCESS == SDKAccess.ADMIN)
                                polygon.setClickable(true);
                            polygons.add(polygon);
                            regions.add(region);
                        }
                    });
                }
            }
        });
        newRegionThread.start();
    }

    /**
     * Replaces any region with the same server id. A polygon and wrapper are created only when the
     * options contain vertices, so a region with an empty outline returns null.
     */
    private CRegionWrapper addRegion(CRegion region, PolygonOptions polygonOptions) {
        CFloor floor = getSelectedFloor();
        if (floor == null)
            throw new IllegalStateException("You should select building first");

        long id = region.getServerId();

        removeRegion(id);

        CRegionWrapper regionWrapper = null;
        if (polygonOptions.getPoints().size() > 0) {
            final Polygon polygon = googleMap.addPolygon(polygonOptions);
            regionWrapper = new CRegionWrapper(region).setPolygon(polygon);
            mapRegionWrappers.put(id, regionWrapper);
        }
        return regionWrapper;
    }

    /**
     * Removes the region's wrapper and every list entry with its server id, then draws it again
     * from its current data. Unlike addRegion, it always maps into deep-mode space when in deep
     * mode, and it makes the polygon clickable at every access level.
     */
    public CRegionWrapper updateRegion(CRegion region) {
        CRegionWrapper wrapper = mapRegionWrappers.get(region.getServerId());
        if(wrapper != null) {
            wrapper.remove();
            mapRegionWrappers.remove(region.getServerId());
            if(wrapper.getParentRegion() != null) removeRegion(region.getServerId());
        }

        // Entries are removed from both parallel lists at the same index, so the pairing of
        // polygon and region is kept.
        for (int i = 0; i < regions.size(); i++) {
            if(region.getServerId() == regions.get(i).getServerId()) {
                regions.remove(i);
                polygons.remove(i).remove();
            }
        }


        CFloor floor = getSelectedFloor();

        if (floor == null) {
            throw new IllegalStateException("You should select building first");
        }

        if(region.getData() == null) {
            return null;
        }
        CRegion.CRegionData regionData = region.getData();
        final CListLatLng bounds = regionData.getBounds();
        List<LatLng> latLngs = new ArrayList<>();
        for (CLatLng latLng : bounds) {
            if(mode == MODE_DEEP) {
                latLngs.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                        latLng.asLatLng(), SCALE_FACTOR));
            } else {
                latLngs.add(latLng.asLatLng());
            }
        }

        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.fillColor(region.getFillColor());
        polygonOptions.strokeColor(region.getStrokeColor());
        polygonOptions.strokeWidth(region.getStrokeWidth());
        polygonOptions.strokeJointType(region.getJointType());
        polygonOptions.addAll(latLngs);
        polygonOptions.zIndex(region.getZIndex());

        if(regionData.getHoles().size() > 0) {
            for (CListLatLng latLngList : regionData.getHoles()) {
                List<LatLng> holes = new ArrayList<>();
                for (CLatLng latLng : latLngList.getLatLngList()) {
                    if(mode == MODE_DEEP) {
                        holes.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                                latLng.asLatLng(), SCALE_FACTOR));
                    } else {
                        holes.add(latLng.asLatLng());
                    }
                }
                if(holes.size() > 0) polygonOptions.addHole(holes);
            }
        }

        // As in addRegion, the wrapper gets one polygon and the parallel lists get another. A
        // parent region is added again through the default, position-mapping overload.
        CRegionWrapper regionWrapper = addRegion(region, polygonOptions);
        Polygon polygon = googleMap.addPolygon(polygonOptions);

        polygon.setClickable(true);
        polygons.add(polygon);
        regions.add(region);

        if(region.getRegion() != null && regionWrapper != null) {
            return regionWrapper.setParentRegion(addRegion(region.getRegion()));
        }
        return regionWrapper;
    }

    /**
     * The work runs through ThreadUtils.runOnUiThread. For each index whose region has this server
     * id, the polygon is removed from the map and from both lists, and any wrapper is removed,
     * along with its parent's region.
     */
    public void removeRegion(final long regionId) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < regions.size(); i++) {
                    if(regionId == regions.get(i).getServerId() ||
                            regionId == regions.get(i).getServerId()) {
                        Polygon polygon = polygons.get(i);
                        polygon.remove();
                        polygons.remove(i);
                        regions.remove(i);

                        CRegionWrapper wrapper = mapRegionWrappers.get(regionId);
                        if(wrapper != null) {
                            wrapper.remove();
                            mapRegionWrappers.remove(regionId);
                            if(wrapper.getParentRegion() != null)
                                removeRegion(wrapper.getParentRegion().getRegion().getServerId());
                        }

                    }
                }
            }
        });
    }

    /**
     * Removes every polygon in the parallel lists and every wrapper found for their regions,
     * including parents. Returns true if at least one region was removed.
     */
    public boolean removeRegions() {
        boolean result = false;
        for (int i = 0; i < regions.size(); i++) {
            CRegionWrapper wrapper = mapRegionWrappers.get(regions.get(i).getServerId());
            if(wrapper != null) {
                wrapper.remove();
                mapRegionWrappers.remove(regions.get(i).getServerId());
                if(wrapper.getParentRegion() != null)
                    removeRegion(wrapper.getParentRegion().getRegion().getServerId());
            }

            regions.remove(i);
            polygons.remove(i).remove();
            // the next region has moved into slot i
            i--;
            result = true;
        }
        return result;
    }

    /**
     * Removes wrappers whose region is not always visible, through the iterator so the map can be
     * changed while walking it. It returns true when at least one wrapper was removed. The
     * polygons and regions lists are left alone.
     */
    public boolean removeNonAlwaysOnRegions() {
        boolean hasAlwaysOnRegion = false;
            Iterator<Map.Entry<Long, CRegionWrapper>> iteratorEntity = mapRegionWrappers.entrySet().iterator();
            while (iteratorEntity.hasNext()) {
                CRegionWrapper wrapper = iteratorEntity.next().getValue();
                CRegion region = wrapper.getRegion();
                if (region != null && !region.isAlwaysVisible()) {
                    wrapper.remove();
                    iteratorEntity.remove();
                    hasAlwaysOnRegion = true;
                }
            }
        return hasAlwaysOnRegion;
    }

    /**
     * Shortcut that maps the centre into deep-mode space when needed.
     */
    public Circle addCircle(final CircleOptions circleOptions) throws IllegalStateException {
        return addCircle(circleOptions, true);
    }

    /**
     * The circle's position can be changed for deep zoom mode
     * @param addRealPosition whether we should add the real position for deep zoom mode
     */
    public Circle addCircle(final CircleOptions circleOptions, boolean addRealPosition) {
        CFloor floor = getSelectedFloor();
        if (floor == null) {
            throw new IllegalStateException("You should select building first");
        }

        // Only the centre is mapped here. The radius is used as given in the options.
        if(mode == MODE_DEEP && addRealPosition) {
            circleOptions.center(MapUtils.getPositionAfterScale(floor.getPosition(), circleOptions.getCenter(), SCALE_FACTOR));
        }

        Circle circle = googleMap.addCircle(circleOptions);
        circles.add(circle);
        return circle;
    }

    /**
     * Returns a copy of the map, so callers cannot add or remove entries. The wrappers themselves
     * are shared.
     */
    public Map<Long, CRegionWrapper> getMapRegionWrappers() {
        return new HashMap<>(mapRegionWrappers);
    }

    /**
     * Removes the drawn floor content. Markers go only when a floor image was shown before, while
     * item, custom and region overlays always go. full also forgets the previous floor and the
     * dark overlay. Persistent objects, transits and the polygons and regions lists are kept.
     */
    public void clear(boolean full) {
        // The visibility task is cancelled first, so it cannot work on markers that are being
        // removed.
        if (markersVisibilityTask != null) {
            markersVisibilityTask.cancel(true);
            markersVisibilityTask = null;
        }

        // previousOptions is null before any floor is shown and after clear(true). In those cases
        // the marker lists are left as they are.
        if(previousOptions != null) {
            for (Iterator<Marker> iterator = markers.iterator(); iterator.hasNext(); ) {
                Marker marker = iterator.next();

                marker.remove();
                iterator.remove();
            }
            mapItems.clear();
            markerItems.clear();

            for (Iterator<Marker> iterator = customMarkers.iterator(); iterator.hasNext(); ) {
                Marker next = iterator.next();
                next.remove();
                iterator.remove();
            }
        }

        if (groundOverlay != null) {
            groundOverlay.remove();
        }

        groundOverlay = null;

        if (full) {
            previousFloorNumber = Integer.MIN_VALUE;
            previousOptions = null;

            if (darkOverlay != null) {
                darkOverlay.remove();
                darkOverlay = null;
            }
        }

            // An IllegalArgumentException from remove is ignored, and the entry is still dropped
            // from the list, so a failing overlay does not stop the clear.
            for (Iterator<GroundOverlay> iterator1 = overlays.iterator(); iterator1.hasNext(); ) {
                GroundOverlay groundOverlay = iterator1.next();
                try {
                    groundOverlay.remove();
                } catch (IllegalArgumentException ignored) {

                }
                iterator1.remove();
            }

            for (Iterator<GroundOverlay> iterator1 = customOverlays.iterator(); iterator1.hasNext(); ) {
                GroundOverlay groundOverlay = iterator1.next();
                try {
                    groundOverlay.remove();
                } catch (IllegalArgumentException ignored) {

                }

                iterator1.remove();
            }


            for (Iterator<CRegionWrapper> iterator = mapRegionWrappers.values().iterator(); iterator.hasNext(); ) {
                CRegionWrapper regionWrapper = iterator.next();
                regionWrapper.remove();
                iterator.remove();
            }

        // Links to removed overlays are dropped, so later drags and rotations cannot reach them.
        markerGroundOverlayMap.clear();
        rotateableGroundOverlays.clear();
    }

    /**
     * Limits v to the range between a and b, widened by buffer on both sides, whatever order a and
     * b come in. For example, v=5, a=3, b=1, buffer=0.5 gives 3.5.
     */
    private static double clampBuffer(double v, double a, double b, double buffer) {
        return Math.max(Math.min(v, Math.max(a, b) + buffer), Math.min(a, b) - buffer);
    }

    /**
     * Runs when the camera stops. It may leave deep mode, then informs camera listeners, reruns
     * marker visibility when the fake zoom changed, and re-rotates static overlays when the
     * bearing changed.
     */
    @Override
    public void onCameraIdle() {
        if (googleMap == null) return;

        final CameraPosition cameraPosition = googleMap.getCameraPosition();

        CFloor floor = getSelectedFloor();
        if (floor != null) {
            // The leave check runs only after an earlier leave, or when the subclass does not
            // allow deep zoom. Otherwise the camera is not moved from here.
            if (movedToDeepZoom || !canGoToDeepZoom()) {
                if (cameraPosition.zoom <= MIN_ZOOM) {
                    if(mode == MODE_DEEP) {
                        mode = MODE_DEFAULT;

                        // Set before the move, so the next idle event, still at a low zoom, does
                        // not switch modes again.
                        movedToDeepZoom = true;
                        final LatLng scaledPosition;

                        double scaleFactor;
                        float zoom;
                        // At exactly MIN_ZOOM, markers shrink by REVERSE_SCALE_FACTOR and the
                        // camera goes to 17+25-21-0.2 = 20.8. At 16, markers use CRUTCH_CONSTANT
                        // and the camera goes to 21-(17-16)-0.2 = 19.8.
                        if (cameraPosition.zoom == MIN_ZOOM) {
                            scaleFactor = REVERSE_SCALE_FACTOR;
                            zoom = MIN_ZOOM + MAX_MARKER_ZOOM - MAX_ZOOM - THRESHOLD;
                        } else {
                            scaleFactor = CRUTCH_CONSTANT;
                            zoom = MAX_ZOOM - (MIN_ZOOM - cameraPosition.zoom) - THRESHOLD;
                        }
                        scaledPosition = MapUtils.getPositionAfterScale(floor.getPosition(),
                                cameraPosition.target, scaleFactor);

                        // mode is already MODE_DEFAULT here, so the update methods that read it
                        // treat data as default-mode coordinates.
                        updateMarkersPosition(scaleFactor);

                        updateOverlaysSize(REVERSE_SCALE_FACTOR);

                        updateRegionsSize(REVERSE_SCALE_FACTOR);

                        updatePolylinePositionAndSize(REVERSE_SCALE_FACTOR);

                        updateCirclesPosition(REVERSE_SCALE_FACTOR);

                        // The camera target is mapped with the same factor as the markers, so the
                        // view stays over the same point of the floor.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(scaledPosition, zoom));

                        onLeaveDeepZoom();
                    }
                } else {
                    // Back above MIN_ZOOM, so the next zoom-out can leave deep mode again.
                    movedToDeepZoom = false;
                }
            }
        } else if(mode == MODE_DEEP) {
            // With no floor selected, deep mode is dropped at once without rescaling, and
            // listeners are not called for this idle event.
            mode = MODE_DEFAULT;

            movedToDeepZoom = true;

            onLeaveDeepZoom();
            return;
        }
        onCameraChangeImpl(cameraPosition, mode);

        // Fake zoom is compared rather than camera zoom, so a mode switch that keeps the same
        // effective zoom does not rerun visibility.
        float currentZoom = getFakeZoom();

        if (prevZoom != currentZoom) {
            prevZoom = currentZoom;
            onZoomChanged(currentZoom);
        }

        // A change under 1 degree is ignored, so small jitter does not reset every overlay
        // bearing.
        if(Math.abs(prevBearing - cameraPosition.bearing) >= 1) {
            prevBearing = cameraPosition.bearing;
            checkAndRotateOverlays(cameraPosition);
        }
    }

    private void checkAndRotateOverlays(CameraPosition position) {
        // Iterates over a copy, so the list can change during the pass without breaking the loop.
        for (MapItemWrapper wrapper : new ArrayList<>(rotateableGroundOverlays)) {
            wrapper.checkAndRotate(position);
        }
    }

    private void onZoomChanged(float zoom) {
        onZoomChangedImpl(zoom);

        // The subclass hook runs even with no building selected, but the visibility task needs
        // one.
        if (!isBuildingSelected()) return;

        reRunMarkerVisibilityTask(timeMachineTimestamp, poiFilter, zoom);
    }

    /**
     * Cancels the running visibility task and starts one for this zoom. The timestamp and filter
     * are stored, so later zoom changes reuse them.
     */
    protected void reRunMarkerVisibilityTask(long timeMachineTimestamp, PoiFilter poiFilter, float zoom) {
        if (markersVisibilityTask != null) markersVisibilityTask.cancel(true);

        this.timeMachineTimestamp = timeMachineTimestamp;
        this.poiFilter = poiFilter;
        markersVisibilityTask = new MarkersVisibilityTask(this, timeMachineTimestamp,
                poiFilter).setBeaconsHided(beaconsHided).executeEx(zoom);
    }

    protected abstract void onZoomChangedImpl(float newZoom);
    @Override
    public void onCameraMove() {}

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Null when the marker has no paired overlay, in which case only the marker moves.
        dragOverlay = markerGroundOverlayMap.get(marker.getId());
        // For a map item, the start position comes from the item, or from its latitude and
        // longitude when its position is null. Other markers use their current marker position.
        if(mapItems.get(marker.getId()) != null) {
            LatLng latLng = mapItems.get(marker.getId()).getPosition();
            if (latLng == null) {
                if (mapItems.get(marker.getId()).getPosition() == null) {
                    if(mapItems.get(marker.getId()).getLatitude() != null && mapItems.get(marker.getId()).getLongitude() !=null) {
                        latLng = new LatLng(mapItems.get(marker.getId()).getLatitude(), mapItems.get(marker.getId()).getLongitude());
                    }
                } else {
                    latLng = marker.getPosition();
                }
            }
            prevPosition = latLng;
        } else {
            prevPosition = marker.getPosition();
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        if(dragOverlay != null) {
            dragOverlay.setPosition(marker.getPosition());
        }
    }

    /**
     * Refuses the drop when no floor image is shown, putting the marker and overlay back and
     * posting a toast. Otherwise it converts the drop to default-mode coordinates and passes it to
     * the drag listener.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        final CFloor floor = getSelectedFloor();
        // prevPosition is scaled into deep-mode space so that a refused drop lands where the
        // marker was drawn.
        if(mode == MODE_DEEP && floor != null) {
            prevPosition = MapUtils.getPositionAfterScale(floor.getPosition(), prevPosition, SCALE_FACTOR);
        }

        if(groundOverlay == null) { // no main overlay: treated as outside of the building
            CApplication.BUS.post(new ToastEvent(CApplication.instance().getString(R.string.cant_place_marker_outside_building),
                    Toast.LENGTH_SHORT));
            marker.setPosition(prevPosition);
            if(dragOverlay != null) {
                dragOverlay.setPosition(prevPosition);
                dragOverlay = null;
            }
            prevPosition = null;
        } else {
            prevPosition = null;
            dragOverlay = null;
            LatLng position = marker.getPosition();
            // The drop is converted with CRUTCH_CONSTANT, so the listener receives a position in
            // the same space as default-mode items.
            if(mode == MODE_DEEP && floor != null) {
                position = MapUtils.getPositionAfterScale(floor.getPosition(),
                        position, CRUTCH_CONSTANT);
            }

            CMapItem mapItem = mapItems.get(marker.getId());

            // The item may be null for markers not in mapItems, such as transits or custom
            // markers.
            if(onMarkerDragListener != null) {
                onMarkerDragListener.onSaveMarkerPosition(mapItem, position);
            }
        }
    }

    /**
     * Moves item, custom and persistent markers using the floor position and scaleFactor. Only
     * positions change, and nothing happens when no floor is selected.
     */
    protected void updateMarkersPosition(double scaleFactor) {
        CFloor floor = getSelectedFloor();

        if (floor != null) {
            for (Marker marker : markers) {
                marker.setPosition(MapUtils.getPositionAfterScale(
                        floor.getPosition(), marker.getPosition(), scaleFactor));
            }

            for (Marker marker : customMarkers) {
                marker.setPosition(MapUtils.getPositionAfterScale(
                        floor.getPosition(), marker.getPosition(), scaleFactor));
            }

            for (Marker marker : persistentMarkers) {
                marker.setPosition(MapUtils.getPositionAfterScale(
                        floor.getPosition(), marker.getPosition(), scaleFactor));
            }
        }
    }

    /**
     * Runs only when a floor image exists. The image keeps its anchor and only changes size; every
     * other overlay is also moved. With scale 0.0718, a 139.3 m wide overlay becomes about 10 m.
     */
    protected void updateOverlaysSize(float scale) {
        CFloor floor = getSelectedFloor();
        if (floor != null) {
            if (groundOverlay != null) {
                groundOverlay.setDimensions(groundOverlay.getWidth() * scale, groundOverlay.getHeight() * scale);

                for (GroundOverlay overlay : overlays) {
                    overlay.setPosition(MapUtils.getPositionAfterScale(
                            floor.getPosition(), overlay.getPosition(), scale));
                    overlay.setDimensions(overlay.getWidth() * scale, overlay.getHeight() * scale);
                }

                for (GroundOverlay overlay : customOverlays) {
                    overlay.setPosition(MapUtils.getPositionAfterScale(
                            floor.getPosition(), overlay.getPosition(), scale));
                    overlay.setDimensions(overlay.getWidth() * scale, overlay.getHeight() * scale);
                }

                for (GroundOverlay overlay : persistentOverlays) {
                    overlay.setPosition(MapUtils.getPositionAfterScale(
                            floor.getPosition(), overlay.getPosition(), scale));
                    overlay.setDimensions(overlay.getWidth() * scale, overlay.getHeight() * scale);
                }
            }
        }
    }

    /**
     * Each wrapper polygon is redrawn, because the code builds new options rather than changing
     * the polygon. The outline comes from the drawn points scaled by scale, and the holes are
     * rebuilt from the region data in the current mode's space.
     */
    protected void updateRegionsSize(float scale) {
        CFloor floor = getSelectedFloor();

        if (floor != null) {
            for (Map.Entry<Long, CRegionWrapper> entry : mapRegionWrappers.entrySet()) {
                CRegionWrapper regionWrapper = entry.getValue();
                Polygon polygon = regionWrapper.getPolygon();
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.fillColor(polygon.getFillColor());
                polygonOptions.strokeColor(polygon.getStrokeColor());
                polygonOptions.strokeWidth(polygon.getStrokeWidth());
                polygonOptions.strokeJointType(polygon.getStrokeJointType());
                polygonOptions.zIndex(polygon.getZIndex());

                for (LatLng latLng : polygon.getPoints()) {
                    polygonOptions.add(MapUtils.getPositionAfterScale(
                            floor.getPosition(), latLng, scale));
                }

                CRegion.CRegionData regionData = regionWrapper.getRegion().getData();

                if(regionData.getHoles() != null && regionData.getHoles().size() > 0) {
                    for (CListLatLng latLngList : regionData.getHoles()) {
                        List<LatLng> holes = new ArrayList<>();
                        for (CLatLng latLng : latLngList.getLatLngList()) {
                            if(mode == MODE_DEEP) {
                                holes.add(MapUtils.getPositionAfterScale(floor.getPosition(),
                                        latLng.asLatLng(), SCALE_FACTOR));
                            } else {
                                holes.add(latLng.asLatLng());
                            }
                        }
                        if(holes.size() > 0) polygonOptions.addHole(holes);
                    }
                }

                // The old polygon is removed before the new one is set on the same wrapper, so the
                // wrapper never holds two drawn polygons.
                regionWrapper.remove();
                regionWrapper.setPolygon(googleMap.addPolygon(polygonOptions));
            }
        }
    }

    /**
     * Every tracked polyline's points are mapped with the floor position and scale, and set back
     * as a new list.
     */
    private void updatePolylinePositionAndSize(final float scale) {
        final CFloor floor = getSelectedFloor();
        if(floor != null) {
            for (Polyline polyline : polylines) {
                List<LatLng> result = new ArrayList<>();
                for (LatLng latLng : polyline.getPoints()) {
                    result.add(MapUtils.getPositionAfterScale(floor.getPosition(), latLng, scale));
                }
                polyline.getPoints().clear();
                polyline.setPoints(result);
            }
        }
    }

    /**
     * Both the radius and the centre are scaled. At 0.0718, a 139.3 m radius becomes about 10 m.
     */
    private void updateCirclesPosition(final float scaleFactor) {
        CFloor floor = getSelectedFloor();
        if(floor != null) {
            for (Circle circle : circles) {
                double scale = scaleFactor;
                circle.setRadius(circle.getRadius() * scale);
                circle.setCenter(MapUtils.getPositionAfterScale(floor.getPosition(), circle.getCenter(), scale));
            }
        }
    }

    /**
     * Dispatches over a copy, so a listener can add or remove listeners during the call.
     */
    public void onCameraChangeImpl(CameraPosition cameraPosition, int mode) {
        for (OnDeepZoomCameraChangeListener listener : new CopyOnWriteArrayList<>(onCameraChangeListeners)) {
            listener.onCameraChange(cameraPosition, mode);
        }
    }

    /**
     * Duplicates are detected with equals through contains, so the same listener is notified once
     * per event.
     */
    public void addOnDeepZoomCameraChangeListener(final OnDeepZoomCameraChangeListener changeListener) {
        if (!onCameraChangeListeners.contains(changeListener))
            onCameraChangeListeners.add(changeListener);
    }

    public void addOnModeChangeListener(final OnModeChangedListener modeChangedListener) {
        if (!onModeChangedListeners.contains(modeChangedListener))
            onModeChangedListeners.add(modeChangedListener);
    }

    public void addPersistentMarkerChangesListener(final PersistentMarkerChangesListener markerChangesListener) {
        if(!persistentMarkerChangesListeners.contains(markerChangesListener)) {
            persistentMarkerChangesListeners.add(markerChangesListener);
        }
    }

    public void removeOnModeChangeListener(final OnModeChangedListener modeChangedListener) {
        onModeChangedListeners.remove(modeChangedListener);
    }

    public void removeOnDeepZoomCameraChangeListener(final OnDeepZoomCameraChangeListener changeListener) {
        onCameraChangeListeners.remove(changeListener);
    }

    public void removePersistentMarkerChangesListener(final PersistentMarkerChangesListener markerChangesListener) {
        persistentMarkerChangesListeners.remove(markerChangesListener);
    }

    /**
     * Hides the base map and buildings and shows a 10000 m by 10000 m background at the camera
     * target, below every floor. Mode listeners get the floor position and SCALE_FACTOR only when
     * a floor is selected.
     */
    protected void onEnterDeepZoom() {
        googleMap.setBuildingsEnabled(false);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

        // The background overlay is built once. Later calls only move it to the current camera
        // target.
        if(deepZoomOverlay == null) {
            Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            Drawable backgroundDrawable = CApplication.instance().getResources().getDrawable(R.drawable.deepzoombg);
            if(backgroundDrawable != null) {
                backgroundDrawable.draw(bitmapCanvas);
            }

            GroundOverlayOptions options = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(R.drawable.deepzoombg))
                    .position(googleMap.getCameraPosition().target, 10000, 10000);
            options.zIndex(ZINDEX_DARK_OVERLAY);
            deepZoomOverlay = googleMap.addGroundOverlay(options);
        } else {
            deepZoomOverlay.setPosition(googleMap.getCameraPosition().target);
        }

        deepZoomOverlay.setVisible(true);

        CFloor floor = getSelectedFloor();
        if(floor != null) {
            for (OnModeChangedListener listener : onModeChangedListeners) {
                listener.onEnterDeepZoom(floor.getPosition(), SCALE_FACTOR);
            }
        }

    }

    /**
     * Restores the normal map, hides the deep-zoom background, and notifies mode listeners with
     * CRUTCH_CONSTANT when a floor is selected. The mode field is not changed here, so callers set
     * it themselves, as onCameraIdle does.
     */
    public void onLeaveDeepZoom() {
        googleMap.setBuildingsEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        if(deepZoomOverlay != null) {
            deepZoomOverlay.setVisible(false);
        }

        CFloor floor = getSelectedFloor();

        if(floor != null) {
            for (OnModeChangedListener listener : onModeChangedListeners) {
                listener.onLeaveDeepZoom(floor.getPosition(), CRUTCH_CONSTANT);
            }
        }
    }

    protected void addDarkBackGround() {

    }

    /**
     * Null for markers that were not added as map items.
     */
    public CMapItem getMapItem(Marker marker) {
        return mapItems.get(marker.getId());
    }
    /**
     * Returns the first tracked item or transit marker whose distance from position, cut to whole
     * metres, is at most 5. A distance of 5.9 m truncates to 5 and matches. Returns null when no
     * marker is close enough.
     */
    public Marker getMapItemPosition(LatLng position){
        Location locFromDeckView = Utils.createLocation(position);
        for (Marker mark : markers) {
            int distanceInMetersBetweenLocAndUser = (int) Utils.createLocation(mark.getPosition()).distanceTo(locFromDeckView);//in meters
            if (distanceInMetersBetweenLocAndUser <= 5) { // within 5 meters
                return mark;
            }
        }
        return null;
    }

    public CTransit getTransit(Marker marker) {
        return transits.get(marker.getId());
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public ClusterManager getClusterManager() {
        return clusterManager;
    }

    /**
     * A snapshot copy. Unlike the maps returned below, which are the live internal maps, changes
     * to it do not affect tracking.
     */
    @Override
    public List<Marker> getMarkers() {
        return new CopyOnWriteArrayList<>(markers);
    }

    @Override
    public Map<String, CMapItem> getMapItems() {
        return mapItems;
    }

    @Override
    public Map<String, GroundOverlay> getGroundOverlays() {
        return markerGroundOverlayMap;
    }

    @Override
    public Map<String, CTransit> getTransits() {
        return transits;
    }

    /**
     * Camera zoom in default-mode terms. In deep mode 4 is added, e.g. camera zoom 18 reports 22.
     */
    public float getFakeZoom() {
        float result = googleMap.getCameraPosition().zoom;
        result = (mode == MODE_DEEP) ? result + (ZOOM_DIFFERENCE_NO_THRESHOLD) : result;
        return result;
    }

    /**
     * Gates the visibility task in onZoomChanged.
     */
    public abstract boolean isBuildingSelected();
    /**
     * When this returns false, onCameraIdle can leave deep mode even without an earlier leave.
     */
    public abstract boolean canGoToDeepZoom();
    public abstract void needToShowActualMarker(boolean needToShow);

    public GroundOverlay getMainGroundOverlay() {
        return groundOverlay;
    }

    /**
     * Looks up the marker under pictureClass plus "|0" ("abc" becomes "abc|0"), sets the item's
     * server id, then re-keys the marker under the item's new unique id. The marker must have an
     * item in mapItems.
     */
    public void updateServerIdForItem(String pictureClass, long serverId) {
        pictureClass = pictureClass.concat("|0");

        Marker marker = markerItems.get(pictureClass);
        if(marker != null) {
            markerItems.remove(pictureClass);
            CMapItem item = mapItems.get(marker.getId());
            item.setServerId(serverId);
            markerItems.put(item.getUniqueId(), marker);
        }
    }

    /**
     * Puts the marker of an item back at the item's stored position, mapped into deep-mode space
     * when needed, and moves the paired overlay with it. In deep mode a floor must be selected.
     */
    public void restoreMarkerPosition(CMapItem old) {
        final Marker marker = markerItems.get(old.getUniqueId());

        if(marker != null) {
            LatLng newPosition = old.getPosition();
            // In deep mode, getSelectedFloor is dereferenced without a null check.
            marker.setPosition(mode == MODE_DEEP ?
                    MapUtils.getPositionAfterScale(getSelectedFloor().getPosition(), newPosition, SCALE_FACTOR) : newPosition);
            mapItems.get(marker.getId()).setPosition(old.getPosition());
            if (dragOverlay != null) dragOverlay.setPosition(old.getPosition());

            GroundOverlay overlay = markerGroundOverlayMap.get(marker.getId());
            if (overlay != null) {
                overlay.setPosition(marker.getPosition());
            }
        }
    }

    /**
     * Redraws the previous floor from its options and fades it out over 1500 ms. When the
     * animation ends it is hidden and removed, so the new floor shows through.
     */
    private void deleteOldOverlay(GroundOverlayOptions options) {
        final GroundOverlay tempOverlay = googleMap.addGroundOverlay(options);
        MarkersVisibilityTask.fadeGroundUp(tempOverlay, 1500, new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                tempOverlay.setTransparency(1);
                tempOverlay.setVisible(false);
                tempOverlay.remove();
            }
        });
    }

    /**
     * Removes the item's marker through the cluster manager's collection, its paired overlay, and
     * its entries in markers, mapItems and markerItems. Items with no marker are ignored.
     */
    public void removeMarker(CMapItem mapItem) {
        final Marker marker = markerItems.get(mapItem.getUniqueId());

        if (marker != null) {
            clusterManager.getMarkerCollection().remove(marker);

            GroundOverlay overlay = markerGroundOverlayMap.get(marker.getId());
            if (overlay != null) {
                overlay.remove();
                markerGroundOverlayMap.remove(marker.getId());
            }

            markers.remove(marker);
            mapItems.remove(marker.getId());
            markerItems.remove(mapItem.getUniqueId());
        }
    }

    /**
     * Like the item overload, but starts from the marker and also drops any transit stored under
     * its id. A null marker is ignored.
     */
    public void removeMarker(Marker marker) {
        if (marker != null) {
            clusterManager.getMarkerCollection().remove(marker);
            GroundOverlay overlay = markerGroundOverlayMap.get(marker.getId());
            if (overlay != null) {
                overlay.remove();
                markerGroundOverlayMap.remove(marker.getId());
            }

            markers.remove(marker);

            CMapItem mapItem = mapItems.get(marker.getId());

            if(mapItem != null) {
                mapItems.remove(marker.getId());
                markerItems.remove(mapItem.getUniqueId());
            }

            CTransit transit = transits.get(marker.getId());

            if (transit != null) {
                transits.remove(marker.getId());
            }
        }
    }

    /**
     * True when a marker is registered under the item's unique id.
     */
    public boolean itemAdded(CBaseFloorItem floorItem) {
        return markerItems.get(floorItem.getUniqueId()) != null;
    }

    /**
     * Posts a FloorItemClickedEvent with the region stored at the clicked polygon's index and the
     * screen point of the camera target, not of the tap.
     */
    @Override
    public void onPolygonClick(Polygon polygon) {
        // Clicks are ignored while MelvolorFragment.IS_MODIFY is set. An event is posted for
        // every matching index.
        if(polygon != null && !MelvolorFragment.IS_MODIFY) {
            for (int i = 0; i < polygons.size(); i++) {
                if(polygon.equals(polygons.get(i))) {
                    CApplication.BUS.post(new FloorItemClickedEvent(
                            regions.get(i),
                            CApplication.state().getProjection(getGoogleMap(), true)
                                    .toScreenLocation(googleMap.getCameraPosition().target)));
                }
            }
        }
    }

    /**
     * Re-adds persistent markers and overlays from their saved options at their current positions
     * and sizes, then tells change listeners each old and new pair. The collections are copied and
     * cleared first, so the add methods fill them afresh.
     */
    public void restore() {
        List<Marker> markers = new ArrayList<>(persistentMarkers);
        Map<String, MarkerOptions> markerOptions = new HashMap<>(persistentMarkerOptions);
        List<GroundOverlay> overlays = new ArrayList<>(persistentOverlays);
        Map<String, GroundOverlayOptions> overlayOptions = new HashMap<>(persistentOverlayOptions);

        persistentMarkers.clear();
        persistentMarkerOptions.clear();
        persistentOverlays.clear();
        persistentOverlayOptions.clear();

        for (Marker marker : markers) {
            MarkerOptions options = markerOptions.get(marker.getId());
            if(options != null) {
                options.position(marker.getPosition());
                // Passing false keeps the saved position, which is already in the current
                // coordinate space, from being mapped a second time.
                Marker added = addPersistentMarker(options, false);
                for (PersistentMarkerChangesListener changesListener : persistentMarkerChangesListeners) {
                    changesListener.onMarkerChanged(new Pair<Marker, Marker>(marker, added));
                }
            }
        }

        for (GroundOverlay overlay : overlays) {
            GroundOverlayOptions options = overlayOptions.get(overlay.getId());
            if(options != null) {
                options.position(overlay.getPosition(), overlay.getWidth(), overlay.getHeight());
                // false, false keep the overlay's current position and size, which were already
                // scaled when needed.
                GroundOverlay added = addPersistentGroundOverlay(options, false, false);
                for (PersistentMarkerChangesListener changesListener : persistentMarkerChangesListeners) {
                    changesListener.onOverlayChanged(new Pair<GroundOverlay, GroundOverlay>(overlay, added));
                }
            }
        }
    }

    public long getTimeMachineTimestamp() {
        return timeMachineTimestamp;
    }

    /**
     * Returns false for markers that were not added through addCustomMarker.
     */
    public boolean removeCustomMarker(Marker marker) {
        if(customMarkers.remove(marker)) {
            marker.remove();
            return true;
        }

        return false;
    }

    public boolean removeCircle(Circle circle) {
        if(circles.remove(circle)) {
            circle.remove();
            return true;
        }

        return false;
    }

    /**
     * Passing true sets beaconsHided and hides beacon markers and their overlays. Passing false
     * shows them again. The visibility task reads the same flag.
     */
    public void showHideBeacons(boolean isShow) {
        beaconsHided = isShow;
        for (Marker marker : markers) {
            if(getMapItem(marker) instanceof CBeacon) {
                marker.setVisible(!isShow);

                GroundOverlay overlay = markerGroundOverlayMap.get(marker.getId());

                if(overlay != null)
                    overlay.setVisible(!isShow);
            }
        }
    }

    /**
     * Animates to the given target, zoom and bearing, keeping the current tilt. The target is not
     * mapped into deep-mode space.
     */
    public void animateCamera(final LatLng position, float zoom, float bearing) {
        CameraPosition cameraPosition = new CameraPosition(position, zoom, googleMap.getCameraPosition().tilt, bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Keeps the current tilt and bearing. As in the overload above, the target is not mapped into
     * deep-mode space.
     */
    public void animateCamera(final LatLng position, float zoom) {
        CameraPosition cameraPosition = new CameraPosition(position, zoom, googleMap.getCameraPosition().tilt, googleMap.getCameraPosition().bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Takes zoom in default-mode terms. In default mode, zoom is capped at MAX_ZOOM and the rest
     * is kept in additionalZoom (23 gives zoom 21, additionalZoom 2). In deep mode, zoom above 21
     * is shifted down by 4 (23 gives 19), and the target is mapped into deep-mode space.
     */
    public void animateCamera(LatLng position, float zoom, float bearing, float tilt) {
        if(mode == MODE_DEFAULT && zoom >= MAX_ZOOM) {
            additionalZoom = zoom - MAX_ZOOM;
            zoom = MAX_ZOOM;
        } else if(mode == MODE_DEEP && zoom > MAX_ZOOM) {
            zoom = zoom + MIN_ZOOM - MAX_ZOOM;
        }

        CFloor floor = getSelectedFloor();

        LatLng target = position;
        if(mode == MODE_DEEP && floor != null) {
            target = MapUtils.getPositionAfterScale(floor.getPosition(), position, SCALE_FACTOR);
        }

        CameraPosition cameraPosition = new CameraPosition(target, zoom, tilt, bearing);
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * The corners are passed through unmapped, so in deep mode the bounds must already be in
     * scaled coordinates.
     */
    public void fitBounds(LatLng northeast, LatLng southwest, int padding) {
        LatLngBounds latLngBounds = new LatLngBounds(
                new LatLng(southwest.latitude, southwest.longitude),
                new LatLng(northeast.latitude, northeast.longitude));

        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
    }

    /**
     * Centres the camera without changing zoom, mapping the target into deep-mode space when a
     * floor is selected.
     */
    public void moveCamera(LatLng position) {
        CFloor floor = getSelectedFloor();

        LatLng target = position;
        if(mode == MODE_DEEP && floor != null) {
            target = MapUtils.getPositionAfterScale(floor.getPosition(), position, SCALE_FACTOR);
        }

        googleMap.moveCamera(CameraUpdateFactory.newLatLng(target));
    }

    /**
     * Read from shared application state each time, so it reflects setMainGroundOverlay's latest
     * selection.
     */
    public CFloor getSelectedFloor() {
        return CApplication.state().selectedFloor();
    }

    /**
     * Copies an edited item into the selected floor's own object of the same type and server id.
     * Types not listed, or ids the floor does not hold, are ignored.
     */
    public void updateLocalItem(CMapItem mapItem) {
        CFloor floor = CApplication.state().selectedFloor();

        if(floor != null) {

            CBaseFloorItem floorItem = null;

            if (mapItem instanceof CLabel) {
                floorItem = floor.getLabel(mapItem.getServerId());
            } else if(mapItem instanceof CIcon) {
                floorItem = floor.getIcon(mapItem.getServerId());
            } else if(mapItem instanceof CBeacon) {
                floorItem = floor.getBeacon(mapItem.getServerId());
            } else if(mapItem instanceof CEmployee) {
                floorItem = floor.getEmployee(mapItem.getServerId());
            } else if(mapItem instanceof CContainer) {
                floorItem = floor.getContainer(mapItem.getServerId());
            } else if(mapItem instanceof CAdaptiveDisplay) {
                floorItem = floor.getAdaptiveDisplay(mapItem.getServerId());
            } else if(mapItem instanceof CWifiAccessPoint) {
                floorItem = floor.getWireless(mapItem.getServerId());
            } else if(mapItem instanceof CImage360Degree) {
                floorItem = floor.getImage360Degree(mapItem.getServerId());
            } else if(mapItem instanceof CHeatmarker) {
                floorItem = floor.getHeatmarker(mapItem.getServerId());
            }

            if(floorItem != null) {
                floorItem.copyFrom(mapItem);
            }
        }
    }

    /**
     * Receives the dropped position in default-mode coordinates, with the item, which may be null.
     */
    public interface OnMarkerDragListener {
        void onSaveMarkerPosition(CMapItem item, LatLng markerPosition);
    }

    /**
     * Receives every camera idle event together with the mode in effect after any mode switch.
     */
    public interface OnDeepZoomCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition, int mode);
    }

    /**
     * onEnterDeepZoom receives SCALE_FACTOR, while onLeaveDeepZoom receives CRUTCH_CONSTANT rather
     * than REVERSE_SCALE_FACTOR.
     */
    public interface OnModeChangedListener {
        void onEnterDeepZoom(LatLng floorPosition, float scaleFactor);

        /**
         * @param crutchConstant used to position markers after transformation
         */
        void onLeaveDeepZoom(LatLng floorPosition, float crutchConstant);
    }

    /**
     * Each pair holds the object that restore replaced first, and the newly added one second.
     */
    public interface PersistentMarkerChangesListener {
        void onMarkerChanged(Pair<Marker, Marker> markerPair);
        void onOverlayChanged(Pair<GroundOverlay, GroundOverlay> overlayPair);
    }
}
