/*
 * Edits the byte grid of route waypoints for the listener's current floor and saves it as a route.
 * Each drawing operation turns screen points into map coordinates. It undoes the floor rotation
 * around the ground overlay's screen position and, in deep zoom mode, the overlay scale, then
 * snaps the points to grid cells with WaypointUtils.getNearestWaypoint. Rectangles, flood fills
 * and Dijkstra-routed lines write bytes into the CWaypointsHolder of the position data whose floor
 * id matches the floor's server id, then call refreshWaypoints. Saving, route updates and route
 * deletion run on other threads or through network callbacks, and they show and hide the progress
 * dialog with bus events.
 */
package com.melvolor.sdk.internal.positioning;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.R;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.internal.events.WaypointsChangedEvent;
import com.melvolor.sdk.internal.interfaces.IGoogleMap;
import com.melvolor.sdk.internal.ui.fragments.LoadPositionDataHelper;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.CFloor;
import com.melvolor.sdk.models.CRoute;
import com.melvolor.sdk.models.CWaypointsHolder;
import com.melvolor.sdk.utils.AlertDialogPaddedBuilder;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no grid of its own; each operation rereads the floor, overlay and position data from the
 * listener and LoadPositionDataHelper, so it acts on whatever floor is current at call time.
 */
class WaypointHelper {

    /**
     * Read from the listener once in the constructor and used only for the screen projection; a
     * different map the listener returns later is not picked up.
     */
    private GoogleMap googleMap;

    private WaypointHelperListener listener;

    WaypointHelper(final WaypointHelperListener listener) {
        this.listener = listener;
        googleMap = listener.getGoogleMap();
    }

