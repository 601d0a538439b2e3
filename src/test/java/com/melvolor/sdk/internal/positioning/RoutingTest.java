/*
 * Exercises DirectionManager on the loaded campus. route() selects a building, builds its
 * per-floor position data with LoadPositionDataHelper, and hands that data and an optional
 * TransitsFilter to a DirectionManager. It then starts createWay between fixed grid cells and
 * waits for the observer before reading the path. One test checks a floor change by lift in
 * building 30221, and that building 30225 has a route only without the lift filter. The other
 * edits a floor's wall grid on the maps server and checks that the route goes round a diagonal
 * corner, then restores the grid.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.LongSparseArray;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.models.TransitsFilter;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CTransit;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import mapsserver.MapsServer;

/**
 * The routing core: the shortest walk over the campus' waypoint grids, across floors through
 * transits, and the accessible option that allows lifts only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.models")
public class RoutingTest {

    @Test
    public void aRouteBetweenFloorsTakesTheLiftAndTheAccessibleOptionRefusesStairs() throws Exception {
        LongSparseArray<CBuilding> campus = MapsScenario.loadCampus();

        // Building 30221, from floor 30221 to floor 30222, with lifts as the only allowed transit.
        Route jacobs = route(campus.get(30221), 30221, 30222, lifts());
        LinkedList<PathFrame> frames = jacobs.getRoute();
        assertEquals(30221, frames.getFirst().getFloorId());
        // Keeps the last frame that heads to a transit; if no frame does, transit stays null and
        // the next assertion fails.
        PathFrame transit = null;
        for (PathFrame frame : frames) {
            if (frame.getToTransit() != null) transit = frame;
        }
        assertEquals(CTransit.TYPE_LIFT, transit.getToTransit().getType());
        assertEquals(30222, frames.getLast().getFloorId());
        assertEquals(PathFrame.FINISH, frames.getLast().getStatus());
        // The route must end within 1 m of the target cell, row 10, column 28 of floor 30222.
        assertTrue(SphericalUtil.computeDistanceBetween(frames.getLast().getPositions().getLast(),
                point(30222, 10, 28)) < 1);

        // Moores Cancer Center joins its floors by stairs only.
        assertTrue(route(campus.get(30225), 30225, 30226, lifts()).getRoute().isEmpty());
        // With a null filter every transit type is allowed, so building 30225's stairs yield a
        // route. Under the lift filter the route list is empty, not null.
        assertFalse(route(campus.get(30225), 30225, 30226, null).getRoute().isEmpty());
    }

    /** Two wall cells that touch only at their corners leave no gap: the way goes round them. */
    @Test
    public void aRouteDoesNotSqueezeBetweenTwoWallCorners() throws Exception {
        // Jacobs' floor 1: a wall on row 10, column 14 of the corridor; row 11, column 14 meets the
        // corridor only across that wall's corner, while row 9, columns 13 and 14 lead round it.
        JsonObject grid = MapsServer.shared().data().find("images", "image_id", 30221).deepCopy();
        // label_string holds comma-separated rows, one character per cell; the edits below write 1
        // for wall and 0 for open cells.
        String[] rows = grid.get("label_string").getAsString().split(",");
        // substring(0, 13) + "00" + substring(15) replaces exactly columns 13 and 14 and keeps the
        // row length.
        rows[9] = rows[9].substring(0, 13) + "00" + rows[9].substring(15);
        rows[10] = rows[10].substring(0, 14) + "1" + rows[10].substring(15);
        rows[11] = rows[11].substring(0, 14) + "0" + rows[11].substring(15);
        JsonObject change = new JsonObject();
        change.addProperty("image_id", 30221);
        change.addProperty("label_string", String.join(",", rows));
        // The server record with image_id 30221 gets the edited grid; the deep copy taken above
        // keeps the original for restoring.
        MapsServer.shared().data().update("images", "image_id", change);
        // The finally restores the original grid even if an assertion fails, so later campus loads
        // see the unedited floor.
        try {
            LongSparseArray<CBuilding> campus = MapsScenario.loadCampus();
            // A route on one floor, from column 2 to column 28 of row 10, which the wall at column
            // 14 blocks, so the way must go round it.
            Route way = route(campus.get(30221), 30221, 30221, null);
            assertFalse(way.getRoute().isEmpty());
            for (PathFrame frame : way.getRoute()) {
                for (LatLng position : frame.getPositions()) {
                    // Every point of every frame must stay more than 0.5 m from the centre of row
                    // 11, column 14, the cell reachable only across the wall's corner.
                    assertTrue("the way squeezes between the wall corners",
                            SphericalUtil.computeDistanceBetween(position, point(30221, 11, 14)) > 0.5);
                }
            }
        } finally {
            MapsServer.shared().data().update("images", "image_id", grid);
        }
    }

    private static TransitsFilter lifts() {
        TransitsFilter filter = new TransitsFilter();
        filter.addAllowedTransitType(CTransit.TYPE_LIFT);
        return filter;
    }

    /** As the directions screen does: from row 10, column 2 of one floor to row 10, column 28 of another. */
    private static Route route(CBuilding building, long fromFloor, long toFloor, TransitsFilter filter) throws Exception {
        // point() below reads the same helper map, so it resolves cells on the floors built here.
        CApplication.state().setSelectedBuilding(building);
        LoadPositionDataHelper.get().initPositionData(building, false);
        DirectionManager directions = new DirectionManager();
        directions.setFloorIdPositionDataMap(LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding());
        directions.setTransitsFilter(filter);
        AtomicBoolean done = new AtomicBoolean();
        // The observer marks completion; an AtomicBoolean is used because await polls the flag
        // while the SDK's own threads may set it.
        directions.addObserver((observable, data) -> done.set(true));
        CFloor from = building.getFloor(fromFloor);
        CFloor to = building.getFloor(toFloor);
        directions.createWay(from, to, point(fromFloor, 10, 2), point(toFloor, 10, 28));
        assertTrue(MapsScenario.await(done::get, 10000));
        return directions.getDirectionPath();
    }

    /**
     * Finds the floor's PositionData in the current building's map and converts the grid cell to a
     * map point from the floor's rotated top-left corner, its rotation and its waypoint grid. It
     * throws if the floor is not in that map.
     */
    private static LatLng point(long floorId, int row, int column) {
        for (PositionData data : LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding()) {
            if (data.getFloorId() == floorId) {
                return WaypointUtils.getWaypointPoint(row, column, data.getLeftTopWithRotation(), data.getRotation(),
                        data.getWaypointsHolder().getWaypoints(), 0.75f);
            }
        }
        throw new AssertionError("no waypoints for floor " + floorId);
    }
}
