/*
 * Drives the main indoor map on a GoogleMap by extending DeepZoomListener. It draws the user's
 * position marker, a product pin with its own info window, shared-location pins and a server tile
 * overlay for the selected floor. Position and rotation updates come in through Observer.update
 * from PositioningModule and move to the UI thread. In mode 1 they are scaled, then animated
 * either directly or along a direction path. While a path is drawn, the camera recenters when the
 * marker leaves a box around the camera center. Otto @Subscribe handlers react to POI, filter,
 * time-machine and floor-lock events and post further events on CApplication.BUS. The single
 * instance lives in the static INSTANCE, and onMarkerChanged/onOverlayChanged keep the marker
 * fields pointing at the live map objects.
 */
package com.melvolor.sdk.internal.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.api.models.Product;
import com.melvolor.sdk.internal.api.models.ProductWrapper;
import com.melvolor.sdk.internal.events.DrawPathEvent;
import com.melvolor.sdk.internal.events.FilterEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorLockedEvent;
import com.melvolor.sdk.internal.events.GoToBuildingEvent;
import com.melvolor.sdk.internal.events.PathFrameChangedEvent;
import com.melvolor.sdk.internal.events.ProductShownEvent;
import com.melvolor.sdk.internal.events.ReDrawPathEvent;
import com.melvolor.sdk.internal.events.ReadyReDrawPathEvent;
import com.melvolor.sdk.internal.events.ShowPoiEvent;
import com.melvolor.sdk.internal.events.ShowProductEvent;
import com.melvolor.sdk.internal.events.SwitchFloorBySearchEvent;
import com.melvolor.sdk.internal.events.TimeMachineEvent;
import com.melvolor.sdk.internal.models.PoiFilter;
import com.melvolor.sdk.internal.positioning.PositioningModule;
import com.melvolor.sdk.internal.ui.activities.SearchActivity;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.BitmapFactory;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.SphericalUtil;
import com.google.maps.android.clustering.ClusterManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the map's deep-zoom controller, as the PositioningModule observer, as the listener for
 * persistent marker swaps, and as the camera-move and map-click listener.
 */
public final class MainDeepZoomListener extends DeepZoomListener implements Observer, DeepZoomListener.PersistentMarkerChangesListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener {
    /**
     * onZoomChangedImpl calls callback.deselectBuilding when a building is selected and the camera
     * zoom is at or below this value.
     */
    private static final float DESELECT_ZOOM = 0.0f;

    /**
     * Set by init and cleared by destroyInstance, so get() can return null; the animation end
     * listeners below check for that before touching the map.
     */
    public static MainDeepZoomListener INSTANCE;
    /**
     * Fixed camera zoom that animateCameraOnLine uses while following the user along a path.
     */
    public static final float MAP_ZOOM_WHEN_ROUTING = 21f;
    /**
     * Fixed camera tilt that animateCameraOnLine uses while following the user along a path.
     */
    public static final float MAP_TILT_WHEN_ROUTING = 30f;
    /**
     * Minimum gap between two indoor path redraw requests in updateActualUserMarker, measured as
     * System.currentTimeMillis() minus START_REDRAW_PATH_TIME.
     */
    public static final int REDRAW_PATH_TIMEOUT = 6000; //in milliseconds
    /**
     * Distance in metres, as returned by SphericalUtil.computeDistanceBetween, from the algorithm
     * position to the nearest path point at or beyond which an indoor redraw is posted.
     */
    public static final double INDOOR_DISTANCE_FOR_REDRAW_PATH = 20.;
    public static final double OUTDOOR_DISTANCE_FOR_REDRAW_PATH = 15.;
    /**
     * Time of the last posted redraw; it starts at 0, so the first deviation check never waits on
     * the timeout.
     */
    public static long START_REDRAW_PATH_TIME = 0;

    @SuppressWarnings("FieldCanBeLocal")
    private TileOverlay tileOverlay;

    /**
     * Built once in the constructor and reused each time setMainGroundOverlay adds a new tile
     * overlay for a floor.
     */
    private MelvolorTileProvider tileProvider = null;

    /**
     * Ground-overlay twin of userMarker. It is made visible only in deep zoom, when userMarker is
     * hidden, and hidden again when deep zoom is left.
     */
    private GroundOverlay userMarkerOverlay;
    /**
     * Pin for searchProduct. showProduct sets both together and cancelProductSearch clears both,
     * so either both are null or both are set.
     */
    private Marker productMarker;
    private ProductWrapper searchProduct;
    private Marker userMarker;

    /**
     * Second marker that follows the positioning algorithm's own position. It is created hidden
     * and shown only through updateActualUserMarker.
     */
    private Marker userActualMarker;
    /**
     * Last positioning mode seen by checkAndUpdatePosition, used to detect a switch into mode 1
     * and rebuild the user marker.
     */
    private int markerMode;
    /**
     * Pins added by showSharedLocation; clear and checkLocationMarker remove them from the map and
     * from this list.
     */
    private final List<Marker> sharedLocationMarkers = new ArrayList<>();
    /**
     * Starts as an empty AnimatorSet so isRunning and the AnimatorSet cast in updateUserLocation
     * work before the first update. Anything assigned here later must also be an AnimatorSet;
     * animateMarker and animateMarkerAlongLine both return one.
     */
    private Animator userMarkerAnimator = new AnimatorSet();
    private Animator userActualMarkerAnimator = new AnimatorSet();
    private Animator userOverlayAnimator = new AnimatorSet();
    /**
     * The two rotation animators are replaced by ObjectAnimators in updateUserRotationNew, which
     * starts no new turn while either of them is running.
     */
    private Animator userRotationAnimatorFirst = new AnimatorSet();
    private Animator userRotationAnimatorSecond = new AnimatorSet();
    /**
     * Set through needToShowActualMarker. When false, updateUserLocation never moves
     * userActualMarker and checkAndUpdatePosition hides it.
     */
    private boolean needToShowActualMarker = true;
    private MainDeepZoomCallback callback;
    /**
     * Timestamp from the last TimeMachineEvent, passed together with poiFilter to every
     * reRunMarkerVisibilityTask call.
     */
    private long timeMachineTimestamp;

    public boolean isUserIsPanningWhileRouting() {
        return userIsPanningWhileRouting;
    }

    public void setUserIsPanningWhileRouting(boolean userIsPanningWhileRouting) {
        this.userIsPanningWhileRouting = userIsPanningWhileRouting;
    }

