/*
 * Connects a route-editing screen to two helpers: WaypointHelper changes the grid and talks to the
 * server, WaypointVisibilityHelper draws it. Both call back into this class for the map, floor,
 * route and views, which it passes on from the screen's listener. Menu clicks and the public edit
 * methods are forwarded to the helpers. A successful save feeds back into updateBuildingRoutes so
 * the selected building's route lists match what was saved.
 */
package com.melvolor.sdk.internal.positioning;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;

import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.internal.ui.widgets.WaypointView;
import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;

import java.util.ArrayList;
import java.util.List;

/**
 * The route editor's engine: edits the waypoint grid of the selected floor (WaypointHelper), shows
 * it (WaypointVisibilityHelper) and saves or deletes routes on the server. Menu leaves: 0 draw,
 * 1 move the map, 2 clear the grid, 3 save.
 */
public class WaypointManager implements WaypointHelper.WaypointHelperListener,
        WaypointVisibilityHelper.WaypointVisibilityListener {

    /**
     * What the editor screen supplies: the map, the floor and its overlay, the route being edited
     * and the view that draws the grid.
     */
    public interface WaypointManagerListener extends IDeepZoomCallback {
        Context getContext();

        CRoute getRoute();

        WaypointView getWaypointView();

        CFloor getFloor();

        CBuilding getSelectedBuilding();

        GroundOverlay getGroundOverlay();

        boolean onBackPressedImpl();
    }

    private final Context context;
    private final WaypointManagerListener listener;
    private final WaypointHelper helper;
    private final WaypointVisibilityHelper visibilityHelper;

    public WaypointManager(Context context, WaypointManagerListener listener) {
        this.context = context;
        this.listener = listener;
        // Both helpers get this manager as their listener, so all their lookups go through the
        // methods below.
        helper = new WaypointHelper(this);
        visibilityHelper = new WaypointVisibilityHelper(this);
    }

    /**
     * Leaf 1 turns map scroll and zoom gestures on and leaf 0 turns them off; leaves 2 and 3 keep
     * the current gesture setting, and any other id does nothing.
     */
    public void onMenuClick(int leafId) {
        GoogleMap map = getGoogleMap();
        if (map != null && (leafId == 0 || leafId == 1)) {
            map.getUiSettings().setScrollGesturesEnabled(leafId == 1);
            map.getUiSettings().setZoomGesturesEnabled(leafId == 1);
        }
        if (leafId == 2) {
            helper.delete();
        } else if (leafId == 3) {
            helper.saveWaypoints(null, new Callback<CRoute>() {
                @Override
                public void success(CRoute route) {
                    updateBuildingRoutes(route);
                }

                @Override
                public void failure(Throwable t) {
                    // A failed save only shows up as a toast posted on the event bus; the
                    // building's routes stay as they were.
                    CApplication.BUS.post(ToastEvent.from(t));
                }
            });
        }
    }

    /** Redraws the grid being edited, or the floor's own grid before any edit. */
    public void invalidate() {
        visibilityHelper.invalidate(1, getWayPointCircles());
    }

    public void clearWaypoint() {
        // Cancelling first keeps a pending drawing task from running on a grid that has just been
        // cleared.
        visibilityHelper.cancelTask();
        visibilityHelper.clear();
    }

    public void selectArea(Rect rect, int type, byte color) {
        helper.selectArea(rect, type, color);
    }

    public void fill(Point point, byte color, boolean inCircle, Callback<Void> callback) {
        helper.fill(point, color, inCircle, callback);
    }

    public void line(Point start, Point end, byte color) {
        helper.line(start, end, color);
    }

    public void updateRouteData(CRoute route) {
        helper.updateRouteData(route);
    }

    public void deleteRoute(String routeName) {
        helper.deleteRoute(routeName);
    }

    // ================= WaypointHelperListener / WaypointVisibilityListener =================

    @Override
    public GoogleMap getGoogleMap() {
        return listener.getGoogleMap();
    }

    @Override
    public DeepZoomListener getDeepZoomListener() {
        return listener.getDeepZoomListener();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public CRoute getRoute() {
        return listener.getRoute();
    }

    @Override
    public CFloor getFloor() {
        return listener.getFloor();
    }

    @Override
    public GroundOverlay getGroundOverlay() {
        return listener.getGroundOverlay();
    }

    @Override
    public WaypointView getWaypointView() {
        return listener.getWaypointView();
    }

    @Override
    public CBuilding getSelectedBuilding() {
        return listener.getSelectedBuilding();
    }

    @Override
    public CWaypointsHolder getWayPointCircles() {
        // Until the visibility helper holds a grid of its own, the floor's saved grid is used, so
        // getFloor must not return null at that point.
        CWaypointsHolder circles = visibilityHelper.getWayPointCircles();
        return circles != null ? circles : getFloor().getWaypoints();
    }

    @Override
    public void refreshWaypoints(CWaypointsHolder circles) {
        visibilityHelper.invalidate(1, circles);
    }

    /**
     * Applies a route's new name, accessibility and permission to the selected building's copies
     * of it, which are filed under its old name until then.
     */
    @Override
    public void updateBuildingRoutes(CRoute route) {
        CBuilding building = getSelectedBuilding();
        if (building == null || route == null) {
            return;
        }
        // If route "A" was renamed to "B", oldName is "A": the list under "A" is taken out, the
        // route is added unless an equal one is already in it, every entry gets name "B" plus the
        // route's accessibility and permission, and the list is stored under "B", replacing any
        // list already there. Without an old name the list is just refreshed under its current
        // name.
        String oldName = route.getOldRouteName() != null ? route.getOldRouteName() : route.getRouteName();
        List<CRoute> routes = building.getRoutes().remove(oldName);
        if (routes == null) {
            routes = new ArrayList<>();
        }
        if (!routes.contains(route)) {
            routes.add(route);
        }
        for (CRoute each : routes) {
            each.setRouteName(route.getRouteName());
            each.setAccessible(route.isAccessible());
            each.setRequiredPermission(route.getRequiredPermission());
        }
        // Clearing the old name makes the next update look the route up by its new name.
        route.setOldRouteName(null);
        building.getRoutes().put(route.getRouteName(), routes);
    }

    @Override
    public void onBackPressed() {
        // The screen's boolean result is dropped.
        listener.onBackPressedImpl();
    }
}
