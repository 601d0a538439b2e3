/*
 * Lets a user draw a region outline on a Google map one point at a time, keeping vertices in
 * positions and segments in lineList as map coordinates. add projects the stored shape to screen
 * pixels and appends the new points in an AsyncTaskEx. That task rejects a segment that would
 * cross an earlier one, converts the accepted vertices back to LatLng and reports them through
 * RegionModuleListener. back undoes one vertex, clear resets, checkLastLine tests the closing
 * segment, and deep zoom changes rescale every stored position. add, back and clear each cancel
 * the pending task first.
 */
package com.melvolor.sdk.internal.utils;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.interfaces.IDeepZoomCallback;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RegionFloorModule implements DeepZoomListener.OnModeChangedListener {

    /**
     * Vertices in drawing order; each RegionLine in lineList joins two consecutive vertices.
     */
    private final LinkedList<LatLng> positions = new LinkedList<>();
    private final LinkedList<RegionLine> lineList = new LinkedList<>();
    /**
     * The latest task, kept so a later call can cancel it.
     */
    private AsyncTaskEx<Point, RegionLine, List<RegionLine>> asyncTaskEx;
    private RegionModuleListener listener;

    public RegionFloorModule(RegionModuleListener listener) {
        this.listener = listener;
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }

    /**
     * Points are screen pixels for the current projection.
     */
    public void add(Point... point) {
        // Cancels the previous task before starting one that rebuilds from the stored shape.
        if (asyncTaskEx != null) {
            asyncTaskEx.cancel(true);
        }
        asyncTaskEx = new AsyncTaskEx<Point, RegionLine, List<RegionLine>>() {

            private LinkedList<Point> asyncPoints;

            // Gives doInBackground the stored vertices and segments in screen pixels for the
            // current projection. Intersection tests work in pixels, and the map may have moved
            // since the lines were stored.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                asyncPoints = new LinkedList<>();
                Projection projection = CApplication.state().getProjection(listener
                        .getGoogleMap());
                for (LatLng position : positions) {
                    asyncPoints.add(projection.toScreenLocation(position));
                }
                for (RegionLine regionLine : lineList) {
                    regionLine.setStartPoint(projection.toScreenLocation(regionLine
                            .getStartPosition()));
                    regionLine.setEndPoint(projection.toScreenLocation(regionLine.getEndPosition
                            ()));
                }
            }

            // Replaces positions with every surviving screen vertex converted back to LatLng. It
            // then appends each new segment with its map positions and reports the line list after
            // each append.
            @Override
            protected void onPostExecute(List<RegionLine> result) {
                positions.clear();
                Projection projection = RegionFloorModule.this.listener.getGoogleMap()
                        .getProjection();
                for (Point point : asyncPoints) {
                    positions.add(projection.fromScreenLocation(point));
                }
                RegionFloorModule.this.listener.pointsChanged(positions);
                for (RegionLine regionLine : result) {
                    if (regionLine != null) {
                        regionLine.setStartPosition(projection.fromScreenLocation(regionLine
                                .getStartPoint()));
                        regionLine.setEndPosition(projection.fromScreenLocation(regionLine
                                .getEndPoint()));
                        lineList.add(regionLine);
                        RegionFloorModule.this.listener.regionLinesChanged(lineList, positions);
                    }
                }
            }

            @Override
            protected List<RegionLine> doInBackground(Point... params) {
                List<RegionLine> result = new ArrayList<>();
                for (Point point : params) {
                    asyncPoints.add(point);
                    RegionLine regionLine = null;
                    if (asyncPoints.size() > 1) {
                        regionLine = new RegionLine(asyncPoints.get(asyncPoints.size() - 2),
                                asyncPoints.get(asyncPoints.size() - 1));
                        boolean checkIntersept = false;
                        if (lineList.size() > 1) {
                            for (int i = 0; i < lineList.size() - 1; i++) {
                                if (isCancelled()) {
                                    break;
                                }
                                checkIntersept = interseptor(regionLine, lineList.get(i));
                                if (checkIntersept) {
                                    break;
                                }
                            }
                        }
                        // A cancelled task stops without recording the segment it has just formed.
                        if (isCancelled()) {
                            break;
                        }
                        if (checkIntersept) {
                            // The new segment would cross an existing one, drop its end point
                            asyncPoints.removeLast();
                            break;
                        }
                    }
                    // The first vertex forms no segment, so result can hold fewer lines than
                    // points.
                    if (regionLine != null) {
                        result.add(regionLine);
                    }
                }
                return result;
            }
        };
        asyncTaskEx.executeEx(point);
    }

    /**
     * The given projection converts only the new position; onPreExecute projects the stored shape
     * itself.
     */
    public void add(Projection projection, LatLng latLng) {
        add(projection.toScreenLocation(latLng));
    }

    /**
     * Notifies pointsChanged with the emptied list; regionLinesChanged is not called.
     */
    public void clear() {
        if (asyncTaskEx != null) {
            asyncTaskEx.cancel(true);
        }
        lineList.clear();
        positions.clear();
        listener.pointsChanged(positions);
    }

    /**
     * Tests whether the closing segment from the last vertex back to the first would cross the
     * outline. The first and last segments are skipped because they share an endpoint with it, and
     * each line's stored screen points are used as they are. positions must not be empty, since
     * getFirst on an empty list throws NoSuchElementException.
     */
    public boolean checkLastLine() {
        LinkedList<Point> asyncPoints = new LinkedList<>();
        Projection projection = CApplication.state().getProjection(listener.getGoogleMap());
        for (LatLng position : positions) {
            asyncPoints.add(projection.toScreenLocation(position));
        }
        RegionFloorModule.RegionLine regionLine = new RegionFloorModule.RegionLine(asyncPoints
                .getFirst(), asyncPoints.getLast());
        RegionFloorModule.RegionLine regionLastLine = regionLine;
        boolean checkIntesept = false;
        for (int i = 1; i < lineList.size() - 1; i++) {
            checkIntesept = interseptor(regionLastLine, lineList.get(i));
            if (checkIntesept) {
                break;
            }
        }
        return checkIntesept;
    }

    /**
     * With two or more vertices it drops the last vertex and the last segment, so 3 vertices and 2
     * segments become 2 and 1. With a single vertex it drops that vertex. Returns false when there
     * is nothing to undo.
     */
    public boolean back() {
        if (asyncTaskEx != null) {
            asyncTaskEx.cancel(true);
        }
        if (positions.size() == 0 && lineList.size() == 0) {
            return false;
        }
        if (positions.size() > 1) {
            positions.removeLast();
            lineList.removeLast();
        } else {
            positions.removeLast();
        }
        listener.regionLinesChanged(lineList, positions);
        listener.pointsChanged(positions);
        return true;
    }

    /**
     * Segment intersection in screen pixels. A zero denominator means the segments are parallel or
     * collinear, and then a crossing is reported only when an endpoint of one lies on the other.
     * Otherwise the point where the infinite lines meet must lie on both segments. Example:
     * (0,0)-(10,10) and (0,10)-(10,0) give denominator -200 and meet at (5,5), which is inside
     * both, so the result is true. Segments that only share an endpoint also count as crossing.
     */
    private boolean interseptor(RegionLine asyncLine, RegionLine regionLine) {
        double X1 = asyncLine.getStartPoint().x;
        double Y1 = asyncLine.getStartPoint().y;
        double X2 = asyncLine.getEndPoint().x;
        double Y2 = asyncLine.getEndPoint().y;
        double X3 = regionLine.getStartPoint().x;
        double Y3 = regionLine.getStartPoint().y;
        double X4 = regionLine.getEndPoint().x;
        double Y4 = regionLine.getEndPoint().y;
        double denominator = (X1 - X2) * (Y3 - Y4) - (Y1 - Y2) * (X3 - X4);
        if (denominator == 0) {
            return isPointOnLine(X3, Y3, X4, Y4, X1, Y1) || isPointOnLine(X3, Y3, X4, Y4, X2, Y2)
                    || isPointOnLine(X1, Y1, X2, Y2, X3, Y3) || isPointOnLine(X1, Y1, X2, Y2, X4, Y4);
        }
        double x = (((X1 * Y2 - Y1 * X2) * (X3 - X4) - (X1 - X2) * (X3 * Y4 - Y3 * X4)) /
                denominator);
        double y = (((X1 * Y2 - Y1 * X2) * (Y3 - Y4) - (Y1 - Y2) * (X3 * Y4 - Y3 * X4)) /
                denominator);
        if (isPointOnLine(X3, Y3, X4, Y4, x, y)) {
            if (isPointOnLine(X1, Y1, X2, Y2, x, y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The point is on the segment when its distances to the two ends add up to the segment length
     * within 0.001 pixels. For (0,0)-(10,0), the point (5,0) gives 5+5=10 and passes; (5,1) gives
     * about 10.198 and fails.
     */
    private boolean isPointOnLine(double startX, double startY, double endX, double endY, double
            pointX, double pointY) {
        double lineLength = distance(startX, startY, endX, endY);
        double distStart = distance(startX, startY, pointX, pointY);
        double distEnd = distance(endX, endY, pointX, pointY);
        double buffer = 0.001;
        return !(Math.abs(lineLength - distStart - distEnd) > buffer);
    }

    /**
     * Moves every vertex and segment end around the overlay centre by the given scale. Screen
     * points are left unchanged and are rebuilt from these positions on the next add; the listener
     * is not notified.
     */
    private void refreshDataForChangeDeppMode(LatLng overlayCenterPoint, float scaleRadius) {
        LinkedList<LatLng> tmpLatLng = new LinkedList<>();
        for (LatLng latLng : positions) {
            LatLng newPositionAfterDrag = MapUtils.getPositionAfterScale(overlayCenterPoint,
                    latLng, scaleRadius);
            tmpLatLng.add(newPositionAfterDrag);
        }
        positions.clear();
        positions.addAll(tmpLatLng);

        for (RegionLine regionLine : lineList) {
            LatLng startLatLng = regionLine.getStartPosition();
            LatLng endLatLng = regionLine.getEndPosition();
            regionLine.setStartPosition(MapUtils.getPositionAfterScale(overlayCenterPoint,
                    startLatLng, scaleRadius));
            regionLine.setEndPosition(MapUtils.getPositionAfterScale(overlayCenterPoint,
                    endLatLng, scaleRadius));
        }
    }

    /**
     * Entering and leaving deep zoom apply the same rescale, using the values the caller passes.
     */
    @Override
    public void onEnterDeepZoom(LatLng overlayCenterPoint, float scaleRadius) {
        refreshDataForChangeDeppMode(overlayCenterPoint, scaleRadius);
    }

    @Override
    public void onLeaveDeepZoom(LatLng overlayCenterPoint, float scaleRadius) {
        refreshDataForChangeDeppMode(overlayCenterPoint, scaleRadius);
    }

    /**
     * getGoogleMap, which the module uses for projections, comes from IDeepZoomCallback.
     */
    public interface RegionModuleListener extends IDeepZoomCallback {

        public void regionLinesChanged(List<RegionLine> regionLines, List<LatLng> latLngs);

        public void pointsChanged(List<LatLng> latLngs);
    }

    /**
     * Segment held both as screen points, valid only for the projection they were computed under,
     * and as map positions, which survive map moves. Each constructor fills one pair, and the
     * module fills the other.
     */
    public static class RegionLine {
        private Point startPoint;
        private Point endPoint;
        private LatLng startPosition;
        private LatLng endPosition;

        public RegionLine(LatLng latLng1, LatLng latLng2) {
            super();
            this.startPosition = latLng1;
            this.endPosition = latLng2;
        }

        public RegionLine(Point point1, Point point2) {
            super();
            this.startPoint = point1;
            this.endPoint = point2;
        }

        public RegionLine() {
            super();
        }

        public Point getStartPoint() {
            return startPoint;
        }

        public void setStartPoint(Point startPoint) {
            this.startPoint = startPoint;
        }

        public Point getEndPoint() {
            return endPoint;
        }

        public void setEndPoint(Point endPoint) {
            this.endPoint = endPoint;
        }

        public LatLng getStartPosition() {
            return startPosition;
        }

        public void setStartPosition(LatLng startPosition) {
            this.startPosition = startPosition;
        }

        public LatLng getEndPosition() {
            return endPosition;
        }

        public void setEndPosition(LatLng endPosition) {
            this.endPosition = endPosition;
        }
    }

}
