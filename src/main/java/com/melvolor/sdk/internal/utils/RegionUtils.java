/*
 * Geometry helpers for region shapes on a floor map, plus routines that bind floor items to a
 * region, or unbind them, through the network API. The point tests take one of four routes: they
 * project LatLng vertices to screen pixels with a Google Maps Projection and run an even-odd ray
 * cast, run that cast on pixel points directly, compare a haversine distance with a radius, or
 * check a latitude/longitude bounding box. createEllipse builds 36-vertex pixel polygons of the
 * kind the pixel ray cast takes. updateRegionItems splits enabled and disabled item lists by
 * concrete type and sends one bind or unbind request for each non-empty group; each success
 * callback then saves the item's new region and mirrors the change into the region's in-memory
 * lists. Every failure callback goes through onException, which posts a toast and a hide-progress
 * event on the application bus.
 */
package com.melvolor.sdk.internal.utils;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.api.Callback;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.events.ProgressDialogEvent;
import com.melvolor.sdk.internal.events.ToastEvent;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CContainer;
import com.melvolor.sdk.models.CEmployee;
import com.melvolor.sdk.models.CFloorItemWithRegion;
import com.melvolor.sdk.models.CHeatmarker;
import com.melvolor.sdk.models.CIcon;
import com.melvolor.sdk.models.CImage360Degree;
import com.melvolor.sdk.models.CLabel;
import com.melvolor.sdk.models.CRegion;
import com.melvolor.sdk.models.CWifiAccessPoint;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class RegionUtils {
    /**
     * Private, so the class holds only static helpers and is never instantiated.
     */
    private RegionUtils() {
    }

    /**
     * Even-odd ray cast in screen space. Every vertex and the marker go through
     * projection.toScreenLocation, so the answer depends on the map's current camera and is worked
     * out in integer pixels. An empty or one-vertex list never flips the flag, so it returns
     * false.
     */
    public static boolean isPointInRegion(Projection projection, LatLng markerLatLng, List<LatLng> pointsList) {
        int i, j;
        int vertCount = pointsList.size();
        boolean oddNodes = false;

        // Each vertex is projected once up front, so the edge loop below reads screen points only.
        List<Point> points = new ArrayList<>();
        for (LatLng coordinate : pointsList) {
            points.add(projection.toScreenLocation(coordinate));
        }

        Point s = projection.toScreenLocation(markerLatLng);

        // j trails i by one vertex and starts at the last one, so every edge is visited exactly
        // once, including the closing edge from the last vertex back to the first.
        for (i = 0, j = vertCount - 1; i < vertCount; j = i++) {
            // The first clause requires the edge to straddle the marker's row. The second clause
            // runs only when the first is true, so its divisor (yj - yi) is never zero. The
            // crossing x is computed with ints, so the division truncates toward zero before xi is
            // added.
            if ((points.get(i).y > s.y) != (points.get(j).y > s.y) &&
                    (s.x < (points.get(j).x - points.get(i).x) * (s.y - points.get(i).y) /
                            (points.get(j).y - points.get(i).y) + points.get(i).x)) {
                // Each edge crossed to the right of the marker flips the flag; an odd number of
                // crossings means the marker is inside.
                oddNodes = !oddNodes;
            }
        }

        return oddNodes;
    }

    /**
     * The same even-odd test on pixel points, but edges are half-open in y: one end must be
     * strictly below test.y and the other at or above it, so a vertex lying on the ray is counted
     * once. The crossing is computed in double. Example: for the square (0,0),(4,0),(4,4),(0,4)
     * and test (2,2), only the left edge straddles y=2 with an end at or left of x=2. Its crossing
     * x is 0 < 2, so the flag flips once and the result is true.
     */
    public static boolean isPointInRegion(Point test, List<Point> points) {
        int i, j;
        int vertCount = points.size();
        boolean oddNodes = false;

        for (i = 0, j = vertCount - 1; i < vertCount; j = i++) {
            // The x pre-check skips edges with both ends to the right of the test point. The y
            // clause guarantees the divisor on the next line is not zero.
            if (((points.get(i).y < test.y && points.get(j).y >= test.y) || (points.get(j).y < test.y && points.get(i).y >= test.y)) && (points.get(i).x <= test.x || points.get(j).x <= test.x)) {
                // Multiplying by 1.0 forces double division, so the crossing x is not truncated.
                // The XOR flips the flag only when the crossing lies strictly left of test.x.
                oddNodes ^= (points.get(i).x + (test.y - points.get(i).y) * 1.0 / (points.get(j).y - points.get(i).y) * (points.get(j).x - points.get(i).x) < test.x);
            }
        }
        return oddNodes;
    }

    /**
     * Circular region test: the point is inside when its MapUtils.haversine distance from the
     * centre is at most the radius, so a point exactly on the circle counts as inside. region must
     * be in whatever unit haversine returns.
     */
    public static boolean isPointInRegion(LatLng regionCenter, double region, LatLng point) {
        return MapUtils.haversine(regionCenter, point) <= region;
    }

    /**
     * Bounding-box test: scans every vertex for the lowest and highest latitude and longitude,
     * then requires the point to lie strictly inside, so a point on a box edge returns false. With
     * an empty list the maxima stay at -Double.MAX_VALUE and the minima at Double.MAX_VALUE, so no
     * point passes.
     */
    public static boolean isPointInRegionBounds(LatLng point, List<LatLng> points) {
        // The extremes start at opposite ends of the double range, so the first vertex replaces
        // all four of them.
        double latMax = -Double.MAX_VALUE;
        double longMin = Double.MAX_VALUE;

        double latMin = Double.MAX_VALUE;
        double longMax = -Double.MAX_VALUE;

        for (LatLng latLng : points) {
            if (latMax < latLng.latitude) {
                latMax = latLng.latitude;
            }

            if (longMin > latLng.longitude) {
                longMin = latLng.longitude;
            }

            if (latMin > latLng.latitude) {
                latMin = latLng.latitude;
            }

            if (longMax < latLng.longitude) {
                longMax = latLng.longitude;
            }
        }

        return point.latitude < latMax && point.longitude > longMin &&
                point.latitude > latMin && point.longitude < longMax;
    }

    /**
     * Builds a 36-vertex ellipse inscribed in the box whose corners are point1 and point2. It
     * samples every 10 degrees, starting at angle 0 at the +x end and turning toward +y. Example:
     * (0,0) and (10,6) give half axes 5 and 3 and centre (5,3), so the first vertex is (10,3) and
     * the 90-degree vertex is (5,6).
     */
    public static List<Point> createEllipse(Point point1, Point point2) {
        List<Point> regionPoint = new ArrayList<>();
        // The halving is int division done before the float conversion, so an odd span drops its
        // half pixel: a width of 7 gives w = 3, not 3.5. The centre below is halved the same way.
        float w = (point2.x - point1.x) / 2;
        float h = (point2.y - point1.y) / 2;

        float cx = (point2.x + point1.x) / 2;
        float cy = (point2.y + point1.y) / 2;
        for (int i = 0; i < 360; i += 10) {
            // Reversing point1 and point2 makes w and h negative. This mirrors the sampling order
            // but traces the same ellipse.
            double x = cx + Math.cos(Math.toRadians(i)) * w;
            double y = cy + Math.sin(Math.toRadians(i)) * h;

            // The cast truncates toward zero rather than rounding. Example: at 60 degrees with cx
            // 5 and w 5, x is 7.5 and becomes 7.
            regionPoint.add(new Point((int) x, (int) y));
        }

        return regionPoint;
    }

    /**
     * Ellipse around a centre with half axes w and h. The corner box center ± (w,h) makes ww equal
     * w, hh equal h and (cx, cy) equal the centre, so the output matches the two-point overload
     * for that box. Example: centre (100,50) with w 20 and h 10 gives a first vertex of (120,50)
     * and a 90-degree vertex of (100,60).
     */
    public static List<Point> createEllipse(Point center, int w, int h) {
        List<Point> results = new ArrayList<>();

        int x1 = center.x - w;
        int y1 = center.y - h;
        int x2 = center.x + w;
        int y2 = center.y + h;

        float ww = (x2 - x1) / 2;
        float hh = (y2 - y1) / 2;

        float cx = (x2 + x1) / 2;
        float cy = (y2 + y1) / 2;
        for (int i = 0; i < 360; i += 10) {
            double x = cx + Math.cos(Math.toRadians(i)) * ww;
            double y = cy + Math.sin(Math.toRadians(i)) * hh;

            results.add(new Point((int) x, (int) y));
        }

        return results;
    }

    /**
     * Segment intersection test. It first finds where the infinite lines through p1-p2 and
     * p3Start-p3End meet, using the determinant formula, then accepts that point only if it lies
     * on both segments. Example: (0,0)-(2,2) against (0,2)-(2,0) gives -8 over -8 for both
     * coordinates, so the lines meet at (1,1), which lies on both segments, and the result is
     * true.
     */
    public static boolean isLineIntersept(Point p1,Point p2,Point p3Start,Point p3End){
        double x1 = p1.x;
        double y1 = p1.y;
        double x2 = p2.x;
        double y2 = p2.y;
        double x3 = p3Start.x;
        double y3 = p3Start.y;
        double x4 = p3End.x;
        double y4 = p3End.y;

        double x0 = (x1*y2 - y1*x2) * (x3-x4) - (x1-x2) * (x3*y4-y3*x4);
        // This shared denominator is zero for parallel or collinear lines, which makes x0 and y0
        // infinite or NaN.
        x0 /= (x1-x2)*(y3-y4)-(x3-x4)*(y1-y2);

        double y0 = (x1*y2 - y1*x2) * (y3-y4) - (y1-y2) * (x3*y4-y3*x4);
        y0 /= (x1-x2)*(y3-y4)-(x3-x4)*(y1-y2);

        // Non-finite coordinates mean the lines have no single meeting point, so parallel segments
        // and overlapping collinear segments both return false.
        if (Double.isNaN(x0) || Double.isInfinite(x0) || Double.isNaN(y0) || Double.isInfinite(y0)) {
            return false;
        } else {
            // The meeting point of the lines may fall outside either segment. Each segment is
            // checked with the distance-sum test, whose 0.001 tolerance absorbs rounding in x0 and
            // y0.
            if (!isPointOnLine(x3, y3, x4, y4, x0, y0)) {
                return false;
            }

            if (!isPointOnLine(x1, y1, x2, y2, x0, y0)) {
                return false;
            }

            // Logs each hit at error level before returning true.
            Log.e("isLineIntersept","isLineIntersept = TRUE");
            return true;
        }
    }

    /**
     * A point lies on the segment when its distances to the two ends add up to the segment length,
     * within 0.001. Example: for segment (0,0)-(4,0), point (2,0) gives 4 - 2 - 2 = 0, so true;
     * point (2,1) gives about 4 - 4.472, which is off by 0.472, so false. The endpoints themselves
     * pass because one of d2 and d3 is zero.
     */
    public static boolean isPointOnLine(double x1, double y1, double x2, double y2, double x, double y) {
        double d1 = Math.abs(distance(x1,y1,x2,y2));
        double d2 = Math.abs(distance(x1,y1,x,y));
        double d3 = Math.abs(distance(x2,y2,x,y));
        if (Math.abs(d1 - d2 - d3) > 0.001) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Euclidean distance between two points in the same coordinate space; the result is never
     * negative.
     */
    public static double distance(double x1, double y1, double x2, double y2) {
        double d = 0.0;
        d = Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
        return d;
    }


    /**
     * Applies a selection change to a region: enabledItems are bound to it and disabledItems are
     * unbound. Each list is split into eight item types by instanceof and sent as at most one
     * request per type, so at most sixteen requests go out. Either list may be null and is then
     * skipped. region must not be null, because loadItemsForce and every bind request dereference
     * it.
     */
    public static void updateRegionItems(List<CFloorItemWithRegion> enabledItems,
                                         List<CFloorItemWithRegion> disabledItems,
                                         final CRegion region) {

        /**
         * Getting list of selected items
         */
        if (enabledItems != null) {
            // A fresh set of typed lists is made for each branch, so enabled and disabled items
            // never share a group.
            List<CLabel> labels = new ArrayList<>();
            List<CIcon> icons = new ArrayList<>();
            List<CBeacon> beacons = new ArrayList<>();
            List<CEmployee> employees = new ArrayList<>();
            List<CContainer> containers = new ArrayList<>();
            List<CWifiAccessPoint> wifiAccessPoints = new ArrayList<>();
            List<CImage360Degree> image360Degrees = new ArrayList<>();
            List<CHeatmarker> heatmarkers = new ArrayList<>();

            // The instanceof checks run in a fixed order and the first match wins. Items of any
            // other CFloorItemWithRegion type match none of them and are ignored.
            for (CFloorItemWithRegion region1 : enabledItems) {
                if (region1 instanceof CLabel) {
                    labels.add((CLabel) region1);
                } else if (region1 instanceof CIcon) {
                    icons.add((CIcon) region1);
                } else if (region1 instanceof CBeacon) {
                    beacons.add((CBeacon) region1);
                } else if (region1 instanceof CEmployee) {
                    employees.add((CEmployee) region1);
                } else if (region1 instanceof CContainer) {
                    containers.add((CContainer) region1);
                } else if (region1 instanceof CWifiAccessPoint) {
                    wifiAccessPoints.add((CWifiAccessPoint) region1);
                } else if (region1 instanceof CImage360Degree) {
                    image360Degrees.add((CImage360Degree) region1);
                } else if (region1 instanceof CHeatmarker) {
                    heatmarkers.add((CHeatmarker) region1);
                }
            }

            // ---- updating region labels ----
            if (labels.size() > 0) {
                // Each group is sent only when non-empty, so no request ever goes out with an
                // empty id array.
                updateRegionLabel(labels, region);
            }

            // ---- updating region icons ----
            if (icons.size() > 0) {
                updateRegionIcon(icons, region);
            }

            // ---- updating region beacons ----
            if (beacons.size() > 0) {
                updateRegionBeacons(beacons, region);
            }

            // ---- updating region employees ----
            if (employees.size() > 0) {
                updateRegionEmployee(employees, region);
            }

            // ---- updating region containers ----
            if (containers.size() > 0) {
                updateRegionContainer(containers, region);
            }

            // ---- updating region wifi access points ----
            if (wifiAccessPoints.size() > 0) {
                updateRegionWifiAccessPoint(wifiAccessPoints, region);
            }

            // ---- updating region image 360 degree ----
            if (image360Degrees.size() > 0) {
                updateRegionImage360Degree(image360Degrees, region);
            }

            // ---- updating region heatmarkers ----
            if (heatmarkers.size() > 0) {
                updateRegionHeatmarker(heatmarkers, region);
            }
        }

        /**
         * Getting list of not selected items
         */
        if (disabledItems != null) {
            List<CLabel> labels = new ArrayList<>();
            List<CIcon> icons = new ArrayList<>();
            List<CBeacon> beacons = new ArrayList<>();
            List<CEmployee> employees = new ArrayList<>();
            List<CContainer> containers = new ArrayList<>();
            List<CWifiAccessPoint> wifiAccessPoints = new ArrayList<>();
            List<CImage360Degree> image360Degrees = new ArrayList<>();
            List<CHeatmarker> heatmarkers = new ArrayList<>();

            // Same split as the enabled branch; the groups here go to the matching unbind methods.
            for (CFloorItemWithRegion region1 : disabledItems) {
                if (region1 instanceof CLabel) {
                    labels.add((CLabel) region1);
                } else if (region1 instanceof CIcon) {
                    icons.add((CIcon) region1);
                } else if (region1 instanceof CBeacon) {
                    beacons.add((CBeacon) region1);
                } else if (region1 instanceof CEmployee) {
                    employees.add((CEmployee) region1);
                } else if (region1 instanceof CContainer) {
                    containers.add((CContainer) region1);
                } else if (region1 instanceof CWifiAccessPoint) {
                    wifiAccessPoints.add((CWifiAccessPoint) region1);
                } else if (region1 instanceof CImage360Degree) {
                    image360Degrees.add((CImage360Degree) region1);
                } else if (region1 instanceof CHeatmarker) {
                    heatmarkers.add((CHeatmarker) region1);
                }
            }

            // ---- removing region labels ----
            if (labels.size() > 0) {
                // Unbind requests carry only item ids, not the region id. The region is used only
                // to update its local lists on success.
                deleteRegionLabel(labels, region);
            }

            // ---- removing region icons ----
            if (icons.size() > 0) {
                deleteRegionIcon(icons, region);
            }

            // ---- removing region beacons ----
            if (beacons.size() > 0) {
                deleteRegionBeacon(beacons, region);
            }

            // ---- removing region employees ----
            if (employees.size() > 0) {
                deleteRegionEmployee(employees, region);
            }

            // ---- removing region containers ----
            if (containers.size() > 0) {
                deleteRegionContainer(containers, region);
            }

            // ---- removing region wifi access points ----
            if (wifiAccessPoints.size() > 0) {
                deleteRegionWifiAccessPoint(wifiAccessPoints, region);
            }

            // ---- removing region IMAGE 360 DEGREE ----
            if (image360Degrees.size() > 0) {
                deleteRegionImage360Degree(image360Degrees, region);
            }

            // ---- removing region HEATMARKER ----
            if (heatmarkers.size() > 0) {
                deleteRegionHeatmarker(heatmarkers, region);
            }
        }

        if (enabledItems != null) {
            // Logs the sizes of both input lists at error level.
            Log.e("RegionUtils", "selectedItems " + enabledItems.size());
        }

        if (disabledItems != null) {
            Log.e("RegionUtils", "deselectedItems " + disabledItems.size());
        }

        // Called once every request has been issued, not from any success callback, so it is not
        // ordered after results delivered later.
        region.loadItemsForce();
    }

    /**
     * Copies each item's server id, in list order, into a primitive array for the request; an
     * empty list yields an empty array.
     */
    private static long[] getIdsArray(List<CFloorItemWithRegion> floorItemWithRegions) {
        long[] ids = new long[floorItemWithRegions.size()];

        for (int i = 0; i < floorItemWithRegions.size(); i++) {
            // The ids are read now, so the request sends the items as they are at call time.
            ids[i] = floorItemWithRegions.get(i).getServerId();
        }

        return ids;
    }

    /**
     * Binds labels to the region on the server by sending the label ids and the region's server
     * id. On success each label gets its region set and saved, and is added to region.getLabels()
     * unless already there. On failure no local state changes, and onException reports the error.
     */
    public static void updateRegionLabel(final List<CLabel> labels, final CRegion region) {
        // The labels are copied into a List<CFloorItemWithRegion> because Java generics are
        // invariant: a List<CLabel> cannot be passed to getIdsArray directly.
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(labels);
        NetworkModule
                .v1()
                .regions()
                .bindLabels(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                // The loop reads the caller's labels list when the callback runs,
                                // not a snapshot, so changes made to that list while the request
                                // is pending show up here.
                                for (CLabel label : labels) {
                                    label.setRegion(region);
                                    label.save();

                                    // The contains check keeps the region's list free of
                                    // duplicates when a label already belongs to it; it relies on
                                    // CLabel's equals.
                                    if (!region.getLabels().contains(label)) {
                                        region.getLabels().add(label);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for icons through bindIcons, mirrored into region.getIcons() on success.
     */
    public static void updateRegionIcon(final List<CIcon> icons, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(icons);
        NetworkModule
                .v1()
                .regions()
                .bindIcons(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CIcon icon : icons) {
                                    icon.setRegion(region);
                                    icon.save();

                                    if (!region.getIcons().contains(icon)) {
                                        region.getIcons().add(icon);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for beacons through bindBeacons, mirrored into region.getBeacons().
     */
    public static void updateRegionBeacons(final List<CBeacon> beacons, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(beacons);
        NetworkModule
                .v1()
                .regions()
                .bindBeacons(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CBeacon beacon : beacons) {
                                    beacon.setRegion(region);
                                    beacon.save();

                                    if (!region.getBeacons().contains(beacon)) {
                                        region.getBeacons().add(beacon);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for employees through bindEmployees, mirrored into region.getEmployees().
     */
    public static void updateRegionEmployee(final List<CEmployee> employees, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(employees);
        NetworkModule
                .v1()
                .regions()
                .bindEmployees(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CEmployee employee : employees) {
                                    employee.setRegion(region);
                                    employee.save();

                                    if (!region.getEmployees().contains(employee)) {
                                        region.getEmployees().add(employee);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for containers through bindContainers, mirrored into
     * region.getContainers().
     */
    public static void updateRegionContainer(final List<CContainer> containers, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(containers);
        NetworkModule
                .v1()
                .regions()
                .bindContainers(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CContainer container : containers) {
                                    container.setRegion(region);
                                    container.save();

                                    if (!region.getContainers().contains(container)) {
                                        region.getContainers().add(container);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for Wi-Fi access points; on success they are mirrored into
     * region.getWirelesses(), the list the region keeps them in.
     */
    public static void updateRegionWifiAccessPoint(final List<CWifiAccessPoint> wifiAccessPoints, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(wifiAccessPoints);
        NetworkModule
                .v1()
                .regions()
                .bindWifiAccessPoints(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CWifiAccessPoint wifiAccessPoint : wifiAccessPoints) {
                                    wifiAccessPoint.setRegion(region);
                                    wifiAccessPoint.save();

                                    if (!region.getWirelesses().contains(wifiAccessPoint)) {
                                        region.getWirelesses().add(wifiAccessPoint);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for 360-degree images through bindImages360Degree, mirrored into
     * region.getImages360Degree().
     */
    public static void updateRegionImage360Degree(final List<CImage360Degree> image360Degrees, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(image360Degrees);
        NetworkModule
                .v1()
                .regions()
                .bindImages360Degree(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CImage360Degree image360Degree : image360Degrees) {
                                    image360Degree.setRegion(region);
                                    image360Degree.save();

                                    if (!region.getImages360Degree().contains(image360Degree)) {
                                        region.getImages360Degree().add(image360Degree);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same bind flow for heatmarkers through bindHeatmarkers, mirrored into
     * region.getHeatmarkers().
     */
    public static void updateRegionHeatmarker(final List<CHeatmarker> heatmarkers, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(heatmarkers);
        NetworkModule
                .v1()
                .regions()
                .bindHeatmarkers(
                        getIdsArray(floorItemWithRegions), region.getServerId(),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CHeatmarker heatmarker : heatmarkers) {
                                    heatmarker.setRegion(region);
                                    heatmarker.save();

                                    if (!region.getHeatmarkers().contains(heatmarker)) {
                                        region.getHeatmarkers().add(heatmarker);
                                    }
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }


    /**
     * Unbinds labels on the server by id alone. On success each label's region is cleared and
     * saved, and the label is removed from the given region's list. List.remove leaves the list
     * unchanged when the label is absent, so labels that were never in this region cause no error.
     */
    public static void deleteRegionLabel(final List<CLabel> labels, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(labels);
        NetworkModule
                .v1()
                .regions()
                .unbindLabels(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CLabel label : labels) {
                                    label.setRegion(null);
                                    label.save();
                                    // Removal matches by equals, like the contains check used when
                                    // binding.
                                    region.getLabels().remove(label);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for icons, removing them from region.getIcons() on success.
     */
    public static void deleteRegionIcon(final List<CIcon> icons, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(icons);
        NetworkModule
                .v1()
                .regions()
                .unbindIcons(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CIcon icon : icons) {
                                    icon.setRegion(null);
                                    icon.save();
                                    region.getIcons().remove(icon);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for beacons, removing them from region.getBeacons().
     */
    public static void deleteRegionBeacon(final List<CBeacon> beacons, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(beacons);
        NetworkModule
                .v1()
                .regions()
                .unbindBeacons(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CBeacon beacon : beacons) {
                                    beacon.setRegion(null);
                                    beacon.save();
                                    region.getBeacons().remove(beacon);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for employees, removing them from region.getEmployees().
     */
    public static void deleteRegionEmployee(final List<CEmployee> employees, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(employees);
        NetworkModule
                .v1()
                .regions()
                .unbindEmployees(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CEmployee employee : employees) {
                                    employee.setRegion(null);
                                    employee.save();
                                    region.getEmployees().remove(employee);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for containers, removing them from region.getContainers().
     */
    public static void deleteRegionContainer(final List<CContainer> containers, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(containers);
        NetworkModule
                .v1()
                .regions()
                .unbindContainers(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CContainer container : containers) {
                                    container.setRegion(null);
                                    container.save();
                                    region.getContainers().remove(container);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for Wi-Fi access points, removing them from region.getWirelesses().
     */
    public static void deleteRegionWifiAccessPoint(final List<CWifiAccessPoint> wifiAccessPoints, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(wifiAccessPoints);
        NetworkModule
                .v1()
                .regions()
                .unbindWifiAccessPoints(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CWifiAccessPoint wifiAccessPoint : wifiAccessPoints) {
                                    wifiAccessPoint.setRegion(null);
                                    wifiAccessPoint.save();
                                    region.getWirelesses().remove(wifiAccessPoint);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for 360-degree images, removing them from region.getImages360Degree().
     */
    public static void deleteRegionImage360Degree(final List<CImage360Degree> image360Degrees, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(image360Degrees);
        NetworkModule
                .v1()
                .regions()
                .unbindImages360Degree(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CImage360Degree image360Degree : image360Degrees) {
                                    image360Degree.setRegion(null);
                                    image360Degree.save();

                                    region.getImages360Degree().remove(image360Degree);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * The same unbind flow for heatmarkers, removing them from region.getHeatmarkers().
     */
    public static void deleteRegionHeatmarker(final List<CHeatmarker> heatmarkers, final CRegion region) {
        List<CFloorItemWithRegion> floorItemWithRegions = new ArrayList<>();
        floorItemWithRegions.addAll(heatmarkers);
        NetworkModule
                .v1()
                .regions()
                .unbindHeatmarkers(
                        getIdsArray(floorItemWithRegions),
                        new Callback<Void>() {
                            @Override
                            public void success(Void value) {
                                for (CHeatmarker heatmarker : heatmarkers) {
                                    heatmarker.setRegion(null);
                                    heatmarker.save();

                                    region.getHeatmarkers().remove(heatmarker);
                                }
                            }

                            @Override
                            public void failure(Throwable throwable) {
                                onException(throwable);
                            }
                        }
                );
    }

    /**
     * Shared failure handler for every bind and unbind request. It posts a toast built from the
     * throwable, then a hide event for the progress dialog, both on CApplication.BUS, so a
     * progress dialog is dismissed even when the request fails.
     */
    private static void onException(Throwable throwable) {
        CApplication.BUS.post(ToastEvent.from(throwable));
        CApplication.BUS.post(ProgressDialogEvent.hide());
    }
}
