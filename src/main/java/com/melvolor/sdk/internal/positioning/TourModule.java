/*
 * Draws a violet marker for each tour of the selected building whose start waypoint lies on the
 * shown floor. It uses the floor's position data from LoadPositionDataHelper to turn the start
 * cell into a map point. Bus events and the helper's Observer callback each update the building or
 * the data and then redraw. Every redraw runs on the UI thread and first removes all earlier
 * markers, so the map only reflects the last call. Selecting a building alone draws nothing;
 * markers appear once position data, tours or a floor event arrive.
 */
package com.melvolor.sdk.internal.positioning;

import android.text.TextUtils;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.events.BuildingSelectedEvent;
import com.melvolor.sdk.internal.events.FloorChangedEvent;
import com.melvolor.sdk.internal.events.FloorSelectedEvent;
import com.melvolor.sdk.internal.events.ToursLoadedEvent;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTour;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Marks where the selected building's tours start on the shown floor, titled with the tour's
 * name. A tour's start waypoint id reads "floorId,row,column".
 */
public class TourModule implements Observer {
    /**
     * Markers this module added; only changed inside removeMarkers and the UI-thread redraw.
     */
    private final List<Marker> markers = new ArrayList<>();
    private CBuilding building;
    /**
     * Position data of the current building's floors as last handed over by
     * LoadPositionDataHelper; null until then, which keeps the map empty.
     */
    private List<PositionData> floorIdPositionDataMap;

    private void showOnMap(final CFloor floor) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing before the null checks lets showOnMap(null) simply clear the markers.
                removeMarkers();
                MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
                if (floor == null || building == null || deepZoomListener == null || floorIdPositionDataMap == null) {
                    return;
                }
                for (CTour tour : building.getTours()) {
                    LatLng start = getStartPosition(tour, floor);
                    if (start != null) {
                        markers.add(deepZoomListener.addCustomMarker(new MarkerOptions()
                                .position(start)
                                .title(tour.getName())
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET))
                                .zIndex(8f)));
                    }
                }
            }
        });
    }

    /**
     * The id "12,3,4" on the floor with server id 12 gives row 3, column 4; with a half-size of
     * 0.75 m the point lies 6.75 m along rotation+90 and then 5.25 m along rotation+180 from the
     * rotated top-left corner. Null for another floor, fewer than three parts, a non-numeric part
     * or no position data for the floor.
     */
    private LatLng getStartPosition(CTour tour, CFloor floor) {
        String start = tour.getStartWaypointId();
        if (TextUtils.isEmpty(start)) {
            return null;
        }
        String[] parts = start.split(",");
        try {
            if (parts.length < 3 || Long.parseLong(parts[0].trim()) != floor.getServerId()) {
                return null;
            }
            for (PositionData data : floorIdPositionDataMap) {
                if (data.getFloorId() == floor.getServerId()) {
                    return WaypointUtils.getWaypointPoint(Integer.parseInt(parts[1].trim()),
                            Integer.parseInt(parts[2].trim()), data.getLeftTopWithRotation(), floor.getRotation(),
                            data.getWaypointsHolder().getWaypoints(), 0.75f);
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private boolean removeMarkers() {
        boolean removed = !markers.isEmpty();
        MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
        for (Marker marker : markers) {
            // Falls back to removing the marker directly when there is no listener or it did not
            // take the marker off.
            if (deepZoomListener == null || !deepZoomListener.removeCustomMarker(marker)) {
                marker.remove();
            }
        }
        markers.clear();
        return removed;
    }

    /**
     * Takes the tour markers off the map; true when there were any.
     */
    public boolean clear() {
        return removeMarkers();
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof LoadPositionDataHelper) {
            // Only LoadPositionDataHelper notifications are acted on; the data list is replaced
            // and the selected floor redrawn.
            floorIdPositionDataMap = ((LoadPositionDataHelper) o).getFloorIdPositionDataMapCurrentBuilding();
            showOnMap(CApplication.state().selectedFloor());
        }
    }

    @Subscribe
    public void onToursLoadedEvent(ToursLoadedEvent event) {
        // Tours loaded for any building but the current one, matched by server id, are ignored.
        if (building != null && event.getBuilding() != null && event.getBuilding().getServerId() == building.getServerId()) {
            showOnMap(CApplication.state().selectedFloor());
        }
    }

    @Subscribe
    public void onBuildingSelectedEvent(BuildingSelectedEvent event) {
        // Selecting only records the building; drawing waits for position data, tours or a floor
        // event.
        if (event.isSelected()) {
            building = event.getBuilding();
        } else if (event.getBuilding() == null || event.getBuilding().equals(building)) {
            building = null;
            showOnMap(null);
        }
    }

    @Subscribe
    public void onFloorChangedEvent(FloorChangedEvent event) {
        showOnMap(event.getFloor());
    }

    @Subscribe
    public void onFloorSelectedEvent(FloorSelectedEvent event) {
        showOnMap(event.getFloor());
    }
}