    /**
     * True only while a gesture-driven camera move started with a path drawn. Set by
     * onCameraMoveStarted, and while it is true needToRecenterMap never recenters.
     */
    private boolean userIsPanningWhileRouting = false;

    /**
     * Returned by getMapClickCoordinates until onMapClick stores a clicked point.
     */
    private LatLng mapClickCoordinates = new LatLng(32.87918775055586,-117.22448695244175); //default until the map is clicked


    /**
     * Last filter from a FilterEvent; null until the first one arrives.
     */
    private PoiFilter poiFilter;

    /**
     * Builds the info-window contents for the product pin from searchProduct, which
     * getInfoContents checks for null before calling. The picture arrives asynchronously, and the
     * window is hidden and shown again because Google Maps renders info windows as a static
     * snapshot that later view changes do not update.
     */
    private View createProductInfo(final Marker marker) {
        View view = LayoutInflater.from(CApplication.instance()).inflate(R.layout.row_show_container_list_dialog, null);

        final ImageView image = (ImageView) view.findViewById(R.id.ivItemPicture);
        TextView itemName = (TextView) view.findViewById(R.id.tvItemName);
        TextView priceDollar = (TextView) view.findViewById(R.id.tvPriceDolar);
        TextView priceCent = (TextView) view.findViewById(R.id.tvPriceCent);
        TextView priceDot = (TextView) view.findViewById(R.id.tvPriceDot);
        TextView businessName = (TextView) view.findViewById(R.id.tvBusinessName);
        TextView inventory = (TextView) view.findViewById(R.id.tvInventory);
        ImageView indicator = (ImageView) view.findViewById(R.id.ivIndicator);

        // The product name may carry HTML markup, so it is rendered through Html.fromHtml; an
        // empty or null name gives an empty label.
        itemName.setText(TextUtils.isEmpty(searchProduct.getName()) ? "" : Html.fromHtml(searchProduct.getName()));
        businessName.setText(searchProduct.getBusinessName());
        // The inventory row takes up no space when there is no inventory text.
        if (TextUtils.isEmpty(searchProduct.getInventory())) {
            inventory.setVisibility(View.GONE);
        } else {
            inventory.setText(searchProduct.getInventory());
            inventory.setVisibility(View.VISIBLE);
        }

        // The image is requested at 120dp square, converted to pixels, and arrives on the loader's
        // callback rather than inline.
        String imageUrl = NetworkModule.get().generateImageUrl(searchProduct.getImageUrl());
        int size = (int) ImageUtils.convertDpToPixel(120);
        ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(size, size), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image.setImageBitmap(loadedImage);
                // Refreshes only a window that is still open, so a late image does not reopen a
                // closed one.
                if (marker.isInfoWindowShown()) {
                    //Refresh the info window
                    marker.hideInfoWindow();
                    marker.showInfoWindow();
                }
            }
        });

        //Price field
        String parts[] = {"0", "0"};
        // Splits the price into whole and fractional parts. For example, "$12.5" loses the "$",
        // splits on "." into "12" and "5", and shows 12 and 50. "3,99" splits on the comma. "7"
        // becomes 7 and 00, and "" becomes 0 and 00. Any exception, such as a null price, falls
        // back to 0 and 00.
        try {
            String price = searchProduct.getPrice().trim();
            if (price.contains("$")) {
                price = price.replace("$", "");
            }
            if (price.contains(".")) {
                parts = price.split("\\.");
            } else if (price.contains(",")) {
                parts = price.split(",");
            } else {
                parts[0] = price;
                parts[1] = "00";
            }

            if (price.length() == 0) parts[0] = "0";
            // Pads a one-digit fraction on the right, so "5" reads as 50 cents rather than 05;
            // longer fractions are left as they are.
            if (parts[1].length() < 2) {
                parts[1] += "0";
            }

            priceDollar.setText(parts[0]);
            priceCent.setText(parts[1]);
        } catch (Exception e) {
            priceDollar.setText("0");
            priceCent.setText("00");
            e.printStackTrace();
        }
        // The separator between the two parts comes from Product.CURRENCY_FORMAT's symbols rather
        // than a fixed dot, whatever character the price string used.
        priceDot.setText(String.valueOf(Product.CURRENCY_FORMAT.getDecimalFormatSymbols().getDecimalSeparator()));

        // Wait time indicator
        CHeatmarker heatmarker = searchProduct.getHeatmarker(CApplication.state().selectedBuilding());
        Bitmap bitmap;
        if (heatmarker != null && (bitmap = BitmapFactory.createWaitTimeIndicator(heatmarker)) != null) {
            indicator.setImageBitmap(bitmap);
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Replaces any earlier INSTANCE with a new listener bound to this map.
     */
    public static MainDeepZoomListener init(GoogleMap googleMap, MainDeepZoomCallback callback, OnMarkerDragListener listener, ClusterManager clusterManager) {
        INSTANCE = new MainDeepZoomListener(googleMap, callback, listener, clusterManager);
        return INSTANCE;
    }

    public static MainDeepZoomListener get() {
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    /**
     * Registers itself for persistent marker swaps first, so onMarkerChanged can keep userMarker,
     * userActualMarker and productMarker current. It then installs the info-window adapter and
     * click handler, the camera-move listener and the tile overlay.
     */
    private MainDeepZoomListener(final GoogleMap googleMap, MainDeepZoomCallback callback, OnMarkerDragListener listener, ClusterManager clusterManager) {
        super(googleMap, listener, clusterManager);
        this.callback = callback;
        addPersistentMarkerChangesListener(this);

        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(final Marker marker) {
                // Only the product pin gets custom contents; for every other marker both methods
                // return null, so the map's default info window is used.
                if (marker.equals(productMarker)) {
                    return searchProduct != null ? createProductInfo(marker) : null;
                }
                return null;
            }
        });

        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(final Marker marker) {
                // Clicking the product window posts ShowProductEvent with the selected building's
                // position, or the pin's position when no building is selected.
                CApplication.BUS.post(new ShowProductEvent(searchProduct, CApplication.state().selectedBuilding() == null ?
                        marker.getPosition() : CApplication.state().selectedBuilding().getPosition()));
            }
        });

        //listen for camera moves to detect the user panning while routing
        googleMap.setOnCameraMoveStartedListener(this);

        // Screens denser than DisplayMetrics.DENSITY_HIGH get 512-pixel tiles and the rest 256.
        // For example, a 320 dpi screen uses 512.
        int size = CApplication.instance().getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_HIGH ? 512 : 256;
        tileProvider = new MelvolorTileProvider(size);
        tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
        // Z-index 2 places the tiles above map layers that have a lower z-index.
        tileOverlay.setZIndex(2.0f);
        tileOverlay.clearTileCache();
    }

    /**
     * Animates a Marker's position through a reflective "position" Property. It creates one
     * ObjectAnimator per target, each with the configured animate time, and plays them all
     * together. The set is started here and returned so the caller can track and cancel it.
     */
    private AnimatorSet animateMarker(Marker marker, LatLng[] toPositions, final AnimationUtils.LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");

        List<Animator> animators = new ArrayList<>();
        ObjectAnimator animator;
        for (LatLng toPosition : toPositions) {
            animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, toPosition);
            animator.setDuration(AlgorithmSettingsManager.get().position().getAnimateTime());
            animators.add(animator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * GroundOverlay counterpart of animateMarker, but the animators run one after another.
     * AnimatorSet.setDuration applies the animate time to each child, so three targets take three
     * times that value in total.
     */
    private static AnimatorSet animateGroundOverlay(GroundOverlay marker, LatLng[] toPositions, final AnimationUtils.LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };
        Property<GroundOverlay, LatLng> property = Property.of(GroundOverlay.class, LatLng.class, "position");

        List<Animator> animators = new ArrayList<>();
        ObjectAnimator animator;
        for (LatLng toPosition : toPositions) {
            animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, toPosition);
            animators.add(animator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(AlgorithmSettingsManager.get().position().getAnimateTime());
        animatorSet.playSequentially(animators);
        animatorSet.start();
        return animatorSet;
    }

    /**
     * Moves the marker through the path points in order, giving each segment the animate time
     * divided by the number of points so the whole path takes about one animate time. For example,
     * with 4 points and an animate time of 1000 each segment gets 250.
     */
    private AnimatorSet animateMarkerAlongLine(final Marker marker, LatLng[] toPositions, final AnimationUtils.LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };

        Property<Marker, LatLng> property = Property.of(Marker.class, LatLng.class, "position");

        List<Animator> animators = new ArrayList<>();
        ObjectAnimator animator;
        for (LatLng toPosition : toPositions) {
            animator = ObjectAnimator.ofObject(marker, property, typeEvaluator, toPosition);
            animator.setDuration(AlgorithmSettingsManager.get().position().getAnimateTime() / toPositions.length);
            animators.add(animator);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animators);

        // When the walk finishes, the camera is recentered on userMarker, not on the animated
        // marker, so calls for userActualMarker also follow the main user marker.
        animatorSet.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener can fire after destroyInstance, so the static instance is checked
                // before use.
                if (MainDeepZoomListener.get() != null) {
                    if (MainDeepZoomListener.get().needToRecenterMap(marker.getPosition())) {
                        animateCameraOnLine(userMarker.getPosition());
                    }
                }
            }
        });

        animatorSet.start();
        return animatorSet;
    }

    /**
     * Animates the ground overlay with a single ObjectAnimator that uses all positions as evenly
     * spaced keyframes over the animate-on-line time. With two or more positions it jumps to the
     * first one and travels to the last; with one position it moves from the current position.
     */
    private AnimatorSet animateMarkerAlongLine(final GroundOverlay marker, LatLng[] toPositions, final AnimationUtils.LatLngInterpolator latLngInterpolator) {
        TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
            @Override
            public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
                return latLngInterpolator.interpolate(fraction, startValue, endValue);
            }
        };

        Property<GroundOverlay, LatLng> property = Property.of(GroundOverlay.class, LatLng.class, "position");

        ObjectAnimator animator = ObjectAnimator.ofObject(
                marker,
                property,
                typeEvaluator,
                toPositions
        );

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(AlgorithmSettingsManager.get().position().getAnimateTimeOnLine());

        animatorSet.playTogether(animator);

        animatorSet.addListener(new AnimationUtils.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (get() != null) {
                    // Unlike the Marker overload, this recenters on the overlay's own final
                    // position.
                    if (get().needToRecenterMap(marker.getPosition())) {
                        animateCameraOnLine(marker.getPosition());
                    }
                }
            }
        });

        animatorSet.start();
        return animatorSet;
    }

    /**
     * Follows the user at fixed routing zoom and tilt, keeping the current bearing so a map the
     * user rotated is not turned back.
     */
    private void animateCameraOnLine(LatLng userMarkerPosition) {
        CameraPosition currentPosition = CameraPosition.builder()
                .zoom(MainDeepZoomListener.MAP_ZOOM_WHEN_ROUTING)
                .tilt(MainDeepZoomListener.MAP_TILT_WHEN_ROUTING)
                .target(userMarkerPosition)
                .bearing(googleMap.getCameraPosition().bearing)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
    }

    @Override
    public void onCameraMoveStarted(int reason) {
        // Gestures count as panning only while a path is drawn. A move started for any other
        // reason, or with no path drawn, resets the flag so recentering resumes.
        if (reason == REASON_GESTURE && PositioningModule.get().isPathDrawn()) {
            userIsPanningWhileRouting = true;
        } else {
            userIsPanningWhileRouting = false;
        }
    }

    /**
     * Cancels the running position animations so they stop moving markers during the switch. It
     * clears the tile cache so tiles are fetched again, and shows the ground overlay in place of
     * userMarker before the base class handles the rest.
     */
    protected void onEnterDeepZoom() {
        if (userMarkerAnimator != null) {
            userMarkerAnimator.cancel();
        }

        if (userActualMarkerAnimator != null) {
            userActualMarkerAnimator.cancel();
        }

        if (userOverlayAnimator != null) {
            userOverlayAnimator.cancel();
        }

        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
        }


        if (userMarkerOverlay != null) userMarkerOverlay.setVisible(true);
        if (userMarker != null) userMarker.setVisible(false);

        super.onEnterDeepZoom();
    }

    /**
     * Mirror of onEnterDeepZoom: it stops the animations and clears cached tiles, then puts
     * userMarker back on screen and hides the overlay.
     */
    public void onLeaveDeepZoom() {
        if (userMarkerAnimator != null) {
            userMarkerAnimator.cancel();
        }

        if (userActualMarkerAnimator != null) {
            userActualMarkerAnimator.cancel();
        }

        if (userOverlayAnimator != null) {
            userOverlayAnimator.cancel();
        }

        if (tileOverlay != null) {
            tileOverlay.clearTileCache();
        }


        if (userMarkerOverlay != null) userMarkerOverlay.setVisible(false);
        if (userMarker != null) userMarker.setVisible(true);

        super.onLeaveDeepZoom();
    }

    @Override
    protected void onZoomChangedImpl(float zoom) {
        if (CApplication.state().selectedBuilding() != null && zoom <= DESELECT_ZOOM) {
            callback.deselectBuilding();
        }
    }

    @Override
    public boolean canGoToDeepZoom() {
        // Deep zoom needs a selected building that is not a Google building.
        return CApplication.state().selectedBuilding() != null && !CApplication.state().selectedBuilding().isGoogleBuilding();
    }

    @Override
    public boolean isBuildingSelected() {
        return CApplication.state().selectedBuilding() != null;
    }

    /**
     * Moves the camera to a point of interest and then chooses an action based on the selected
     * floor.
     */
    @Subscribe
    public void onShowPoiEvent(final ShowPoiEvent event) {
        float zoom = event.getZoom();
        // With a product and a camera zoom below 17 the target zoom becomes 17; otherwise an event
        // zoom of 0 means the current camera zoom.
        if (event.getProduct() != null && googleMap.getCameraPosition().zoom < 17f) {
            zoom = 17f;
        } else if (Float.compare(zoom, 0f) == 0) {
            zoom = googleMap.getCameraPosition().zoom;
        }
        // The camera is capped at zoom 21, and the excess, at most 4, goes to additionalZoom. For
        // example, 23 gives additionalZoom 2 and 27 gives additionalZoom 4, both with camera zoom
        // 21.
        if (zoom > 21f) {
            this.additionalZoom = zoom - 21f;
            if (this.additionalZoom > 4f) {
                this.additionalZoom = 4f;
            }
            zoom = 21f;
        } else {
            this.additionalZoom = 0f;
        }

        // Only a point in the selected building is handled here and then the method returns. A
        // point on another floor of that building switches floors, and any other case falls
        // through to GoToBuildingEvent.
        CFloor current = getSelectedFloor();
        if (current != null) {
            if (event.getBuildingId() == current.getBuildingId()) {
                if (event.getFloorId() == current.getServerId()) {
                    // Stops any camera animation in progress so the new target is not overridden
                    // by it.
                    googleMap.stopAnimation();
                    LatLng position = event.getPosition();
                    if (position == null && CApplication.state().selectedBuilding() != null) {      //no position given: use the building's position
                        event.setPosition(CApplication.state().selectedBuilding().getPosition());
                        position = event.getPosition();                                         //set local position variable to avoid NullPointerException
                    }
                    // In mode 1 the event position is replaced by its scaled form for the camera.
                    // The local position stays unscaled for the path request and the product
                    // below.
                    if (mode == 1) {
                        event.setPosition(MapUtils.getPositionAfterScale(current.getPosition(), event.getPosition(), SCALE_FACTOR));
                    }
                    // A zoom of 0 can still reach here when a product comes with camera zoom
                    // already at 17 or more and event zoom 0; then only the target changes.
                    if (zoom > 0) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(event.getPosition(), zoom), 1500, null);
                    } else {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(event.getPosition()), 1500, null);
                    }
                    // The path request goes from the positioning module's position and floor to
                    // the unscaled point on the current floor.
                    if (event.shouldDrawPath()) {
                        CApplication.BUS.post(new DrawPathEvent(
                                PositioningModule.get().getPosition(),
                                position,
                                PositioningModule.get().getPositionFloor(),
                                current
                        ));
                    }
                    if (event.getProduct() != null) {
                        showProduct(event.getProduct(), position, false);
                        // A highlighted region takes precedence over a highlighted label; a label
                        // is outlined through the region it belongs to.
                        if (event.getHighlightRegion() > 0) {
                            CRegion region = current.getRegion(event.getHighlightRegion());
                            if (region != null) {
                                addRegion(region);
                            }
                        } else if (event.getHighlightLabel() > 0) {
                            CLabel label = current.getLabel(event.getHighlightLabel());
                            if (label != null && label.getRegion() != null) {
                                addRegion(label.getRegion());
                            }
                        }
                        // Clears the product on the event so it is not shown again if the same
                        // event is handled later.
                        event.setProduct(null);
                    } else if (event.isShareLocation()) {
                        showSharedLocation(event);
                    }
                } else {
                    // another floor
                    if (event.getFloorItem() != null) {
                        // Looks up the target floor by id in the local database on the calling
                        // thread, then asks for a floor switch that carries the original event
                        // along.
                        CFloor floor = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext()).floorDao().get(event.getFloorId());
                        CApplication.BUS.post(new SwitchFloorBySearchEvent(floor, event, true));
                    }
                }
                return;
            }
        } else {
            // With no floor selected, a retail product that has no building id is shown as a
            // persistent pin at the event's position.
            if (event.getBuildingId() <= 0 && event.getProduct() != null && event.getProduct().isRetailigence()) {
                showProduct(event.getProduct(), event.getPosition(), true);
                event.setProduct(null);
            }
        }
        // Also reached for a different building, or for a building point when no floor is
        // selected.
        if (event.getBuildingId() > 0) {
            CApplication.BUS.post(new GoToBuildingEvent(event));
        }
    }

    /**
     * Only POI mode NONE produces a shared-location pin. The icon comes from MarkerImageGenerator,
     * and the map's default icon is used when it yields no bitmap.
     */
    private void showSharedLocation(final ShowPoiEvent event) {
        if (event.getMode() == ShowPoiEvent.ShowPOIMode.NONE) {
            new MarkerImageGenerator(CApplication.instance(), null, null) {
                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    MarkerOptions options = new MarkerOptions();
                    if (bitmap != null) {
                        options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    }
                    options.position(event.getPosition());
                    // Anchored at the bottom center, so the tip of the pin rests on the shared
                    // point.
                    options.anchor(0.5f, 1f);
                    options.draggable(false);
                    sharedLocationMarkers.add(addCustomMarker(options));
                }
            }.execute();
        }
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
    }

    @Subscribe
    public void onTimeMachineEvent(TimeMachineEvent event) {
        // Reruns marker visibility with the new timestamp and the last filter at the current fake
        // zoom.
        timeMachineTimestamp = event.getTimestamp();
        reRunMarkerVisibilityTask(timeMachineTimestamp, poiFilter, getFakeZoom());
    }

    @Subscribe
    public void onFilterEvent(FilterEvent event) {
        // Stores the new filter and reruns marker visibility, keeping the last time-machine
        // timestamp.
        poiFilter = event.getPoiFilter();
        reRunMarkerVisibilityTask(timeMachineTimestamp, poiFilter, getFakeZoom());
    }

    @Subscribe
    public void onFloorLockedEvent(FloorLockedEvent event) {
        // Only a lock change on the currently selected floor matters; its markers become draggable
        // exactly when the floor is unlocked.
        if (CApplication.state().selectedBuilding() != null) {
            if (event.getFloor().equals(CApplication.state().selectedFloor())) {
                for (Marker m : getMarkers()) {
                    m.setDraggable(!event.getFloor().isLocked());
                }
            }
        }
    }

    /**
     * Besides the base-class cleanup, removes every shared-location pin from the map, using the
     * iterator so the list can shrink while it is walked.
     */
    @Override
    public void clear(boolean clearRelated) {
        super.clear(clearRelated);
        for (Iterator<Marker> iterator = sharedLocationMarkers.iterator(); iterator.hasNext(); ) {
            Marker m = iterator.next();
            m.remove();
            iterator.remove();
        }
    }

    @Override
    public void needToShowActualMarker(boolean needToShowActualMarker) {
        this.needToShowActualMarker = needToShowActualMarker;
    }

    @Override
    public GroundOverlay setMainGroundOverlay(GroundOverlayOptions options, CFloor floor, ShowPoiEvent poiEvent) {
        // Each floor image gets its own tile overlay at z-index 2, fed by the same tileProvider,
        // so tiles draw above the new floor image.
        GroundOverlay groundOverlay = super.setMainGroundOverlay(options, floor, poiEvent);
        tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider).zIndex(2f));
        return groundOverlay;
    }



    /**
     * Supplies the map's tiles for the selected floor by downloading each one synchronously
     * through ImageLoader. Google Maps calls getTile off the main thread, which is what allows the
     * blocking load. The tile is re-encoded as PNG and reported as size by size pixels.
     */
    private class MelvolorTileProvider implements TileProvider {
        private Paint paint;
        private Paint rectanglePaint;
        private int size;

        MelvolorTileProvider(int size) {
            this.size = size;
            paint = new Paint();
            paint.setColor(Color.RED);
            paint.setShadowLayer(4.0f, 1.0f, 1.0f, Color.BLACK);

            rectanglePaint = new Paint();
            rectanglePaint.setColor(Color.RED);
            rectanglePaint.setStyle(Paint.Style.STROKE);
        }

        /**
         * Changes the size reported for tiles made after the call and returns this provider for
         * chaining.
         */
        public MelvolorTileProvider setSize(int size) {
            this.size = size;
            return this;
        }

        private static final int TILES_MIN_SUPPORTED_ZOOM = 15;

        @Override
        public Tile getTile(int x, int y, int zoom) {
            // With no building or floor selected the provider returns null; a failed download
            // returns NO_TILE instead.
            if (CApplication.state().selectedBuilding() == null) return null;
            if (getSelectedFloor() == null) return null;

            String url = NetworkModule.get().getTileUrl(getSelectedFloor().getServerId(), x, y, zoom);

            // Blocks until the image is downloaded or fails; a failure gives null.
            Bitmap orig = ImageLoader.getInstance().loadImageSync(url);
            if (orig == null) {
                return NO_TILE;
            }

            // Makes a mutable ARGB_8888 copy and frees the original only when copy returned a
            // different bitmap.
            Bitmap tile = orig.copy(Bitmap.Config.ARGB_8888, true);
            if (tile != orig) {
                orig.recycle();
            }

            if (CApplication.config().printLogs()) {
                Canvas canvas = new Canvas(tile);
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // For PNG the quality argument 100 has no effect because PNG is lossless. The byte
            // array is taken before the finally block recycles the bitmap.
            tile.compress(Bitmap.CompressFormat.PNG, 100, stream);
            try {
                return new Tile(size, size, stream.toByteArray());
            } finally {
                tile.recycle();
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Treats a click on a shared-location pin as dismissal: the pin is removed and true is
     * returned; any other marker is left alone and false is returned.
     */
    public boolean checkLocationMarker(Marker marker) {
        if (sharedLocationMarkers.contains(marker)) {
            removeCustomMarker(marker);
            sharedLocationMarkers.remove(marker);
            return true;
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only PositioningModule notifications are handled, and their data is read as the update
        // type: 0 for position and 1 for rotation.
        if (observable instanceof PositioningModule) {
            PositioningModule positioningModule = (PositioningModule) observable;
            checkAndUpdatePosition(positioningModule, (Integer) data);
        }
    }

    /**
     * Prefers the inertial position while inertial tracking runs and otherwise uses the module's
     * position; with neither, the update is dropped. Marker work then runs on the UI thread,
     * because Google Maps objects must be changed there.
     */
    private void checkAndUpdatePosition(final PositioningModule positioningModule, final int updateType) {
        LatLng position;
        if (positioningModule.getInertial().isRunning()) {
            position = positioningModule.getInertial().getPosition();
        } else {
            position = positioningModule.getPosition();
        }
        if (position == null) return;
        final LatLng finalPosition = position;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Entering positioning mode 1 from any other mode rebuilds all three user markers
                // at the module's position and rotation.
                if (PositioningModule.get().getMode() == 1 && markerMode != PositioningModule.get().getMode()) {
                    createUserMarker(positioningModule.getPosition(), positioningModule.getRotation()); //on Algo change create user marker for this Algo
                }
                markerMode = PositioningModule.get().getMode();

                if (updateType == 0) {
                    if (userMarker == null) {
                        // createUserMarker does nothing for a null position, so userMarker can
                        // still be null after this call.
                        createUserMarker(positioningModule.getPosition(), 0);
                    }
                    LatLng userMarkerPosition = userMarker.getPosition();
                    CFloor current = getSelectedFloor(); // can be null;
                    // In map mode 1 the marker sits at scaled coordinates, so it is scaled back
                    // with REVERSE_SCALE_FACTOR before asking the positioning module for a
                    // direction path.
                    if (mode == 1 && current != null) {
                        userMarkerPosition = MapUtils.getPositionAfterScale(current.getPosition(), userMarkerPosition, REVERSE_SCALE_FACTOR);
                    }

                    List<LatLng> path = positioningModule.getDirectionPath(userMarkerPosition);
                    if (userMarker != null && !userMarker.isVisible()) userMarker.setVisible(true);
                    // The actual-position marker is hidden when it is switched off, when the
                    // setting to display it is off, or when no path is drawn.
                    if (userActualMarker != null && (!needToShowActualMarker || !AlgorithmSettingsManager.get().global().isDisplayActualPositionEnabled() || !positioningModule.isPathDrawn())) {
                        userActualMarker.setVisible(false);
                    }

                    float rotation;                                                              //keep the camera bearing while a path is drawn, otherwise use the device rotation
                    if (positioningModule.isPathDrawn()) {
                        rotation = googleMap.getCameraPosition().bearing;
                    } else {
                        rotation = positioningModule.getRotation();
                    }

                    // Walks the marker along the returned path, or straight to the new position
                    // when there is none; both lists are scaled again inside updateUserLocation.
                    if (path != null) {
                        updateUserLocation(path.toArray(new LatLng[path.size()]), rotation, true, positioningModule.isPathDrawn());
                    } else {
                        updateUserLocation(new LatLng[]{finalPosition}, rotation, true, positioningModule.isPathDrawn());
                    }
                } else if (updateType == 1) {
                    // Type 1 only turns the marker and leaves its position as it is.
                    updateUserRotationNew(positioningModule.getRotation());
                }
            }
        });
    }

    /**
     * Turns only userMarker and ignores new headings while an earlier turn is still running. A
     * turn across north is done in two 500 ms steps. For example, from 350 to 20 it first goes to
     * 359 and then from 1 to 20, instead of sweeping back 330 degrees. Other turns run linearly
     * over 1000 ms.
     */
    private void updateUserRotationNew(final float rotation) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userMarker != null && !userRotationAnimatorFirst.isRunning() && !userRotationAnimatorSecond.isRunning()) {
                    if (rotation < 90 && userMarker.getRotation() > 270) {
                        userRotationAnimatorFirst = ObjectAnimator.ofFloat(userMarker,"rotation",new float[]{359.f});
                        userRotationAnimatorSecond = ObjectAnimator.ofFloat(userMarker,"rotation",new float[]{1.f, rotation});
                        userRotationAnimatorFirst.setDuration(500);
                        userRotationAnimatorSecond.setDuration(500);
                        userRotationAnimatorFirst.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                userRotationAnimatorSecond.start();
                            }
                        });
                        userRotationAnimatorFirst.start();
                    } else if (rotation > 270 && userMarker.getRotation() < 90) {
                        userRotationAnimatorFirst = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{1.f});
                        userRotationAnimatorSecond = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{359.f, rotation});
                        userRotationAnimatorFirst.setDuration(500);
                        userRotationAnimatorSecond.setDuration(500);
                        userRotationAnimatorFirst.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                userRotationAnimatorSecond.start();
                            }
                        });
                        userRotationAnimatorFirst.start();
                    } else {
                        userRotationAnimatorFirst = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{rotation});
                        userRotationAnimatorFirst.setInterpolator(new LinearInterpolator());
                        userRotationAnimatorFirst.setDuration(1000);
                        userRotationAnimatorFirst.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        userRotationAnimatorFirst.start();
                    }
                }
            }
        });
    }

    /**
     * Applies the same north-crossing turn to userMarker, userActualMarker and the overlay's
     * bearing, with 250 ms halves and 500 ms for plain turns. There is no check for a turn already
     * in progress, so a new call starts fresh animators on top of any running ones.
     */
    private void updateUserRotation(final float rotation) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userMarker != null) {
                    if (rotation < 90 && userMarker.getRotation() > 270) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarker,"rotation",new float[]{359.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userMarker,"rotation",new float[]{1.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else if (rotation > 270 && userMarker.getRotation() < 90) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{1.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{359.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarker, "rotation", new float[]{rotation});
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(500);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        animator.start();
                    }
                }
                if (userActualMarker != null) {
                    if (rotation < 90 && userActualMarker.getRotation() > 270) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userActualMarker,"rotation",new float[]{359.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userActualMarker,"rotation",new float[]{1.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else if (rotation > 270 && userActualMarker.getRotation() < 90) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userActualMarker, "rotation", new float[]{1.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userActualMarker, "rotation", new float[]{359.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userActualMarker, "rotation", new float[]{rotation});
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(500);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        animator.start();
                    }
                }
                if (userMarkerOverlay != null) {
                    // The ground overlay is turned through its bearing property rather than a
                    // marker rotation.
                    if (rotation < 90 && userMarkerOverlay.getBearing() > 270) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarkerOverlay,"bearing",new float[]{359.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userMarkerOverlay,"bearing",new float[]{1.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else if (rotation > 270 && userMarkerOverlay.getBearing() < 90) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarkerOverlay, "bearing", new float[]{1.f});
                        final ObjectAnimator animatorSecond = ObjectAnimator.ofFloat(userMarkerOverlay, "bearing", new float[]{359.f, rotation});
                        animator.setDuration(250);
                        animatorSecond.setDuration(250);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                animatorSecond.start();
                            }
                        });
                        animator.start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(userMarkerOverlay, "bearing", new float[]{rotation});
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setDuration(500);
                        animator.addListener(new AnimationUtils.SimpleAnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                            }
                        });
                        animator.start();
                    }
                }
            }
        });
    }

    /**
     * Scales the targets into map coordinates when asked and map mode is 1, then starts new
     * position animations only if the previous set is not running. An empty or null target list
     * does nothing.
     */
    private void updateUserLocation(LatLng[] toPositions, float rotation, boolean needToReverseScaleFloorMapToUserLocation, boolean isPathDrawn) {
        if (toPositions == null || toPositions.length == 0) return;

        CFloor current = getSelectedFloor();
        if (needToReverseScaleFloorMapToUserLocation) {
            if (mode == 1 && current != null) {
                LatLng[] mapLatLngToPixelMap = new LatLng[toPositions.length];
                for (int i = 0; i < toPositions.length; i++) {
                    mapLatLngToPixelMap[i] = MapUtils.getPositionAfterScale(current.getPosition(), toPositions[i], SCALE_FACTOR);
                }
                toPositions = mapLatLngToPixelMap;
            }
        }

        // The user marker is created at the first target only outside map mode 0.
        if (userMarker == null && mode != 0) {
            createUserMarker(toPositions[0], rotation);
        }

        //restart animation if one position is completed and there is a new update
        if (((AnimatorSet) userMarkerAnimator).getCurrentPlayTime() >= AlgorithmSettingsManager.get().position().getAnimateTime() || ((AnimatorSet) userMarkerAnimator).getCurrentPlayTime() >= AlgorithmSettingsManager.get().position().getAnimateTimeOnLine())
            userMarkerAnimator.cancel();

        // A set that has already played for at least either configured duration is cancelled just
        // above, so a new update can restart it instead of waiting for the end callbacks.
        if (!userMarkerAnimator.isRunning()) {
            if (!isPathDrawn) {
                userMarkerAnimator = animateMarker(userMarker, toPositions, new AnimationUtils.LatLngInterpolator.LinearFixed());
                userOverlayAnimator = animateGroundOverlay(userMarkerOverlay, toPositions, new AnimationUtils.LatLngInterpolator.LinearFixed());
            } else {
                // Announces the marker's position before the walk starts, then walks the marker
                // and the overlay along the path.
                CApplication.BUS.post(new PathFrameChangedEvent(userMarker.getPosition()));
                userMarkerAnimator = animateMarkerAlongLine(userMarker, toPositions, new AnimationUtils.LatLngInterpolator.LinearFixed());
                userOverlayAnimator = animateMarkerAlongLine(userMarkerOverlay, toPositions, new AnimationUtils.LatLngInterpolator.LinearFixed());
            }

            //we update actual position only if the parameter in the settings is true
            if (needToShowActualMarker && (AlgorithmSettingsManager.get().global().isDisplayActualPositionEnabled() || AlgorithmSettingsManager.get().global().isAllowRedrawPathEnabled())) {
                updateActualUserMarker(toPositions, rotation, isPathDrawn);
            }
        }
    }

    /**
     * Returns true only when the map exists, the user is not panning during routing, and the
     * marker's screen point lies outside a square reaching 200dp each way from the camera center.
     * For example, with 200dp equal to 400px and the center at (540, 960), the box spans x 140–940
     * and y 560–1360, so a marker at (1000, 900) triggers a recenter.
     */
    private boolean needToRecenterMap(LatLng userMarkerPosition) {
        if (googleMap == null) {
            return false;
        }

        if (userIsPanningWhileRouting) {
            return false;
        }

        Projection proj = googleMap.getProjection();
        int MARGIN_DP = 200;
        Point cameraCenter = proj.toScreenLocation(googleMap.getCameraPosition().target);
        Point topLeft = new Point((int) (cameraCenter.x - ImageUtils.convertDpToPixel(MARGIN_DP)), (int) (cameraCenter.y - ImageUtils.convertDpToPixel(MARGIN_DP)));
        Point bottomRight = new Point((int) (cameraCenter.x + ImageUtils.convertDpToPixel(MARGIN_DP)), (int) (cameraCenter.y + ImageUtils.convertDpToPixel(MARGIN_DP)));
        Rect outerRect = new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        Point userMarkerPoint = proj.toScreenLocation(userMarkerPosition);

        if (!outerRect.contains(userMarkerPoint.x, userMarkerPoint.y)) {
            return true;        //recenter camera only if the user marker has left the rectangle around the camera center

        } else {
            return false;
        }
    }

    /**
     * If the actual marker is missing, all three user markers are rebuilt at the first target.
     * With a path drawn, it checks for deviation and moves the actual marker toward the algorithm
     * position.
     */
    private void updateActualUserMarker(LatLng[] toPositions, float rotation, boolean isPathDrawn) {
        if (userActualMarker == null) createUserMarker(toPositions[0], rotation);

        if (isPathDrawn && PositioningModule.get() != null) {
            // The deviation check needs an algorithm position and positioning mode 1, and it runs
            // only once more than REDRAW_PATH_TIMEOUT has passed since the last redraw.
            if (PositioningModule.get().getAlgorithmPosition() != null && PositioningModule.get().getMode() == 1 && System.currentTimeMillis() - START_REDRAW_PATH_TIME > REDRAW_PATH_TIMEOUT) {

                //calculate a distance from current algorithm position to the path to redraw it if user has deviated
                double minDist = Double.MAX_VALUE;
                // Finds the smallest distance from the algorithm position to any target point. For
                // example, a nearest point 23 m away meets the 20 m threshold, so the current time
                // is recorded and both redraw events are posted.
                for (int j = 0; j < toPositions.length; j++) {
                    double tempDist = SphericalUtil.computeDistanceBetween(toPositions[j], PositioningModule.get().getAlgorithmPosition());
                    if (tempDist < minDist) {
                        minDist = tempDist;
                    }
                }
                if (minDist != Double.MAX_VALUE && minDist >= INDOOR_DISTANCE_FOR_REDRAW_PATH) {
                    START_REDRAW_PATH_TIME = System.currentTimeMillis();
                    CApplication.BUS.post(new ReadyReDrawPathEvent(true));
                    CApplication.BUS.post(new ReDrawPathEvent(false).setMode(ReDrawPathEvent.ReDrawMode.INDOOR));
                }

                // Starts a new move only after the previous one ends, going from the marker's
                // current position, or the algorithm position if it has none, to the algorithm
                // position.
                if (userActualMarkerAnimator != null) {
                    if (!userActualMarkerAnimator.isRunning()) {
                        LatLng position = userActualMarker.getPosition() == null ? PositioningModule.get().getAlgorithmPosition() : userActualMarker.getPosition();
                        LatLng[] positions = new LatLng[2];
                        positions[0] = position;
                        positions[1] = PositioningModule.get().getAlgorithmPosition();
                        userActualMarkerAnimator = animateMarkerAlongLine(userActualMarker, positions, new AnimationUtils.LatLngInterpolator.LinearFixed());
                    }
                }

            } else if (PositioningModule.get().getGpsCoordinates() == null || PositioningModule.get().getMode() != 0) {
                userActualMarker.setVisible(false);
            }
        }
    }

    /**
     * Replaces all three user position objects at once, removing the old persistent ones first, so
     * every field refers to one matching set. A null position leaves the existing ones untouched.
     */
    public void createUserMarker(LatLng position, float rotation) {
        if (position == null) return;
        if (userMarker != null) removePersistentMarker(userMarker);
        if (userActualMarker != null) removePersistentMarker(userActualMarker);
        if (userMarkerOverlay != null) removePersistentGroundOverlay(userMarkerOverlay);

        int markerSize = CApplication.instance().getResources().getDimensionPixelSize(R.dimen.user_dot_size);
        Bitmap icon = android.graphics.BitmapFactory.decodeResource(CApplication.instance().getResources(), R.drawable.indoor_marker);
        int width = icon.getWidth();
        int height = icon.getHeight();
        // Scales the indoor_marker drawable to user_dot_size in both directions, so a non-square
        // source is stretched to a square.
        float scaleWidth = (float) markerSize / width;
        float scaleHeight = (float) markerSize / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(icon, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when the scale is 1, for example when the
        // drawable is already user_dot_size; in that case it must not be recycled.
        if (resizedBitmap != icon) {
            icon.recycle();
        }

        // userMarker is anchored at the bottom center and is flat, so it rotates with the map;
        // z-index 35 keeps it above lower map layers.
        userMarker = addPersistentMarker(new MarkerOptions()
                .position(position)
                .rotation(rotation)
                .anchor(0.5f, 1f)
                .draggable(false)
                .flat(true)
                .zIndex(35.0f)
                .icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap)), true);

        // Shares the icon but is anchored at its center, and stays hidden until
        // updateActualUserMarker or other code shows it.
        userActualMarker = addPersistentMarker(new MarkerOptions()
                .position(position)
                .rotation(rotation)
                .anchor(0.5f, 0.5f)
                .draggable(false)
                .flat(true)
                .zIndex(35.0f)
                .icon(BitmapDescriptorFactory.fromBitmap(resizedBitmap)), true);
        userActualMarker.setVisible(false);

        // The ground overlay is 1.5 by 1.5 metres on the map and uses the unscaled drawable. It
        // stays hidden until deep zoom is entered.
        userMarkerOverlay = addPersistentGroundOverlay(new GroundOverlayOptions()
                .anchor(0.5f, 0.5f)
                .position(position, 1.5f, 1.5f)
                .bearing(rotation)
                .zIndex(35.0f)
                .image(BitmapDescriptorFactory.fromResource(R.drawable.indoor_marker)));
        userMarkerOverlay.setVisible(false);
    }

    public boolean isUserPositionMarker(Marker marker) {
        // Compares marker ids, so a different Marker object for the same map marker still counts
        // as the user marker.
        return userMarker != null && marker.getId().equals(userMarker.getId());
    }

    @Override
    public void onMarkerChanged(Pair<Marker, Marker> oldNewMarkers) {
        // The base class swaps persistent markers for new ones, and any field still holding the
        // old object is moved to its replacement.
        if (productMarker != null && productMarker.equals(oldNewMarkers.first))
            productMarker = oldNewMarkers.second;
        if (userMarker != null && userMarker.equals(oldNewMarkers.first))
            userMarker = oldNewMarkers.second;
        if (userActualMarker != null && userActualMarker.equals(oldNewMarkers.first))
            userActualMarker = oldNewMarkers.second;
    }

    @Override
    public void onOverlayChanged(Pair<GroundOverlay, GroundOverlay> oldNewOverlays) {
        if (userMarkerOverlay != null && userMarkerOverlay.equals(oldNewOverlays.first)) {
            userMarkerOverlay = oldNewOverlays.second;
            // A replacement overlay is hidden immediately, whatever deep-zoom state is active;
            // onEnterDeepZoom is what shows it.
            if (userMarkerOverlay != null) userMarkerOverlay.setVisible(false);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mapClickCoordinates = latLng;
    }


    public LatLng getMapClickCoordinates() {
        // Logs the coordinates at error level on every call before returning them.
        Log.e("FixedCoords", "Lat: " + mapClickCoordinates.latitude + ", " + mapClickCoordinates.longitude);
        return mapClickCoordinates;
    }

    /**
     * Shows a product pin on the selected floor, replacing any previous one, and does nothing when
     * no floor is selected. searchProduct is set before showInfoWindow, because opening the window
     * calls getInfoContents, which reads it.
     */
    private void showProduct(ProductWrapper model, LatLng position, boolean makeItPersistent) {
        CFloor current = getSelectedFloor();
        if (current == null) {
            return;
        }
        cancelProductSearch();

        // In map mode 1 the pin goes to the scaled position, while ProductShownEvent still
        // receives the unscaled one.
        MarkerOptions options = new MarkerOptions()
                .draggable(false)
                .position(mode == 1 ? MapUtils.getPositionAfterScale(current.getPosition(), position, SCALE_FACTOR) : position)
                .anchor(0.5f, 1.3f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_item_star));

        searchProduct = model;

        // A persistent pin is kept through the base class's persistent-marker handling and swapped
        // through onMarkerChanged; a custom pin is added with addCustomMarker instead.
        if (makeItPersistent) {
            productMarker = addPersistentMarker(options);
        } else {
            productMarker = addCustomMarker(options);
        }

        productMarker.showInfoWindow();

        CApplication.BUS.post(new ProductShownEvent(model, position));
    }


    /**
     * @return last Intent to search product window if any
     */
    public Intent cancelProductSearch() {
        // The cancel event is posted even when no pin is shown.
        CApplication.BUS.post(ProductShownEvent.cancel());
        if (productMarker == null) {
            return null;
        }
        productMarker.hideInfoWindow();
        // The pin may have been added either way, so it is removed from both the custom and
        // persistent lists and then from the map.
        removeCustomMarker(productMarker);
        removePersistentMarker(productMarker);
        productMarker.remove();
        Intent lastSearchIntent = null;
        // When the product came with saved search extras, an Intent for SearchActivity carrying
        // them is returned so the caller can reopen the search; otherwise null is returned.
        if (searchProduct.getLastSearchData() != null) {
            lastSearchIntent = new Intent(CApplication.instance(), SearchActivity.class);
            lastSearchIntent.putExtras(searchProduct.getLastSearchData());
        }
        searchProduct = null;
        productMarker = null;
        return lastSearchIntent;
    }

    /**
     * Callback from the map listener to its host: deselectBuilding is called from
     * onZoomChangedImpl, and switchFloorBySearch has no caller in this class.
     */
    public interface MainDeepZoomCallback {
        void deselectBuilding();

        void switchFloorBySearch(SwitchFloorBySearchEvent event);
    }

    /**
     * URL-based tile source for the selected floor. It builds the same tile address as
     * MelvolorTileProvider but leaves downloading to UrlTileProvider.
     */
    private class MelvolorTileURLProvider extends UrlTileProvider {

        public MelvolorTileURLProvider(int width, int height) {
            super(width, height);
        }

        @Override
        public synchronized URL getTileUrl(int x, int y, int zoom) {
            // Returns null when no building or floor is selected. A malformed address becomes an
            // AssertionError instead of a checked exception.
            if (CApplication.state().selectedBuilding() == null) return null;
            if (getSelectedFloor() == null) return null;
            String url = NetworkModule.get().getTileUrl(getSelectedFloor().getServerId(), x, y, zoom);
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                throw new AssertionError(e);
            }
        }
    }
}
