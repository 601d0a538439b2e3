package com.melvolor.sdk.internal.positioning;

import android.graphics.Point;
import android.text.TextUtils;

import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.models.CTourWaypoint;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Geometry of a floor's waypoint grid. Cell [row][column] is a square twice the given size in
 * metres (the callers' 0.75 m is half of the 1.5 m cells that CFloor.getWaypointsSize counts over
 * the floor); row 0, column 0 touches the floor's top-left corner, columns run east and rows south
 * before the floor's clockwise rotation. A cell value of 0 is walkable, anything else is closed.
 */
public final class WaypointUtils {

    private WaypointUtils() {
    }

    /**
     * The centre of a cell on the map, from the floor's rotated top-left corner and rotation in
     * degrees. Null when the corner is unknown or the cell lies outside the grid.
     */
    public static LatLng getWaypointPoint(int row, int column, LatLng leftTopWithRotation, double rotation,
                                          byte[][] waypoints, float size) {
        if (leftTopWithRotation == null || waypoints == null || row < 0 || row >= waypoints.length
                || column < 0 || column >= waypoints[row].length) {
            return null;
        }
        LatLng east = SphericalUtil.computeOffset(leftTopWithRotation, (2 * column + 1) * size, rotation + 90);
        return SphericalUtil.computeOffset(east, (2 * row + 1) * size, rotation + 180);
    }

    /**
     * The grid cell under an unrotated floor position, as {row, column, closed}. closed is 1 when
     * the position's own cell is closed or off the grid, else 0. With nearestOpen the row and
     * column are those of the nearest walkable cell (the position's own cell when it is walkable);
     * otherwise they are the position's cell, clamped to the grid.
     */
    public static int[] getNearestWaypoint(LatLng position, LatLng leftTopNoRotation, byte[][] waypoints,
                                           boolean nearestOpen) {
        return getNearestWaypoint(position, leftTopNoRotation, waypoints, nearestOpen, CWaypointsHolder.DEFAULT_DIAMETER);
    }

    static int[] getNearestWaypoint(LatLng position, LatLng leftTopNoRotation, byte[][] waypoints,
                                    boolean nearestOpen, float size) {
        if (waypoints == null || waypoints.length == 0) {
            return new int[]{0, 0, 1};
        }
        double east = SphericalUtil.computeDistanceBetween(leftTopNoRotation,
                new LatLng(leftTopNoRotation.latitude, position.longitude));
        if (position.longitude < leftTopNoRotation.longitude) east = -east;
        double south = SphericalUtil.computeDistanceBetween(leftTopNoRotation,
                new LatLng(position.latitude, leftTopNoRotation.longitude));
        if (position.latitude > leftTopNoRotation.latitude) south = -south;

        int row = (int) Math.floor(south / (2 * size));
        int column = (int) Math.floor(east / (2 * size));
        boolean inside = row >= 0 && row < waypoints.length && column >= 0 && column < waypoints[row].length;
        int closed = inside && waypoints[row][column] == CWaypointsHolder.TYPE_DOT_GREEN ? 0 : 1;
        row = Math.max(0, Math.min(row, waypoints.length - 1));
        column = Math.max(0, Math.min(column, waypoints[row].length - 1));
        if (!nearestOpen || (closed == 0)) {
            return new int[]{row, column, closed};
        }
        int bestRow = row;
        int bestColumn = column;
        long best = Long.MAX_VALUE;
        for (int i = 0; i < waypoints.length; i++) {
            for (int j = 0; j < waypoints[i].length; j++) {
                if (waypoints[i][j] != CWaypointsHolder.TYPE_DOT_GREEN) continue;
                long distance = (long) (i - row) * (i - row) + (long) (j - column) * (j - column);
                if (distance < best) {
                    best = distance;
                    bestRow = i;
                    bestColumn = j;
                }
            }
        }
        return new int[]{bestRow, bestColumn, closed};
    }

    public static float metersToEquatorPixels(Projection projection, float meters, LatLng baseCoordinate) {
        return (float) MapUtils.metersToEquatorPixels(projection, meters, baseCoordinate);
    }

    /**
     * Screen dots of the grid's cells that fall on the display, for a grid whose top-left corner
     * is at leftTop on a map turned to the floor's bearing: one dot diameterInPixel across at each
     * cell's centre (a cell is twice that across).
     */
    public static List<PointForDraw> getPointsForDraw(Point leftTop, CWaypointsHolder holder, Point displaySize,
                                                      float diameterInPixel) {
        List<PointForDraw> result = new ArrayList<>();
        byte[][] waypoints = holder == null ? null : holder.getWaypoints();
        if (waypoints == null || leftTop == null || diameterInPixel <= 0) {
            return result;
        }
        for (int row = 0; row < waypoints.length; row++) {
            int y = Math.round(leftTop.y + (2 * row + 1) * diameterInPixel);
            if (y < 0 || y > displaySize.y) continue;
            for (int column = 0; column < waypoints[row].length; column++) {
                int x = Math.round(leftTop.x + (2 * column + 1) * diameterInPixel);
                if (x < 0 || x > displaySize.x) continue;
                result.add(new PointForDraw(new Point(x, y), diameterInPixel / 2f, waypoints[row][column]));
            }
        }
        return result;
    }

    /**
     * The tour's waypoints in walking order: from the one without a previous waypoint, each
     * followed by the one its next id names. Waypoints off that chain are left out.
     */
    public static List<CTourWaypoint> getTourWaypointTree(List<CTourWaypoint> waypoints) {
        List<CTourWaypoint> result = new ArrayList<>();
        if (waypoints == null || waypoints.isEmpty()) {
            return result;
        }
        Map<String, CTourWaypoint> byId = new HashMap<>();
        CTourWaypoint current = null;
        for (CTourWaypoint waypoint : waypoints) {
            byId.put(waypoint.getCurrentWaypointId(), waypoint);
            if (current == null && TextUtils.isEmpty(waypoint.getPreviousWaypointId())) {
                current = waypoint;
            }
        }
        while (current != null && !result.contains(current)) {
            result.add(current);
            current = TextUtils.isEmpty(current.getNextWaypointId()) ? null : byId.get(current.getNextWaypointId());
        }
        return result;
    }

    /**
     * One waypoint dot on the screen: its centre, radius in pixels and cell value.
     */
    public static class PointForDraw {
        private final Point point;
        private final float radius;
        private final byte dotType;

        public PointForDraw(Point point, float radius, byte dotType) {
            this.point = point;
            this.radius = radius;
            this.dotType = dotType;
        }

        public Point getPoint() {
            return point;
        }

        public float getRadius() {
            return radius;
        }

        public byte getDotType() {
            return dotType;
        }
    }
}
