/*
 * Builds Google Maps ground-overlay and marker options for one floor on a background thread and
 * passes them to a DeepZoomListener, which places them on the map. Unless only new items are
 * wanted, doInBackground first publishes the floor's main overlay. Then it loads the floor's items
 * and feeds each category through displayItems, which filters by nesting, privacy and label
 * visibility before calling a per-type display method. Every display method publishes a Holder,
 * and onProgressUpdate sends OptionsHolder and RemoveHolder to the listener on the UI thread and
 * ErrorHolder to the event bus. Builder is the only way to create a task and requires the
 * listener.
 */
package com.melvolor.sdk.internal.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.Toast;

import com.melvolor.sdk.BuildConfig;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.SDKAccess;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.enums.Roles;
import com.melvolor.sdk.internal.events.BuildingLoadedEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.positioning.analysis.AnalysisDataParser;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MarkerUtil;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CAdaptiveDisplay;
import com.melvolor.sdk.models.CBaseFloorItem;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CFloorItem;
import com.melvolor.sdk.models.CFloorItemIcon;
import com.melvolor.sdk.models.CFloorItemText;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CMapItem;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the building as input, publishes Holder values as progress and returns nothing; the
 * private constructor leaves Builder.build as the only way to create an instance.
 */
class LoadFloorTask extends AsyncTaskEx<CBuilding, LoadFloorTask.Holder, Void> {

    private static final String TAG = LoadFloorTask.class.getSimpleName();

    /**
     * Per-run settings copied from the Builder; they are fixed for the task's lifetime and read
     * from both the background and UI sides.
     */
    private CFloor floor;
    private DeepZoomListener deepZoomListener;
    private boolean isSuperUser;
    private ShowPoiEvent event;
    /**
     * When true, the main floor overlay is skipped, items the listener already holds are not
     * re-added, and labels are also passed through displayItems.
     */
    private boolean onlyNewItems;
    private PoiFilter poiFilter;
    /**
     * Zero means label time checks use the current clock at display time, as in displayText.
     */
    private long timeStamp;
    private long userId;
    private boolean showInvisibleLabels;

    /**
     * Created in onPreExecute, so the cache helpers work only after the task has started; it holds
     * the shared plain beacon descriptor under BEACONS_CACHE.
     */
    private LruCache<String, BitmapDescriptor> memoryCache;
    /**
     * Beacons already published by this run; displayBeacon returns early for any beacon equal to
     * one in this list.
     */
    private List<CBeacon> cBeaconList = new ArrayList<>();
    private List<MarkerOptions> beaconsOverlay = new ArrayList<>();
    private List<GroundOverlayOptions> beaconsOptions = new ArrayList<>();

    private int maxIconSize;
    /**
     * Default label text size in pixels, used when an item's own size is out of range.
     */
    private float defaultTextSize;
    /**
     * Upper bound for item text sizes in dp, set to three times the default; for example, a
     * default that converts to 14 dp gives a limit of 42 dp.
     */
    private float maxTextSizeDp;
    private static final String BEACONS_CACHE = "load_floor_task_beacon_cache";

    /**
     * Pixel edge lengths of the blank ARGB_8888 bitmaps used as marker icons on top of the
     * matching ground overlays.
     */
    private int beaconSize;
    private int wirelessSize;
    private int image360DegreeSize;
    private int heatmarkerSize;
    private int maxEmployeeSize;

    private LoadFloorTask(final DeepZoomListener deepZoomListener, final CFloor floor, final ShowPoiEvent event, final PoiFilter poiFilter, final long userId, final boolean isSuperUser, final boolean onlyNewItems, final boolean showInvisibleLabels, final long timeStamp) {
        this.deepZoomListener = deepZoomListener;
        this.floor = floor;
        this.userId = userId;
        this.isSuperUser = isSuperUser;
        this.event = event;
        this.onlyNewItems = onlyNewItems;
        this.poiFilter = poiFilter;
        this.timeStamp = timeStamp;
        this.showInvisibleLabels = showInvisibleLabels;
        beaconSize = (int) ImageUtils.convertDpToPixel(48f);
        wirelessSize = (int) ImageUtils.convertDpToPixel(48f);
        image360DegreeSize = (int) ImageUtils.convertDpToPixel(48f);
        heatmarkerSize = (int) ImageUtils.convertDpToPixel(72f);
        maxEmployeeSize = (int) ImageUtils.convertDpToPixel(72f);
        // Resource sizes come from the application instance, so the application must already exist
        // when the task is built.
        maxIconSize = CApplication.instance().getResources().getDimensionPixelSize(R.dimen.pin_icon_size);
        defaultTextSize = CApplication.instance().getResources().getDimension(R.dimen.default_label_text_size);
        maxTextSizeDp = ImageUtils.convertPixelToDp(defaultTextSize) * 3;
    }

