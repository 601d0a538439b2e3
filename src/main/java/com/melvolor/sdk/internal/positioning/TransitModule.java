/*
 * Draws markers for a building's transit points (stairways, escalators, elevators, entrances and
 * cars) on the selected floor's map. Floor position data arrives through the Observer callback
 * from LoadPositionDataHelper, and Otto bus events for buildings, floors, tours and added items
 * trigger redraws. Each redraw cancels the previous database query and loads the transits that
 * start on the floor on an io thread. On the main thread it turns each waypoint row and column
 * into a LatLng and replaces every marker in the markers list through MainDeepZoomListener. The
 * isShowing flag blocks repeated draws, so events that need a fresh draw reset it first.
 */
package com.melvolor.sdk.internal.positioning;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.internal.events.AddItemEvent;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ToursLoadedEvent;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.ImageUtils;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class TransitModule implements Observer {
    private final String TAG = this.getClass().getSimpleName();
    private final List<Marker> markers = new ArrayList<>();
    private CBuilding building;
    /**
     * A list of PositionData searched linearly by floor id; while it is null or empty, showOnMap
     * draws nothing.
     */
    private ArrayList<PositionData> floorIdPositionDataMap;
    /**
     * Set as soon as a query starts, not when its markers appear; showOnMap returns early while it
     * is true, so callers that need a refresh reset it first, and clear resets it too.
     */
    private boolean isShowing = false;
    /**
     * Holds the Disposable of the latest transit query so that a newer redraw or clear can cancel
     * a result still in flight.
     */
    private volatile Disposable transitQuery;

    private void showOnMap(final CFloor floor) {
        if (floor == null || isShowing) return;
        if (floorIdPositionDataMap == null || floorIdPositionDataMap.size() == 0)
            return;

        Log.d("TransitModule", "Floor number: " + Integer.toString(floor.getFloorNumber()));
        MelvolorDatabase melvolorDatabase = MelvolorDatabase.getDatabase(CApplication.instance().getApplicationContext());
        // Cancels any earlier query so that its late result cannot replace the markers of this
        // newer floor.
        if (transitQuery != null) transitQuery.dispose();
        melvolorDatabase.transitDao()
                .getFromWithRx(floor.getServerId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<CTransit>>() {
                    // Keeps this subscription's own Disposable, because transitQuery may already
                    // point at a newer query when the result arrives.
                    private Disposable query;

                    @Override
                    public void onSubscribe(Disposable d) {
                        query = d;
                        transitQuery = d;
                    }

                    @Override
                    public void onSuccess(List<CTransit> transits) {
                        // A query disposed by a later redraw or by clear leaves the map untouched.
                        if (query.isDisposed()) return;
                        Map<CTransit, MarkerOptions> transitToMarkerOptions = new HashMap<>();
                        PositionData currentFloorPositionData;
                        for (CTransit transit : transits) {
                            // A row or column of -1 means the transit has no origin waypoint, so
                            // it gets no marker.
                            if (transit.getFromWaypointRow() != -1 && transit.getFromWaypointColumn() != -1) {
                                currentFloorPositionData = null;
                                // The matching entry does not depend on the transit; when several
                                // entries share the floor id, the last one wins.
                                for (PositionData positionData : floorIdPositionDataMap) {
                                    if (positionData.getFloorId().longValue() == floor.getServerId()) {
                                        currentFloorPositionData = positionData;
                                    }
                                }
                                if (currentFloorPositionData != null) {
                                    LatLng latLngPosition = currentFloorPositionData.getLeftTopWithRotation();
                                    // Converts the grid cell to a map point from the floor's
                                    // rotated top-left corner, the floor rotation and its waypoint
                                    // grid; a null result skips the transit.
                                    latLngPosition = WaypointUtils.getWaypointPoint(transit.getFromWaypointRow(), transit.getFromWaypointColumn(),
                                            latLngPosition, floor.getRotation(), currentFloorPositionData.getWaypointsHolder().getWaypoints(), 0.75f);
                                    if (latLngPosition != null) {
                                        // In deep zoom mode the overlay is scaled around the floor
                                        // position, so the point is scaled by the same
                                        // SCALE_FACTOR to stay aligned with it.
                                        if (CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEEP) {
                                            latLngPosition = MapUtils.getPositionAfterScale(floor.getPosition(), latLngPosition, DeepZoomListener.SCALE_FACTOR);
                                        }
                                        // Unknown transit types store null options here, and these
                                        // are skipped when markers are added.
                                        transitToMarkerOptions.put(transit, createMarkerOptionsByTransitType(transit.getType(), latLngPosition));
                                    }
                                }
                            }
                        }

                        // Old markers are removed only once the new set is computed, and both
                        // steps run on the main thread.
                        MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
                        for (Marker m : markers) {
                            if (deepZoomListener != null && m != null) {
                                deepZoomListener.removeMarker(m);
                            }
                        }
                        markers.clear();
                        // Add markers
                        for (CTransit transit : transitToMarkerOptions.keySet()) {
                            if (deepZoomListener != null) {
                                MarkerOptions options = transitToMarkerOptions.get(transit);
                                if (options != null) {
                                    Marker marker = deepZoomListener.addTransit(options, transit);
                                    // Kept so that the next redraw or clear can remove this
                                    // marker.
                                    markers.add(marker);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; isShowing stays true, so nothing is redrawn
                        // until an event resets the flag.
                        Log.e("RXJavaThrowable", android.util.Log.getStackTraceString(e));
                    }
                });
        isShowing = true;
    }

    /**
     * Cancels any pending query and resets the flag right away, but posts marker removal to the UI
     * thread, where the markers are also added.
     */
    private void clear() {
        if (transitQuery != null) transitQuery.dispose();
        isShowing = false;
        ThreadUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
                        for (Marker m : markers) {
                            if (deepZoomListener != null && m != null) {
                                deepZoomListener.removeMarker(m);
                            }
                        }
                        markers.clear();
                    }
                }
        );
    }

    @Override
    public void update(Observable o, final Object arg) {
        // Notifications from any other Observable are ignored.
        if (o instanceof LoadPositionDataHelper) {
            LoadPositionDataHelper positionDataHelper = (LoadPositionDataHelper) o;
            this.floorIdPositionDataMap = positionDataHelper.getFloorIdPositionDataMapCurrentBuilding();
            // isShowing is not reset here, so new position data draws only if nothing is already
            // shown.
            if (this.building != null)
                showOnMap(CApplication.state().selectedFloor());
        }
    }

    /**
     * Returns null for any type outside 0 to 4; otherwise builds a centred, non-draggable marker
     * at the given point with a cached round icon.
     */
    private MarkerOptions createMarkerOptionsByTransitType(int transitType, LatLng latLngPosition) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.draggable(false);

        int resId;
        if (transitType == 0) {      // stairway
            resId = R.drawable.ic_transit_stairway_grey_18dp;
        } else if (transitType == 1) {   // escalator
            resId = R.drawable.ic_transit_escalator_grey_18dp;
        } else if (transitType == 2) { // elevator
            resId = R.drawable.ic_transit_elevator_grey_18dp;
        } else if (transitType == 3) { // entrance
            resId = R.drawable.ic_transit_entrance_grey_18dp;
        } else if (transitType == 4) { // car
            resId = R.drawable.ic_car_side_grey_24dp;
        } else {
            return null;
        }

        // The cache key depends only on the type, so type 2 reads and writes "transit_drawable_2"
        // in the shared ImageLoader memory cache, and each icon is built once until it is evicted.
        final int CACHE_KEY = transitType;
        final String CACHE_KEY_PREFIX = "transit_drawable_";
        Bitmap bmp = ImageLoader.getInstance().getMemoryCache().get(CACHE_KEY_PREFIX + CACHE_KEY);
        if (bmp == null) {

            Drawable drawable = CApplication.instance().getResources().getDrawable(resId);
            int sizeInPixel = (int) ImageUtils.convertDpToPixel(16.0f);
            int markerBitmapSize = (int) ImageUtils.convertDpToPixel(24.0f);

            int circleSize = (int) ImageUtils.convertDpToPixel(20.0f);
            // If the conversion gives 2 px per dp, then the icon is 32, the bitmap 48 and the
            // circle 40; minusRadius = (48 - 32) >> 1 = 8, which puts the icon at 8..40, and
            // plusRadius = 24 - 20 = 4, which puts the outline oval at 4..44.
            int minusRadius = (markerBitmapSize - sizeInPixel) >> 1;
            int plusRadius = (markerBitmapSize >> 1) - (circleSize >> 1);
            drawable.setBounds(minusRadius, minusRadius, markerBitmapSize - minusRadius, markerBitmapSize - minusRadius);
            bmp = Bitmap.createBitmap(markerBitmapSize, markerBitmapSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            Paint backgroundPaint = new Paint();
            Paint strokePaint = new Paint();
            backgroundPaint.setAntiAlias(true);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.WHITE);

            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(Color.GRAY);
            strokePaint.setStrokeWidth(3);

            // White filled circle with a grey outline behind the icon
            canvas.drawCircle(canvas.getWidth() >> 1, canvas.getHeight() >> 1, circleSize >> 1, backgroundPaint);
            // The grey outline uses the same inset as the filled circle, so it traces that
            // circle's edge.
            canvas.drawOval(new RectF(plusRadius, plusRadius, canvas.getWidth() - plusRadius, canvas.getHeight() - plusRadius), strokePaint);

            drawable.draw(canvas);
            ImageLoader.getInstance().getMemoryCache().put(CACHE_KEY_PREFIX + CACHE_KEY, bmp);
        }

        // With the 0.5 anchor the circle's centre sits on the waypoint; zIndex 8 sets the marker's
        // stacking order among map markers.
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bmp));
        markerOptions.position(latLngPosition);
        markerOptions.zIndex(8f);
        return markerOptions;
    }

    @Subscribe
    public void onToursLoadedEvent(ToursLoadedEvent event) {
        // Redraws only while a building is selected, and only if isShowing was reset beforehand.
        if (this.building != null) {
            showOnMap(CApplication.state().selectedFloor());
        }
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        // Selecting a building only records it; markers appear on a later floor, tour or data
        // event.
        if (event.isSelected()) {
            this.building = event.getBuilding();
        } else {
            // A deselect clears markers only when it names the current building; the event's
            // building must not be null.
            if (event.getBuilding().equals(this.building)) {
                this.building = null;
                clear();
            }
        }
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
        // Uses the floor from the app state, while onFloorSelectedEvent uses the floor carried by
        // its event.
        isShowing = false;
        showOnMap(CApplication.state().selectedFloor());
    }

    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        isShowing = false;
        showOnMap(event.getFloor());
    }

    @Subscribe
    public void onAddItemEvent(AddItemEvent event) {
        // Only transit additions force a redraw, and only when both a building and a floor are
        // selected.
        if (event.getType() == AddItemEvent.Type.TRANSIT) {
            if (this.building != null) {
                final CFloor floor = CApplication.state().selectedFloor();
                if (floor == null) return;
                isShowing = false;
                showOnMap(floor);
            }
        }
    }
}
