/*
 * Works out which waypoints of the current floor fall on screen and hands them to the listener's
 * waypoint view for drawing. invalidate stores the requested mode, and only in mode 1 with a
 * ground overlay present does it start a background task. onPreExecute aligns the camera bearing
 * to the overlay and captures screen-space values from the map projection. doInBackground turns
 * those values into drawable points, and onPostExecute passes them to the view and keeps the
 * holder it used. Each invalidation cancels the previous task, so only the latest one draws.
 */
package com.melvolor.sdk.internal.positioning;

import android.graphics.Point;
import android.util.Pair;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.ui.widgets.WaypointView;
import com.melvolor.sdk.internal.utils.AsyncTaskEx;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for checking visibility of waypoints and showing them on screen
 * Must create a class that implements WaypointVisibilityListener before using
 */
class WaypointVisibilityHelper {
    private GoogleMap googleMap;

    private AsyncTaskEx<CWaypointsHolder, Void, Pair<List<WaypointUtils.PointForDraw>, CWaypointsHolder>> asyncTaskEx;
    private WaypointVisibilityListener listener;
    private CWaypointsHolder wayPointCircles;

    /**
     * Starts at 1, the only mode in which invalidate starts a task; passing 3 to invalidate leaves
     * this value unchanged.
     */
    private int mode = 1;

    WaypointVisibilityHelper(final WaypointVisibilityListener listener) {
        this.listener = listener;
        this.googleMap = listener.getGoogleMap();
    }

    public void cancelTask() {
        if (asyncTaskEx != null)
            asyncTaskEx.cancel(true);
    }

    /**
     * Runs Asynctask that determines and then shows the waypoints on screen
     *
     * @param modeInside          Mode in which view should be set after invalidation (3 keeps the current mode)
     * @param wayPointCirclesBase Waypoints that should be evaluated
     */
    public void invalidate(final int modeInside, CWaypointsHolder wayPointCirclesBase) {
        // use the current mode if a new one was not passed in
        this.mode = modeInside != 3 ? modeInside : this.mode;

        // check that we have everything we need
        if (this.mode != 1 || listener.getGroundOverlay() == null)
            return;

        // Cancelling the earlier task keeps a stale result from replacing newer points, since
        // onPostExecute returns early once the task is cancelled.
        cancelTask();

        asyncTaskEx = new AsyncTaskEx<CWaypointsHolder, Void, Pair<List<WaypointUtils.PointForDraw>, CWaypointsHolder>>() {
            Point centerFlor;
            Point leftTop;
            CWaypointsHolder defaultHolder;
            Point displaySize;
            float diameterInPixel;

            // get the data
            @Override
            protected void onPreExecute() {
                // The camera is rotated before the projection is read, so every screen coordinate
                // below already reflects the overlay's bearing.
                alignBuilding();

                Projection projection = CApplication.state().getProjection(listener.getGoogleMap(), true);
                // The pixel size of 0.75 meters at the floor position is passed to
                // getPointsForDraw as the drawing diameter.
                diameterInPixel = WaypointUtils.metersToEquatorPixels(projection, 0.75f, listener.getFloor().getPosition());
                centerFlor = projection.toScreenLocation(listener.getFloor().getPosition());

                ArrayList<PositionData> floorIdPositionDataMap = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();

                // With no position data for the building, or none matching the floor's server id,
                // the task cancels itself; doInBackground then returns null and onPostExecute
                // skips drawing.
                if (floorIdPositionDataMap == null) {
                    cancel(true);
                    return;
                }

                PositionData data = null;

                for (PositionData currData : floorIdPositionDataMap)
                    if (listener.getFloor().getServerId() == currData.getFloorId().longValue()) {
                        data = currData;
                        break;
                    }

                if (data == null) {
                    cancel(true);
                    return;
                }

                defaultHolder = data.getWaypointsHolder();
                LatLng lt = data.getLeftTopWithRotation();

                // In deep zoom mode the left-top corner is first scaled about the floor position
                // by SCALE_FACTOR, so the anchor matches the enlarged map.
                leftTop = projection.toScreenLocation(
                        CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEEP ? MapUtils.getPositionAfterScale(listener.getFloor().getPosition(), lt, DeepZoomListener.SCALE_FACTOR) : lt);

                displaySize = listener.getWaypointView().getScreenSize();

                super.onPreExecute();
            }

            @Override
            protected Pair<List<WaypointUtils.PointForDraw>, CWaypointsHolder> doInBackground(CWaypointsHolder... cWayPointCircles) {
                try {
                    // In default zoom mode the work waits 250 ms; cancel(true) interrupts the
                    // sleep, and the isCancelled check below then returns null.
                    if (CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEFAULT)
                        Thread.sleep(250);
                } catch (InterruptedException e) {
                }

                if (isCancelled()) return null;

                // A null argument falls back to the holder taken from the floor's position data in
                // onPreExecute.
                CWaypointsHolder holder = cWayPointCircles[0] == null ? defaultHolder : cWayPointCircles[0];
                List<WaypointUtils.PointForDraw> result = WaypointUtils.getPointsForDraw(leftTop, holder, displaySize, diameterInPixel);

                return new Pair<List<WaypointUtils.PointForDraw>, CWaypointsHolder>(result, holder);
            }

            @Override
            protected void onPostExecute(Pair<List<WaypointUtils.PointForDraw>, CWaypointsHolder> result) {
                if (isCancelled()) return;

                if (result != null) {
                    listener.getWaypointView().setMode(mode);
                    listener.getWaypointView().setList(result.first);
                    listener.getWaypointView().invalidate();
                    // The stored holder changes only on a non-null result, so getWayPointCircles
                    // returns the holder behind the last drawn list.
                    if (result.second != null)
                        wayPointCircles = result.second;
                }

                super.onPostExecute(result);
            }

        };

        asyncTaskEx.executeEx(wayPointCirclesBase);
    }

    /**
     * Float.compare treats any difference in bearing as a mismatch; the camera is then moved to
     * the overlay's bearing while keeping its target and zoom.
     */
    private void alignBuilding() {
        // check if currect layer bearing and need rotate
        if (Float.compare(googleMap.getCameraPosition().bearing,
                listener.getGroundOverlay().getBearing()) != 0) {
            CameraPosition newPosition = new CameraPosition.Builder()
                    .target(googleMap.getCameraPosition().target)
                    .bearing(listener.getGroundOverlay().getBearing())
                    .zoom(googleMap.getCameraPosition().zoom)
                    .build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(newPosition));
        }
    }

    /**
     * Empties the drawn list but leaves the mode and the stored holder as they were.
     */
    public void clear() {
        listener.getWaypointView().setList(new ArrayList<WaypointUtils.PointForDraw>());
        listener.getWaypointView().invalidate();
    }

    public CWaypointsHolder getWayPointCircles() {
        return wayPointCircles;
    }

    /**
     * Interface for WaypointVisibilityHelper that can be used in classes implementing it
     */
    public interface WaypointVisibilityListener extends IDeepZoomCallback {
        WaypointView getWaypointView();

        GroundOverlay getGroundOverlay();

        CFloor getFloor();
    }
}