    // Markers start with the given draggable flag; callers may override it where needed
    private static MarkerOptions getMarkerOptions(LatLng position, float rotation, boolean draggable) {
        // A centre anchor puts the marker's middle on the item position, which lines it up with
        // overlays that are also anchored at 0.5, 0.5.
        return new MarkerOptions().anchor(0.5f, 0.5f)
                .position(position)
                .rotation(rotation)
                .flat(false)
                .draggable(draggable);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // maxMemory is in bytes, so this gives KiB; a 256 MiB heap gives 262144, and an eighth of
        // that is 32768. LruCache counts each entry as size one by default, so the bound works as
        // an entry count.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<>(cacheSize);
    }

    /**
     * Stores only when the key is absent, so the first descriptor for a key stays until it is
     * evicted.
     */
    private void addBitmapToMemoryCache(String key, BitmapDescriptor bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    private BitmapDescriptor getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    @Override
    protected Void doInBackground(CBuilding... params) {
        // A null building is allowed and takes the image-download branch below.
        final CBuilding building = params[0];
        if (!onlyNewItems) {
            OptionsHolder optionsHolder = null;
            // For Google buildings the overlay gets a 1x1 transparent bitmap, so it carries the
            // floor's position, width, height and bearing without drawing a floor image.
            if (building != null && building.isGoogleBuilding()) {
                optionsHolder = new OptionsHolder(new GroundOverlayOptions()
                        .position(floor.getPosition(), floor.getWidth(), floor.getHeight())
                        .image(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))).bearing(floor.getRotation()), null, true, floor
                );
                publishProgress(optionsHolder);
            } else {
                DisplayMetrics metrics = CApplication.instance().getResources().getDisplayMetrics();
                // The floor image is requested at 80% of the longer screen side; a 1080x2340
                // screen gives 1872x1872.
                int size = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.8);
                String fullImageUrl = NetworkModule.get().generateImageUrl(floor.getImageUrl());
                // With an empty URL nothing is loaded, optionsHolder stays null, and the null
                // published below matches no branch in onProgressUpdate, so no main overlay is
                // set.
                if (!fullImageUrl.isEmpty()) {
                    // Up to five tries with a 200 ms sleep after each failure, so a floor that
                    // never loads costs about one second of sleeping plus the load attempts.
                    Bitmap bitmap = loadImageSyncWithRetry(fullImageUrl, new ImageSize(size, size), 5, 200L);
                    if (bitmap == null) {
                        Log.e(getClass().getSimpleName(), "Bitmap is null");
                        // The error reaches the user as a short toast through the event bus in
                        // onProgressUpdate.
                        publishProgress(new ErrorHolder("Can't load floor image (" + fullImageUrl + ")"));
                    } else {
                        // Writes the decoded image size into static fields of AnalysisDataParser,
                        // so they hold the dimensions of the last floor image any task loaded.
                        AnalysisDataParser.PhorizontalRange = bitmap.getWidth();
                        AnalysisDataParser.PVerticalRange = bitmap.getHeight();

                        // A transparency of 1.0 makes the Google Maps overlay fully transparent
                        // when it is first added.
                        optionsHolder = new OptionsHolder(new GroundOverlayOptions()
                                .position(floor.getPosition(), floor.getWidth(), floor.getHeight())
                                .transparency(1.0f)
                                .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                                .bearing(floor.getRotation()), null,
                                true,
                                floor
                        );
                    }
                }
            }
            publishProgress(optionsHolder);
        }

        // Items must be loaded before the getters below are read; this runs on the background
        // thread.
        floor.loadItems();

        // Super users get draggable markers and are checked under the OWNER role; everyone else is
        // checked under CUSTOMER.
        boolean draggable = isSuperUser;
        String userPrivacy = isSuperUser ? Roles.OWNER.getValue() :
                Roles.CUSTOMER.getValue();
        // Categories run in this fixed order, and displayItems returns false only when the task is
        // cancelled, which stops the remaining categories.
        if (!displayItems(floor.getContainers(), draggable, userPrivacy)) {
            return null;
        }
        if (!displayItems(floor.getWirelesses(), draggable, userPrivacy)) {
            return null;
        }
        if (!displayItems(floor.getImages360Degree(), draggable, userPrivacy)) {
            return null;
        }
        if (!displayItems(floor.getHeatmarkers(), draggable, userPrivacy)) {
            return null;
        }
        if (!displayItems(floor.getEmployees(), draggable, userPrivacy)) {
            return null;
        }
        if (!displayItems(floor.getAdaptiveDisplays(), draggable, userPrivacy)) {
            return null;
        }
        // Labels come onto the map with the floor (BuildingsFragment.showLabels, visible ones
        // only); a reload of new items adds the labels since, or those the invisible-labels
        // toggle shows or hides.
        if (onlyNewItems && !displayItems(floor.getLabels(), draggable, userPrivacy)) {
            return null;
        }
        return null;
    }

    /**
     * Filters one category and dispatches each remaining item to its type's display method; it
     * returns false only if the task was cancelled before starting, and checks cancellation once
     * per call, not once per item.
     */
    private <T extends CBaseFloorItem> boolean displayItems(List<T> list, boolean draggable, String userPrivacy) {
        if (isCancelled()) {
            return false;
        }
        // Iterating over a snapshot keeps changes to the floor's list during the loop from
        // affecting this pass.
        for (CBaseFloorItem item : new CopyOnWriteArrayList<>(list)) {
            if (item instanceof CContainer) {
                // Containers with both a parent and a grandparent are skipped, so only top-level
                // containers and their direct children are drawn.
                if (((CContainer) item).getParent() != null && ((CContainer) item).getParent().getParent() != null) {
                    continue;
                }
            }

            // In only-new mode, items the listener reports as already added are not drawn again,
            // and hidden text items among them are removed unless invisible labels are shown.
            if (onlyNewItems && deepZoomListener.itemAdded(item)) {
                if (!showInvisibleLabels && item instanceof CFloorItemText && !((CFloorItemText) item).showOnMap()) {
                    publishProgress(new RemoveHolder(item));
                }
                continue;
            }

            MarkerUtil.MarkerPrivacy privacy;
            // Non-CFloorItem items are shown and editable only for OWNER or LEADER; because
            // userPrivacy here is OWNER or CUSTOMER, such items appear only for super users.
            if (item instanceof CFloorItem) {
                privacy = MarkerUtil.getPrivacy((CFloorItem) item, userPrivacy);
            } else if (TextUtils.equals(userPrivacy, Roles.OWNER.getValue()) || TextUtils.equals(userPrivacy, Roles.LEADER.getValue())) {
                privacy = MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT;
            } else {
                privacy = MarkerUtil.MarkerPrivacy.NOT_SHOW;
            }
            if (privacy == MarkerUtil.MarkerPrivacy.NOT_SHOW) {
                continue;
            }

            if (!showInvisibleLabels && item instanceof CFloorItemText && !((CFloorItemText) item).showOnMap()) {
                continue;
            }

            // An item is draggable only when the user is a super user and its privacy is
            // SHOW_AND_EDIT; items matching none of these types are skipped without output.
            if (item instanceof CFloorItemText) {
                displayText((CFloorItemText) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CFloorItemIcon) {
                displayIcon((CFloorItemIcon) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CBeacon) {
                displayBeacon((CBeacon) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CWifiAccessPoint) {
                displayWireless((CWifiAccessPoint) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CImage360Degree) {
                displayImage360Degree((CImage360Degree) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CHeatmarker) {
                displayHeatmarkers((CHeatmarker) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            } else if (item instanceof CAdaptiveDisplay) {
                displayAdaptiveDisplay((CAdaptiveDisplay) item, draggable && privacy == MarkerUtil.MarkerPrivacy.SHOW_AND_EDIT);
            }
        }
        return true;
    }

    /**
     * Reuses a rendered label bitmap from the image loader's disk cache when one exists, otherwise
     * draws it and saves it, then publishes the label as either a marker or a ground overlay with
     * a blank marker.
     */
    private void displayText(final CFloorItemText item, final boolean draggable) {
        // Fall back to the default size when the text size is not positive or exceeds maxTextSizeDp
        float textSize = item.getTextSize() <= maxTextSizeDp && item.getTextSize() > 0f ?
                ImageUtils.convertDpToPixel(item.getTextSize()) :
                defaultTextSize;

        boolean showId = BuildConfig.SDK_ACCESS == SDKAccess.ADMIN;
        Bitmap bitmap = null;
        // The key combines text, raw text size and visibility; the text "Lobby" at size 14.0 gives
        // "Lobby_14.0.png", or "Lobby_14.0_inv.png" when hidden.
        String key = item.getText() + "_" + item.getTextSize() + (!item.showOnMap() ? "_inv" : "") + ".png";
        File file = ImageLoader.getInstance().getDiskCache().get(key);
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        if (bitmap == null) {
            int borderColor, fontColor, backgroundColor;
            // Visible labels use the item's font and border colours, except that equal colours
            // fall back to black on white so the text stays readable; hidden labels use blue text.
            if (item.showOnMap()) {
                fontColor = item.getFontColor();
                borderColor = item.getColor();
                if (fontColor == borderColor) {
                    fontColor = Color.BLACK;
                    borderColor = Color.WHITE;
                }
                backgroundColor = Color.WHITE;
            } else {
                fontColor = Color.BLUE;
                borderColor = Color.WHITE;
                backgroundColor = 196;
            }

            bitmap = ImageUtils.textAsBitmap(CApplication.instance(), item.getText(), textSize, fontColor, borderColor, backgroundColor);
            if (bitmap != null) {
                try {
                    ImageLoader.getInstance().getDiskCache().save(key, bitmap);
                    // After saving, the bitmap is decoded again from the cache file; if saving
                    // throws, the freshly drawn bitmap is used instead.
                    bitmap = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(key).getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap != null) {
            final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), showId)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            markerOptions.zIndex(8.0f);
            // Whatever flag was passed in, the text marker ends up draggable exactly when the SDK
            // is built with ADMIN access.
            if (BuildConfig.SDK_ACCESS == SDKAccess.ADMIN) {
                markerOptions.draggable(true);
            } else {
                markerOptions.draggable(false);
            }

            if (item instanceof CLabel) {
                // Both checks are always evaluated because of the non-short-circuit &; a label is
                // visible only inside its time window and when it passes the POI filter.
                boolean visible = ((CLabel) item).couldBeShown(timeStamp == 0 ? System.currentTimeMillis() : timeStamp) & item.couldBeShown(poiFilter);
                markerOptions.visible(visible);
            }

            // Static labels are drawn as a ground overlay sized by the item's width and height in
            // metres, with a blank marker on top.
            if (item.isStatic()) {
                final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
                groundOverlayOptions.position(item.getPosition(), item.getWidth(), item.getHeight()).anchor(0.5f, 0.5f)
                        .zIndex(8.0f)
                        .bearing(item.getRotation())
                        .image(BitmapDescriptorFactory.fromBitmap(bitmap));
                // The overlay must copy the marker's visibility before the next statement forces
                // the marker visible; swapping these lines would always show the overlay.
                groundOverlayOptions.visible(markerOptions.isVisible());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(beaconSize, beaconSize, Bitmap.Config.ARGB_8888)))
                        .visible(true);
                publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
            } else {
                publishProgress(new OptionsHolder(markerOptions, item));
            }
        }
    }

    /**
     * Returns early without output for an empty image URL or a failed load.
     */
    private void displayIcon(final CFloorItemIcon item, final boolean draggable) {
        if (TextUtils.isEmpty(item.getImageUrl())) return;
        String imageUrl = NetworkModule.get().generateImageUrl(item.getImageUrl());
        if (item instanceof CIcon && ((CIcon) item).isStatic()) {
            // Static icons are requested at ten times the item size; an item 3.0 by 2.0 asks for a
            // 30x20 image.
            Bitmap bitmap = loadImageSyncWithRetry(imageUrl, new ImageSize((int) (item.getWidth() * 10), (int) (item.getHeight() * 10)), 5, 200L);
            if (bitmap == null) {
                Log.e(getClass().getSimpleName(), imageUrl + ": Bitmap is null");
                return;
            }
            final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                    .position(item.getPosition(), item.getWidth(), item.getHeight())
                    .anchor(0.5f, 0.5f)
                    .zIndex(3.0f)
                    .bearing(item.getRotation())
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap));

            // The marker is fully transparent, not draggable and below the overlay, so only the
            // overlay image shows.
            final MarkerOptions markerOptions = new MarkerOptions()
                    .zIndex(2.0f)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(item.getPosition())
                    .rotation(item.getRotation())
                    .alpha(0f)
                    .draggable(false)
                    .flat(true);

            publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
        } else {
            // Non-static icons load at 550x550 with memory caching and always cover a fixed 2 by 2
            // metre overlay, whatever the item's size.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(550, 550), options);

            if (bitmap == null) {
                Log.e(getClass().getSimpleName(), imageUrl + ": Bitmap is null");
                return;
            }
            final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
            groundOverlayOptions.position(item.getPosition(), 2.0f, 2.0f).anchor(0.5f, 0.5f)
                    .zIndex(8.0f)
                    .bearing(item.getRotation())
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap));


            final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), draggable)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .zIndex(8.0f)
                    .alpha(0.0f);
            markerOptions.flat(true);
            publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
        }
    }

    /**
     * Adaptive displays get only a transparent marker with no ground overlay and no rotation, so
     * onProgressUpdate sends them through addMapItem.
     */
    private void displayAdaptiveDisplay(CAdaptiveDisplay item, boolean draggable) {

        MarkerOptions options = getMarkerOptions(item.getPosition(), 0f, draggable)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_perm_device_information_black_24dp))
                .alpha(0f);

        publishProgress(new OptionsHolder(options, item));


    }

    /**
     * Publishes each beacon at most once per task and records it in cBeaconList.
     */
    public void displayBeacon(final CBeacon item, final boolean draggable) {
        if (cBeaconList.contains(item)) return;
        Bitmap beaconBitmap = BitmapFactory.decodeResource(CApplication.instance().getResources(), R.drawable.ic_launcher);
        // The preference defaults to true, so ADMIN builds show the minor value on each beacon
        // icon unless it is turned off.
        boolean showId = PreferenceManager.getDefaultSharedPreferences(CApplication.instance()).getBoolean("show_beacon_data", true);
        // ADMIN builds with the preference on render a new titled bitmap for every beacon; all
        // other cases share one descriptor from the memory cache.
        BitmapDescriptor cachedId = BuildConfig.SDK_ACCESS == SDKAccess.ADMIN && showId ? BitmapDescriptorFactory.fromBitmap(ImageUtils.getBitmapWithTitle(CApplication.instance(),
                beaconBitmap, String.valueOf(item.getMinorValue()), Color.BLACK, Color.WHITE, (int) ImageUtils.convertDpToPixel(20))) :
                getBitmapFromMemCache(BEACONS_CACHE);

        // Only the shared plain icon can be missing, either on the first beacon or after eviction,
        // and it is then created and cached.
        if (cachedId == null) {
            cachedId = BitmapDescriptorFactory.fromBitmap(beaconBitmap);
            addBitmapToMemoryCache(BEACONS_CACHE, cachedId);
        }

        final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
        groundOverlayOptions.position(item.getPosition(), 2.0f, 2.0f).anchor(0.5f, 0.5f)
                .zIndex(8.0f)
                .bearing(item.getRotation())
                .image(cachedId);

        final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), draggable)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(beaconSize, beaconSize, Bitmap.Config.ARGB_8888)));
        // Beacon markers are made draggable here, whatever flag was passed in.
        markerOptions.draggable(true);
        markerOptions.zIndex(8.0f);
        beaconsOverlay.add(markerOptions);
        beaconsOptions.add(groundOverlayOptions);
        cBeaconList.add(item);
        publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
    }

    /**
     * Wireless access points use a fixed 2 by 2 metre overlay at z-index 3 and a blank
     * wirelessSize marker.
     */
    private void displayWireless(final CWifiAccessPoint item, final boolean draggable) {
        final BitmapDescriptor wirelessIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_wifiaccesspoint);
        final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
        groundOverlayOptions.position(item.getPosition(), 2.0f, 2.0f).anchor(0.5f, 0.5f)
                .zIndex(3.0f)
                .bearing(item.getRotation())
                .image(wirelessIcon);

        final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), draggable)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(wirelessSize, wirelessSize, Bitmap.Config.ARGB_8888)));
        publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));

    }

    /**
     * Same layout as the wireless overlay, with the 360-degree image icon and image360DegreeSize
     * marker.
     */
    private void displayImage360Degree(final CImage360Degree item, final boolean draggable) {
        final BitmapDescriptor image360DegreeIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_image_degree_vr);
        final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
        groundOverlayOptions.position(item.getPosition(), 2.0f, 2.0f).anchor(0.5f, 0.5f)
                .zIndex(3.0f)
                .bearing(item.getRotation())
                .image(image360DegreeIcon);

        final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), draggable)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(image360DegreeSize, image360DegreeSize, Bitmap.Config.ARGB_8888)));
        publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
    }

    private void displayHeatmarkers(final CHeatmarker item, final boolean draggable) {
        Bitmap bitmap = null;
        // A colour gradient takes priority over the image URL; with neither, or when building the
        // bitmap fails, nothing is published.
        if (item.getColorgradient1() != null && !item.getColorgradient1().isEmpty()) {
            bitmap = com.melvolor.sdk.utils.BitmapFactory.createCircle(item.getColorgradient1());
        } else if (item.getImageurl1() != null && !item.getImageurl1().isEmpty()) {
            bitmap = com.melvolor.sdk.utils.BitmapFactory.loadImageSync(item.getImageurl1());
        }
        if (bitmap == null) return;

        final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();
        // Only a width of 15 metres is given, so the Maps API derives the overlay height from the
        // bitmap's aspect ratio.
        groundOverlayOptions.position(item.getPosition(), 15.0f).anchor(0.5f, 0.5f)
                .zIndex(3.0f)
                .bearing(item.getRotation())
                .image(BitmapDescriptorFactory.fromBitmap(bitmap));

        final MarkerOptions markerOptions = getMarkerOptions(item.getPosition(), item.getRotation(), draggable)
                .icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(heatmarkerSize, heatmarkerSize, Bitmap.Config.ARGB_8888)));
        publishProgress(new OptionsHolder(groundOverlayOptions, markerOptions, false, item));
    }

    @Override
    protected void onProgressUpdate(final Holder... values) {
        if (isCancelled() || values == null || values.length <= 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Holder hold = values[0];
                if (hold instanceof OptionsHolder) {
                    final OptionsHolder holder = (OptionsHolder) hold;
                    if (holder.groundOverlayOptions != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only floor holders set mainOverlay, which is what makes the
                                // CFloor cast hold.
                                if (holder.mainOverlay) {
                                    deepZoomListener.setMainGroundOverlay(holder.groundOverlayOptions, (CFloor) holder.mapItem, event);
                                } else {
                                    // The returned marker's id is the key for the listener's
                                    // ground-overlay map, which lets a heatmarker keep a reference
                                    // to its own overlay.
                                    Marker marker = deepZoomListener.addGroundOverlay(holder.groundOverlayOptions, holder.markerOptions, holder.mapItem);
                                    if (holder.mapItem instanceof CHeatmarker) {
                                        ((CHeatmarker) holder.mapItem).setImageOverlay(deepZoomListener.getGroundOverlays().get(marker.getId()));
                                    }
                                }
                            }
                        });
                    } else if (holder.markerOptions != null) {
                        // Marker-only holders come from non-static labels and adaptive displays.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deepZoomListener.addMapItem(holder.markerOptions, holder.mapItem, false);
                            }
                        });
                    }
                } else if (hold instanceof ErrorHolder) {
                    ErrorHolder holder = (ErrorHolder) hold;
                    CApplication.BUS.post(new ToastEvent(holder.getError(), Toast.LENGTH_SHORT));
                } else if (hold instanceof RemoveHolder) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the marker for a hidden label that was already on the map
                            // during an only-new reload.
                            deepZoomListener.removeMarker(((RemoveHolder) hold).getItem());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The draw-path event is posted before BuildingLoadedEvent, and only when the triggering
        // event asked for a path.
        if (event != null && event.getMode() == ShowPoiEvent.ShowPOIMode.SHOW_WITH_DRAW_PATH_EVENT) {
            CApplication.BUS.post(event.getDrawPathEvent());
        }
        CApplication.BUS.post(new BuildingLoadedEvent());
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * A null groundOverlayOptions sends the holder down the marker-only path; the two-argument
     * constructor leaves mainOverlay false.
     */
    private static class OptionsHolder extends Holder {
        private GroundOverlayOptions groundOverlayOptions;
        private MarkerOptions markerOptions;
        private boolean mainOverlay;
        private CMapItem mapItem;

        private OptionsHolder(GroundOverlayOptions groundOverlayOptions, MarkerOptions markerOptions, boolean mainOverlay, CMapItem mapItem) {
            this.groundOverlayOptions = groundOverlayOptions;
            this.mainOverlay = mainOverlay;
            this.markerOptions = markerOptions;
            this.mapItem = mapItem;
        }

        private OptionsHolder(MarkerOptions markerOptions, CMapItem mapItem) {
            this.markerOptions = markerOptions;
            this.mapItem = mapItem;
        }
    }

    /**
     * Common base type for all progress values; it has no members, and onProgressUpdate tells
     * holders apart with instanceof.
     */
    public static class Holder {
    }

    public static class ErrorHolder extends Holder {
        private String error;

        ErrorHolder(String error) {
            this.error = error;
        }

        public String getError() {
            return error;
        }
    }

    public static class RemoveHolder extends Holder {
        private CBaseFloorItem item;

        RemoveHolder(CBaseFloorItem item) {
            this.item = item;
        }

        public CBaseFloorItem getItem() {
            return item;
        }
    }

    /**
     * Defaults are a timeStamp of 0 (use the current time), a userId of -1 and all flags false;
     * callbacks are optional.
     */
    public static class Builder {
        private DeepZoomListener deepZoomListener;
        private CFloor floor;
        private boolean isSuperUser;
        private ShowPoiEvent event;
        private Runnable onPostExecute;
        private Runnable onPreExecute;
        private boolean onlyNewItems;
        private PoiFilter poiFilter;
        private long timeStamp;
        private Runnable onCancelled;
        private long userId = -1l;
        private boolean showInvisibleLabels;


        public Builder() {
            this.timeStamp = 0;
        }


        public Builder setDeepZoomListener(DeepZoomListener deepZoomListener) {
            this.deepZoomListener = deepZoomListener;
            return this;
        }

        public Builder setFloor(CFloor floor) {
            this.floor = floor;
            return this;
        }

        public Builder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        Builder setSuperUser(boolean isSuperUser) {
            this.isSuperUser = isSuperUser;
            return this;
        }

        public Builder setOnPostExecute(Runnable onPostExecute) {
            this.onPostExecute = onPostExecute;
            return this;
        }

        public Builder setOnPreExecute(Runnable onPreExecute) {
            this.onPreExecute = onPreExecute;
            return this;
        }

        public Builder setEvent(ShowPoiEvent event) {
            this.event = event;
            return this;
        }

        Builder setOnlyNewItems(boolean onlyNewItems) {
            this.onlyNewItems = onlyNewItems;
            return this;
        }

        public Builder setPoiFilter(PoiFilter poiFilter) {
            this.poiFilter = poiFilter;
            return this;
        }

        Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        Builder setOnCancelled(Runnable onCancelled) {
            this.onCancelled = onCancelled;
            return this;
        }

        Builder setShowInvisibleLabels(boolean showInvisibleLabels) {
            this.showInvisibleLabels = showInvisibleLabels;
            return this;
        }

        /**
         * Only the listener is checked; a missing floor is not caught here.
         */
        public LoadFloorTask build() {
            if (deepZoomListener == null) {
                throw new IllegalArgumentException("You must set DeepZoomListener");
            }
            // The anonymous subclass runs each Builder callback after the task's own hook, so
            // onPostExecute's runnable fires after the bus events have been posted.
            return new LoadFloorTask(deepZoomListener, floor, event, poiFilter, userId, isSuperUser, onlyNewItems, showInvisibleLabels, timeStamp) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (Builder.this.onPreExecute != null) {
                        Builder.this.onPreExecute.run();
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (Builder.this.onPostExecute != null) {
                        Builder.this.onPostExecute.run();
                    }
                }

                @Override
                protected void onCancelled() {
                    super.onCancelled();
                    if (Builder.this.onCancelled != null) {
                        Builder.this.onCancelled.run();
                    }
                }
            };
        }
    }

    /**
     * Loads an image synchronously, trying up to attempts times with delayMs between tries; null
     * when no try gives a bitmap.
     */
    static Bitmap loadImageSyncWithRetry(String url, ImageSize size, int attempts, long delayMs) {
        for (int i = 0; i < attempts; i++) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, size);
            if (bitmap != null) {
                return bitmap;
            }
            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                // The interrupt flag is set again for callers, and the method gives up at once
                // instead of making further attempts.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }
}