    /**
     * Builds a width by height grid of vertices stored row by row, so cell (i, j) sits at index i
     * * height + j; with width 3 and height 4, cell (2, 1) is at index 9. Each vertex gets an edge
     * to every in-range cell of its 3x3 neighbourhood, so corners get 3 edges, border cells 5 and
     * inner cells 8.
     */
    private static List<Vertex> generateEmptyGrid(final int width, final int height, WeightGenerator weightGenerator) {
        List<Vertex> vertices = new ArrayList<>();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Vertex vertex = new Vertex();
                vertex.setWaypoint(i, j, (byte) 0);
                vertices.add(vertex);
            }
        }
        // A second pass is needed because edges point at vertices, which must all exist before any
        // adjacency list is built.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                Vertex vertex = vertices.get(i * height + j);
                List<Edge> edges = new ArrayList<>();
                for (int i1 = i - 1; i1 <= i + 1; i1++) {
                    for (int j1 = j - 1; j1 <= j + 1; j1++) {
                        if ((i1 >= 0 && i1 < width) && (j1 >= 0 && j1 < height) && !(i1 == i && j1 == j)) {
                            Vertex vertex1 = vertices.get(i1 * height + j1);
                            // The weight generator gets the current cell first and the neighbour
                            // second; its last argument is true for straight steps (same row or
                            // same column) and false for diagonal ones.
                            edges.add(new Edge(vertex1, weightGenerator.generate(i, i1, j, j1, i - i1 == 0 || j - j1 == 0)));
                        }
                    }
                }
                vertex.setAdjacencies(new Edge[edges.size()]);
                // Each vertex starts at the largest possible distance, the unreached value for the
                // Dijkstra search that line() runs on this grid.
                vertex.setMinDistance(Double.MAX_VALUE);
                for (int k = 0; k < edges.size(); k++) {
                    vertex.getAdjacencies()[k] = edges.get(k);
                }
            }
        }
        return vertices;
    }

    /**
     * Paints the grid cells covered by a screen rectangle. Returns with no change when no position
     * data matches the floor's server id; an action other than 0 or 1 changes no cell but still
     * refreshes the view.
     */
    void selectArea(Rect rect, final int action, final byte color) {
        CFloor cFloor = listener.getFloor();
        ArrayList<PositionData> positionDataListCurrentBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        PositionData positionData = null;
        if (positionDataListCurrentBuilding != null) {
            // The loop does not stop at the first match, so if several entries share the floor id
            // the last one is used.
            for (PositionData positionData1 : positionDataListCurrentBuilding) {
                if (cFloor.getServerId() == positionData1.getFloorId()) {
                    positionData = positionData1;
                }
            }
        }
        if (positionData == null) {
            return;
        }
        Point leftTop = new Point(rect.left, rect.top);
        Point rightBottom = new Point(rect.right, rect.bottom);
        Projection projection = CApplication.state().getProjection(googleMap);
        // Turns both corners around the overlay's screen position by the negative floor angle, so
        // they line up with the unrotated grid whose origin is getLeftTopNoRotation.
        leftTop = MapUtils.rotate(leftTop, projection.toScreenLocation(listener.getGroundOverlay().getPosition()), -listener.getFloor().getRotation());
        rightBottom = MapUtils.rotate(rightBottom, projection.toScreenLocation(listener.getGroundOverlay().getPosition()), -listener.getFloor().getRotation());
        LatLng leftTopLatLng = projection.fromScreenLocation(leftTop);
        LatLng rightBottomLatLng = projection.fromScreenLocation(rightBottom);

        // In deep zoom the coordinates are scaled back about the overlay position by
        // REVERSE_SCALE_FACTOR before snapping.
        if (CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEEP) {
            leftTopLatLng = MapUtils.getPositionAfterScale(listener.getGroundOverlay().getPosition(),
                    leftTopLatLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
            rightBottomLatLng = MapUtils.getPositionAfterScale(listener.getGroundOverlay().getPosition(),
                    rightBottomLatLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        LatLng leftTopNoRotation = positionData.getLeftTopNoRotation();
        CWaypointsHolder circles = positionData.getWaypointsHolder();
        // Each corner becomes a [row, column] pair naming the nearest grid cell.
        final int[] cornerLeftTop = WaypointUtils.getNearestWaypoint(leftTopLatLng, leftTopNoRotation,
                circles.getWaypoints(), false);
        final int[] cornerRightBottom = WaypointUtils.getNearestWaypoint(rightBottomLatLng,
                leftTopNoRotation, circles.getWaypoints(), false);

        // action 0 fills the whole box, action 1 draws only its border
        if (action == 0) {
            // Both bounds are inclusive; if a left-top index snaps past its right-bottom one, that
            // loop runs zero times and nothing is painted.
            for (int w = cornerLeftTop[0]; w <= cornerRightBottom[0]; w++) {
                for (int h = cornerLeftTop[1]; h <= cornerRightBottom[1]; h++) {
                    circles.getWaypoints()[w][h] = color;
                }
            }
        } else if (action == 1) {
            int left = cornerLeftTop[1];
            int top = cornerLeftTop[0];
            int right = cornerRightBottom[1];
            int bottom = cornerRightBottom[0];
            // The interior gets the opposite of 0 or 1: color 1 gives inner 0, color 0 gives inner
            // 1, and any other color also gives inner 0. For corners [2,3] and [4,6], rows 2 and 4
            // and columns 3 and 6 get color, and cells [3,4] and [3,5] get innerColor.
            byte innerColor = color == 0 ? (byte) 1 : 0;
            for (int i = top; i <= bottom; i++) {
                for (int j = left; j <= right; j++) {
                    byte targetColor = (i == top || i == bottom || j == left || j == right) ?
                            color : innerColor;
                    circles.getWaypoints()[i][j] = targetColor;
                }
            }
        }
        listener.refreshWaypoints(circles);
    }

    /**
     * Saves the waypoints to server.
     */
    void saveWaypoints(CWaypointsHolder wayPointCircles, final Callback<CRoute> callback) {
        // The progress dialog shown here is hidden at the end of the background task on both the
        // success and the failure path.
        CApplication.BUS.post(ProgressDialogEvent.show());

        // A null argument means the holder the listener currently shows is saved.
        if (wayPointCircles == null) {
            wayPointCircles = listener.getWayPointCircles();
        }
        // Serialized on the calling thread before the task is queued, so the saved text reflects
        // the grid at call time.
        final String waypointsText = wayPointCircles.serialize();
        final CWaypointsHolder finalWayPointCircles = wayPointCircles;

        // Runs on the network executor; both the success and the failure callback are posted back
        // to the UI thread.
        NetworkModule.NETWORK_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final CFloor floor = listener.getFloor();
                ArrayList<PositionData> positionDataListCurrentBuilding = LoadPositionDataHelper.get().
                        getFloorIdPositionDataMapCurrentBuilding();
                PositionData positionData = null;
                if (positionDataListCurrentBuilding != null) {
                    for (PositionData positionData1 : positionDataListCurrentBuilding) {
                        if (positionData1.getFloorId() == floor.getServerId()) {
                            positionData = positionData1;
                        }
                    }
                }
                // The cached position data takes the new holder before the server call and keeps
                // it even if the call fails.
                if (positionData != null) {
                    positionData.setWaypointsHolder(finalWayPointCircles);
                    LoadPositionDataHelper.get().ready();
                }

                // Only the floor's holder is backed up and put back on failure; the route fields
                // set below keep their new values.
                final CWaypointsHolder backupWpHolder = floor.getWaypoints();
                final CRoute route = listener.getRoute();

                try {
                    floor.setWaypoints(finalWayPointCircles);
                    floor.setWaypointsText(waypointsText);
                    route.setFloor(floor);
                    route.setRouteString(waypointsText);

                    // checkState runs after the floor and route have been changed, so anything it
                    // throws reaches the catch and the floor holder is rolled back.
                    floor.getWaypoints().checkState();
                    // A route named "Default Route" in any letter case, or one with a nonzero
                    // server id, is updated; any other route is created and takes the returned id,
                    // so a later save updates it instead.
                    if (route.getRouteName().equalsIgnoreCase("Default Route") || route.getServerId() != 0) {
                        NetworkModule.v1().routes().update(route);
                    } else {
                        route.setServerId(NetworkModule.v1().routes().create(route));
                    }

                    // The floor is saved only after the server call returned without throwing.
                    floor.save();

                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(route);
                        }
                    });
                } catch (final Throwable throwable) {
                    // If the rollback or the posting throws, the progress dialog is hidden before
                    // the error is rethrown, because the final hide below would be skipped.
                    try {
                        throwable.printStackTrace();
                        floor.setWaypoints(backupWpHolder);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.failure(throwable);
                            }
                        });
                        // Besides the failure callback, the error message is also shown as a toast
                        // through the bus.
                        CApplication.BUS.post(new ToastEvent(throwable.getMessage(), 0));

                    } catch (Throwable inner) {
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        throw inner;
                    }
                }
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }
        });
    }

    /**
     * Asks for confirmation; on yes it calls the holder's fill with its current size and refreshes
     * the view, and on no nothing changes.
     */
    public void delete() {
        new AlertDialogPaddedBuilder(listener.getContext())
                .setTitle(R.string.dialog_text_remove_waypoint_title)
                .setMessage(R.string.dialog_text_remove_waypoint_text)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CWaypointsHolder circles = listener.getWayPointCircles();
                        byte[][] waypoints = circles.getWaypoints();
                        int width = waypoints.length;
                        // An empty grid gives height 0 instead of reading a first row that does
                        // not exist.
                        int height = width > 0 ? waypoints[0].length : 0;
                        circles.fill(width, height);
                        listener.refreshWaypoints(circles);
                    }
                }).show();
    }

    /**
     * Flood-fills from the cell under a screen point, working on a copy in the background and
     * applying it on the UI thread. When no position data matches the floor it returns without
     * calling the callback.
     */
    public void fill(Point point, final byte color, final boolean inCircle, final Callback<Void> callback) {
        CFloor cFloor = listener.getFloor();
        ArrayList<PositionData> positionDataListCurrentBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        PositionData positionData = null;
        if (positionDataListCurrentBuilding != null) {
            for (PositionData positionData1 : positionDataListCurrentBuilding) {
                if (cFloor.getServerId() == positionData1.getFloorId()) {
                    positionData = positionData1;
                }
            }
        }
        final PositionData finalPositionData = positionData;
        if (finalPositionData == null) {
            return;
        }
        final CWaypointsHolder circles = finalPositionData.getWaypointsHolder();

        Projection projection = CApplication.state().getProjection(googleMap);
        point = MapUtils.rotate(point, projection.toScreenLocation(listener.getGroundOverlay().getPosition()), -listener.getFloor().getRotation());
        LatLng latLng = projection.fromScreenLocation(point);

        if (CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEEP) {
            latLng = MapUtils.getPositionAfterScale(listener.getGroundOverlay().getPosition(), latLng,
                    DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        final int[] circle = WaypointUtils.getNearestWaypoint(latLng, finalPositionData.getLeftTopNoRotation(),
                circles.getWaypoints(), false);
        // Each row is cloned, so the background fill never writes the live grid, and a fill that
        // overflows the stack leaves it unchanged.
        final byte[][] source = circles.getWaypoints();
        final byte[][] copy = new byte[source.length][];
        for (int k = 0; k < source.length; k++) {
            copy[k] = source[k].clone();
        }

        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    fill(color, circle[0], circle[1], copy, inCircle);
                    // Runs on the background thread; the filled grid is applied and refreshed on
                    // the UI thread.
                    callback.success(null);
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only cells holding color in the copy are written back; the fill
                            // writes nothing but color, so this carries over exactly its changes
                            // plus cells that already had that color.
                            for (int k = 0; k < copy.length; k++) {
                                for (int m = 0; m < copy[k].length; m++) {
                                    if (copy[k][m] == color) source[k][m] = color;
                                }
                            }
                            listener.refreshWaypoints(circles);
                        }
                    });
                } catch (StackOverflowError e) {
                    e.printStackTrace();
                    callback.failure(e);
                    finalPositionData.restoreCopy();
                }
            }
        });
    }

    /**
     * Recursive four-way fill. It spreads into any cell whose value differs from color, whatever
     * that value is, and stops only at the grid edge or at cells already equal to color. In an
     * all-0 grid with a ring of 1s, filling with 1 inside the ring paints just the interior, while
     * filling with 0 there returns at once because the start cell is already 0. With inCircle true
     * only the start cell is set.
     */
    private void fill(byte color, int i, int j, byte[][] waypoints, boolean inCircle) {
        // j is checked against that row's own length, so each row is bounds-checked by its own
        // size.
        if (i < 0 || j < 0 || i >= waypoints.length || j >= waypoints[i].length) {
            return;
        }
        if (waypoints[i][j] == color) {
            return;
        }
        // Marking the cell before recursing is what keeps the recursion from revisiting it.
        waypoints[i][j] = color;
        if (!inCircle) {
            fill(color, i - 1, j, waypoints, false);
            fill(color, i, j + 1, waypoints, false);
            fill(color, i + 1, j, waypoints, false);
            fill(color, i, j - 1, waypoints, false);
        }
    }

    /**
     * Draws a line of cells between two screen points. It runs Dijkstra on a small grid covering
     * only the bounding box of the snapped endpoints, then writes each path cell back shifted by
     * the box's top-left. Returns with no change when no position data matches the floor.
     */
    public void line(final Point start, final Point end, final byte color) {
        final CFloor cFloor = listener.getFloor();
        ArrayList<PositionData> positionDataListCurrentBuilding = LoadPositionDataHelper.get().getFloorIdPositionDataMapCurrentBuilding();
        PositionData positionData = null;
        if (positionDataListCurrentBuilding != null) {
            for (PositionData positionData1 : positionDataListCurrentBuilding) {
                if (cFloor.getServerId() == positionData1.getFloorId()) {
                    positionData = positionData1;
                }
            }
        }
        if (positionData == null) {
            return;
        }

        final int[] from;
        final int[] to;
        Projection projection = CApplication.state().getProjection(googleMap);
        Point point1 = MapUtils.rotate(start, projection.toScreenLocation(listener.getGroundOverlay().getPosition()), -listener.getFloor().getRotation());
        Point point2 = MapUtils.rotate(end, projection.toScreenLocation(listener.getGroundOverlay().getPosition()), -listener.getFloor().getRotation());
        LatLng fromLatLng = projection.fromScreenLocation(point1);
        LatLng toLatLng = projection.fromScreenLocation(point2);

        if (CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEEP) {
            fromLatLng = MapUtils.getPositionAfterScale(listener.getGroundOverlay().getPosition(),
                    fromLatLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
            toLatLng = MapUtils.getPositionAfterScale(listener.getGroundOverlay().getPosition(),
                    toLatLng, DeepZoomListener.REVERSE_SCALE_FACTOR);
        }

        LatLng leftTopNoRotation = positionData.getLeftTopNoRotation();
        final CWaypointsHolder circles = positionData.getWaypointsHolder();
        from = WaypointUtils.getNearestWaypoint(fromLatLng, leftTopNoRotation,
                circles.getWaypoints(), false);
        to = WaypointUtils.getNearestWaypoint(toLatLng,
                leftTopNoRotation, circles.getWaypoints(), false);

        // Example: from [2,3] to [5,7] gives deltaI 3 and deltaJ 4, so the box has 4 rows and 5
        // columns with topMargin 2 and leftMargin 3.
        int deltaJ = to[1] - from[1];
        int deltaI = to[0] - from[0];
        int absDeltaI = Math.abs(deltaI);
        int absDeltaJ = Math.abs(deltaJ);
        int width = absDeltaJ + 1;
        int height = absDeltaI + 1;
        int topMargin = Math.min(from[0], to[0]);
        int leftMargin = Math.min(from[1], to[1]);

        // Signs of from minus to; in the example both are -1.
        final int iDirection = Integer.compare(from[0] - to[0], 0);
        final int jDirection = Integer.compare(from[1] - to[1], 0);

        // steps along the line's direction are cheaper, so the path follows it
        List<Vertex> grid = generateEmptyGrid(height, width, new WeightGenerator() {
            @Override
            protected double generate(int i, int i1, int j, int j1, boolean isNeighbor) {
                // Straight steps cost 1.0 and diagonals 1.2, and a step whose row and column
                // changes are -iDirection and -jDirection is halved. In the example the down-right
                // diagonal costs 0.6, so the cheapest path is three diagonals and one straight
                // step, 2.8 in total.
                double weight = isNeighbor ? 1.0 : 1.2;
                if (iDirection == (i - i1) && (j - j1) == jDirection) {
                    weight /= 2;
                }
                return weight;
            }
        });

        Vertex startT;
        Vertex endT;
        // Picks corners of the box: index 0 is top-left, size - 1 is bottom-right, absDeltaI *
        // width is bottom-left and absDeltaJ is top-right. In the example both deltas are
        // positive, so the path runs from index 0 to index 19.
        if (deltaI > 0) {
            if (deltaJ > 0) {
                startT = grid.get(0);
                endT = grid.get(grid.size() - 1);
            } else {
                endT = grid.get(absDeltaI * width);
                startT = grid.get(absDeltaJ);
            }
        } else {
            if (deltaJ > 0) {
                startT = grid.get(absDeltaI * width);
                endT = grid.get(absDeltaJ);
            } else {
                startT = grid.get(0);
                endT = grid.get(grid.size() - 1);
            }
        }

        // Computes paths from startT across the local grid, then reads the vertex sequence that
        // reaches endT.
        Dijkstra.computePaths(startT);
        List<Vertex> path = Dijkstra.getShortestPathTo(endT);

        for (Vertex vertex : path) {
            // Adding the margins maps local row and column back to grid indices; with topMargin 2
            // and leftMargin 3, local (0,0) paints cell [2,3].
            circles.getWaypoints()[vertex.getRow() + topMargin][vertex.getColumn() + leftMargin] = color;
        }
        listener.refreshWaypoints(circles);
    }

    /**
     * Updates the route on the server and notifies listeners.
     */
    void updateRouteData(final CRoute cRoute) {
        CApplication.BUS.post(ProgressDialogEvent.show());
        // On success the listener, if still set, gets the route before WaypointsChangedEvent is
        // posted; the progress dialog is hidden on both outcomes, and a failure becomes a toast.
        NetworkModule.v1().routes().update(cRoute, new Callback<Void>() {
            @Override
            public void success(Void aVoid) {
                if (listener != null) {
                    listener.updateBuildingRoutes(cRoute);
                }
                CApplication.BUS.post(new WaypointsChangedEvent());
                CApplication.BUS.post(ProgressDialogEvent.hide());
            }

            @Override
            public void failure(Throwable t) {
                CApplication.BUS.post(ProgressDialogEvent.hide());
                CApplication.BUS.post(ToastEvent.from(t));
            }
        });
    }

    /**
     * Deletes a route of the selected building.
     */
    void deleteRoute(final String routeName) {
        // Returns before showing progress when there is no listener or no selected building, so no
        // dialog is left open.
        if (listener == null) return;
        final CBuilding selectedBuilding = listener.getSelectedBuilding();
        if (selectedBuilding == null) {
            return;
        }
        CApplication.BUS.post(ProgressDialogEvent.show());
        NetworkModule.v1().routes().delete(routeName,
                selectedBuilding,
                new Callback<Void>() {
                    @Override
                    public void success(Void aVoid) {
                        // The route is dropped from the local building only after the server
                        // reports success, so a failed delete leaves it listed.
                        selectedBuilding.removeRoute(routeName);

                        CApplication.BUS.post(new WaypointsChangedEvent());
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                    }

                    @Override
                    public void failure(Throwable t) {
                        CApplication.BUS.post(ProgressDialogEvent.hide());
                        CApplication.BUS.post(ToastEvent.from(t));
                    }
                });
    }

    /**
     * Supplies the map, floor, overlay, route and holder this helper reads on each call, and
     * receives refreshWaypoints after each grid edit.
     */
    public interface WaypointHelperListener extends IGoogleMap {
        CRoute getRoute();

        CFloor getFloor();

        GroundOverlay getGroundOverlay();

        CWaypointsHolder getWayPointCircles();

        Context getContext();

        void refreshWaypoints(CWaypointsHolder circles);

        void updateBuildingRoutes(CRoute firstRoute);

        CBuilding getSelectedBuilding();

        void onBackPressed();
    }

    /**
     * Gives edge weights to generateEmptyGrid, which passes the current cell's row, the
     * neighbour's row, the current cell's column and the neighbour's column, in that order.
     */
    public static abstract class WeightGenerator {
        protected abstract double generate(int ei, int si, int ej, int sj, boolean isNeighbor);
    }
}
