package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvolor.sdk.internal.utils.MapUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The geometry of a floor's waypoint grid, which routing, tours and transits share. */
@RunWith(RobolectricTestRunner.class)
public class WaypointGridTest {

    private static final LatLng CENTER = new LatLng(32.879, -117.22468);
    private static final float ROTATION = 30f;
    /** 4 rows by 6 columns of 1.5 m cells (0.75 m is half a cell); row 1, columns 1 to 4 are walkable. */
    private static final byte[][] GRID = {
            {1, 1, 1, 1, 1, 1},
            {1, 0, 0, 0, 0, 1},
            {1, 1, 1, 1, 1, 1},
            {1, 1, 1, 1, 1, 1}};

    @Test
    public void aCellsPointOnTheMapLeadsBackToThatCell() {
        LatLng point = WaypointUtils.getWaypointPoint(1, 3, leftTop(ROTATION), ROTATION, GRID, 0.75f);
        // Routing reads map points in floor space, turned back by the floor's rotation.
        LatLng floorSpace = MapUtils.rotateMercator(point, CENTER, -ROTATION);

        assertArrayEquals(new int[]{1, 3, 0}, WaypointUtils.getNearestWaypoint(floorSpace, leftTop(0), GRID, true));
        assertNull(WaypointUtils.getWaypointPoint(4, 0, leftTop(ROTATION), ROTATION, GRID, 0.75f));
    }

    @Test
    public void aPointOnAClosedCellSnapsToTheNearestWalkableOne() {
        LatLng onWall = WaypointUtils.getWaypointPoint(3, 5, leftTop(0), 0, GRID, 0.75f);

        assertArrayEquals(new int[]{1, 4, 1}, WaypointUtils.getNearestWaypoint(onWall, leftTop(0), GRID, true));
        assertArrayEquals(new int[]{3, 5, 1}, WaypointUtils.getNearestWaypoint(onWall, leftTop(0), GRID, false));
        LatLng outside = SphericalUtil.computeOffset(leftTop(0), 10, 0);
        assertTrue(WaypointUtils.getNearestWaypoint(outside, leftTop(0), GRID, false)[2] == 1);
    }

    /** The grid's top-left corner for a 9 m by 6 m floor around CENTER, as the map computes it. */
    private static LatLng leftTop(float rotation) {
        double halfWidth = 6 * 1.5 / 2;
        double halfHeight = 4 * 1.5 / 2;
        return SphericalUtil.computeOffset(CENTER, Math.hypot(halfWidth, halfHeight),
                rotation - Math.toDegrees(Math.atan2(halfWidth, halfHeight)));
    }
}
