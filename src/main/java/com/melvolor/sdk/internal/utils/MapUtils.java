/*
 * Static geometry helpers for map code convert between lat/lng, screen pixels, unit-sphere vectors
 * and Mercator points. They also measure distances and bearings, move a point by a distance, and
 * add shapes to a map. The overlay hit tests go through a Projection: they map points to pixels,
 * undo the overlay's bearing with the integer rotate around the overlay's position, and test the
 * bounds after mapping back. The midpoint and the LatLng rotate share getXYZ and toLatLng to move
 * between degrees and sphere vectors. The pixel and meter scale helpers read a live Projection, so
 * their results depend on the current camera.
 */
package com.melvolor.sdk.internal.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;

import com.melvolor.sdk.models.CLatLng;
import com.melvolor.sdk.models.CListLatLng;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MapUtils {
    private static final double A = 6378137.0;
    private static final double B = 6356752.314245;
    /**
     * Mean earth radius in meters; calculateDerivedPosition divides by it to turn a distance into
     * an angle.
     */
    private static final double EARTH_RADIUS = 6371000.0;
    private static final double F = 0.0033528106647474805;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private MapUtils() {
    }

    /**
     * Returns false for a null overlay; otherwise delegates with the overlay's own bounds,
     * position and bearing.
     */
    public static boolean isOnOverlay(Projection projection, GroundOverlay groundOverlay, LatLng position) {
        if (groundOverlay == null) {
            return false;
        }

        return isOnOverlay(projection,
                groundOverlay.getBounds(),
                groundOverlay.getPosition(),
                position, groundOverlay.getBearing());
    }

    public static boolean isOnOverlay(Projection projection, LatLngBounds bounds,
                                      LatLng overlayPosition, LatLng position,
                                      float bearing) {
        // Turns the point's screen position by the negative bearing around the overlay position so
        // it lines up with the unrotated bounds; for a 30 degree overlay the point is turned by
        // -30 degrees before the axis-aligned contains check.
        final LatLng rotatedPosition = projection.fromScreenLocation(
                rotate(projection.toScreenLocation(position),
                        projection.toScreenLocation(overlayPosition), -bearing));

        // A null from fromScreenLocation counts as outside.
        return rotatedPosition != null && bounds.contains(rotatedPosition);
    }

    /**
     * Stricter hit test: the point counts only when all four probes, size pixels above, left,
     * right and below its unrotated screen position, lie inside the bounds, so with size 10 a
     * point within 10 px of an edge fails.
     */
    public static boolean isOnOverlay(Projection projection, LatLng position, int size,
                                      GroundOverlay groundOverlay) {
        if (groundOverlay == null) {
            return false;
        }

        // Screen pixel of the overlay's position, used as the pivot of the rotation.
        Point groundOverlayCenter =
                projection.toScreenLocation(groundOverlay.getPosition());

        Point rotatedPosition =
                rotate(projection.toScreenLocation(position),
                        groundOverlayCenter, -groundOverlay.getBearing());

        // Screen y grows downward, so y - size is the probe above the point.
        Point bearingPointTop = new Point(rotatedPosition.x, rotatedPosition.y - size);
        Point bearingPointLeft = new Point(rotatedPosition.x - size, rotatedPosition.y);
        Point bearingPointRight = new Point(rotatedPosition.x + size, rotatedPosition.y);
        Point bearingPointBottom = new Point(rotatedPosition.x, rotatedPosition.y + size);

        return groundOverlay.getBounds().contains(projection.fromScreenLocation(bearingPointTop)) &&
                groundOverlay.getBounds().contains(projection.fromScreenLocation(bearingPointLeft)) &&
                groundOverlay.getBounds().contains(projection.fromScreenLocation(bearingPointRight)) &&
                groundOverlay.getBounds().contains(projection.fromScreenLocation(bearingPointBottom));

    }

    /**
     * Converts each CLatLng to LatLng and reuses the vector-average midpoint; an empty list throws
     * in the collection overload.
     */
    public static LatLng getMidPoint(final CListLatLng points) {
        List<LatLng> latLngs = new ArrayList<>();

        for (CLatLng point : points) {
            latLngs.add(point.asLatLng());
        }

        return getMidPoint(latLngs);
    }

    public static LatLng getMidPoint(LatLng... points) {
        return getMidPoint(Arrays.asList(points));
    }

    /**
     * Averages the points as unit vectors on the sphere rather than averaging degrees, so
     * longitudes 179 and -179 on the equator give 180 instead of 0. Two opposite points sum to the
     * zero vector, and atan2(0, 0) then yields 0, 0.
     */
    public static LatLng getMidPoint(Collection<LatLng> points) {
        if (points.isEmpty()) {
            throw new IllegalArgumentException("Empty points array");
        }

        double x = 0;
        double y = 0;
        double z = 0;

        for (LatLng point : points) {
            double[] xyz = getXYZ(point);
            x += xyz[0];
            y += xyz[1];
            z += xyz[2];
        }

        // toLatLng uses only atan2 of the components, so dividing by the count does not change the
        // resulting direction.
        return toLatLng(x / points.size(), y / points.size(), z / points.size());
    }

    /**
     * Converts a 3D vector of any length back to degrees: longitude from the x-y angle, latitude
     * from z against the horizontal length.
     */
    private static LatLng toLatLng(double x, double y, double z) {
        double longitude = Math.atan2(y, x);
        double hyp = Math.sqrt(x * x + y * y);
        double latitude = Math.atan2(z, hyp);
        return new LatLng(Math.toDegrees(latitude), Math.toDegrees(longitude));
    }

    /**
     * Scales the point's offset from the center by the factor metters in raw degrees; center
     * (0,0), point (1,2) and metters 2 give (2,4). When metters is 0 the point is returned
     * unchanged rather than moved to the center.
     */
    public static LatLng getPositionAfterScale(double centerLat, double centerLng,
                                               double latitude, double longitute,
                                               double metters) {
        // Euclidean distance in degrees between center and point, treating lat and lng as flat
        // axes.
        double distance = (double) Math.sqrt(((centerLat - latitude) * (centerLat - latitude) + (centerLng - longitute) * (centerLng - longitute)));
        double lg = distance * metters;
        // Zero happens when the point equals the center or metters is 0; returning early avoids
        // dividing by zero below.
        if (lg == 0)
            return new LatLng(latitude, longitute);
        // Dividing lg by the same distance cancels it, so each offset from the center is
        // multiplied by metters.
        LatLng position = new LatLng(centerLat + (latitude - centerLat) * lg / Math.sqrt(((centerLat - latitude) * (centerLat - latitude) + (centerLng - longitute) * (centerLng - longitute))),
                centerLng + (longitute - centerLng) * lg / Math.sqrt(((centerLat - latitude) * (centerLat - latitude) + (centerLng - longitute) * (centerLng - longitute))));
        return position;
    }

    public static LatLng getPositionAfterScale(LatLng centerPosition, LatLng position,
                                               double metters) {
        return getPositionAfterScale(centerPosition.latitude, centerPosition.longitude,
                position.latitude, position.longitude,
                metters);
    }

    /**
     * Great-circle distance in meters on a sphere of radius 6371 km; two equator points one degree
     * of longitude apart give about 111,195 m.
     */
    public static double haversine(double lat1, double lng1, double lat2, double lng2) {
        int r = 6371; // average radius of the earth in km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lng2 - lng1);
        double a =
                Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                        Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                                Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = r * c;
        // Kilometers to meters.
        return d * 1000;
    }

    public static double haversine(LatLng latLng1, LatLng latLng2) {
        return haversine(latLng1.latitude, latLng1.longitude, latLng2.latitude, latLng2.longitude);
    }


    /**
     * Rhumb-line bearing in degrees from latLng1 to latLng2, in the range 0 to 360.
     */
    public static double getBearing(LatLng latLng1, LatLng latLng2) {
        double startLat = Math.toRadians(latLng1.latitude);
        double endLat = Math.toRadians(latLng2.latitude);


        double dLong = Math.toRadians(latLng2.longitude - latLng1.longitude);
        // Takes the shorter way across the antimeridian: from longitude 170 to -170 the raw
        // difference of -340 degrees becomes +20.
        if (Math.abs(dLong) > Math.PI) {
            if (dLong > 0.0)
                dLong = -(2.0 * Math.PI - dLong);
            else
                dLong = 2.0 * Math.PI + dLong;
        }

        // rhumb line bearing
        double dPhi = Math.log(Math.tan(endLat / 2.0 + Math.PI / 4.0)
                / Math.tan(startLat / 2.0 + Math.PI / 4.0));
        // dPhi is the difference in Mercator-stretched latitude, so atan2 gives the constant
        // heading of the straight Mercator line; due east gives 90.
        double bearing = Math.atan2(dLong, dPhi);

        // Maps the -180..180 result of atan2 to 0..360, so -90 becomes 270.
        bearing = ((Math.toDegrees(bearing) + 360) % 360);
        return bearing;
    }

    /**
     * Adds a square around the marker sized by the absolute RSSI. Null is returned when the value
     * is 20 or less or above 105, when the marker or map is null, or when the marker's latitude or
     * longitude is exactly 0.
     */
    public static Polygon drawRectangle(final Marker positionMarker, final GoogleMap map, double avgRssi) {

        // abs makes -65 and 65 fall in the same band.
        avgRssi = Math.abs(avgRssi);

        double rangeOfTwoPoint = 0;

        if (positionMarker != null && map != null) {

            double latitude = positionMarker.getPosition().latitude;
            double longitude = positionMarker.getPosition().longitude;

            // Each band maps to a half-side in meters; for -65 the half-side is 4, so the square
            // is 8 m across.
            if (avgRssi > 20 && avgRssi <= 50) {
                rangeOfTwoPoint = 1.5D;
            } else if (avgRssi > 50 && avgRssi <= 60) {
                rangeOfTwoPoint = 2.5D;
            } else if (avgRssi > 60 && avgRssi <= 70) {
                rangeOfTwoPoint = 4D;
            } else if (avgRssi > 70 && avgRssi <= 80) {
                rangeOfTwoPoint = 5D;
            } else if (avgRssi > 80 && avgRssi <= 90) {
                rangeOfTwoPoint = 8.5D;
            } else if (avgRssi > 90 && avgRssi <= 105) {
                rangeOfTwoPoint = 11D;
            }

            if (rangeOfTwoPoint > 0 && rangeOfTwoPoint > 0 &&
                    latitude != 0D && longitude != 0D) {

                // Corners run top-left, top-right, bottom-right, bottom-left (x east, y north), so
                // the polygon outline does not cross itself.
                LatLng point1 = addMeters(latitude, longitude, 0 - rangeOfTwoPoint, rangeOfTwoPoint);
                LatLng point2 = addMeters(latitude, longitude, rangeOfTwoPoint, rangeOfTwoPoint);
                LatLng point3 = addMeters(latitude, longitude, rangeOfTwoPoint, 0 - rangeOfTwoPoint);
                LatLng point4 = addMeters(latitude, longitude, 0 - rangeOfTwoPoint, 0 - rangeOfTwoPoint);

                PolygonOptions polygonOptions = new PolygonOptions()
                        .add(point1, point2, point3, point4);

                return map.addPolygon(polygonOptions);
            }

        }
        return null;
    }


    /**
     * Flat-earth offset: yMeters north become degrees through the radius, and xMeters east are
     * also divided by cos(latitude) because meridians converge. 111,319 m north is about 1 degree
     * at any latitude, and the same distance east at latitude 60 is about 2 degrees. Near the
     * poles the cosine nears 0 and the longitude offset grows without bound.
     */
    public static LatLng addMeters(double latitude, double longitude,
                                   double xMeters, double yMeters) {
        double earthRadius = 6378137;  // Earth’s radius, sphere

        double longitudeOffset = xMeters / earthRadius * (180 / Math.PI) / Math.cos(latitude * (Math.PI / 180));
        double latitudeOffset = yMeters / earthRadius * (180 / Math.PI);

        return new LatLng(latitude + latitudeOffset, longitude + longitudeOffset);
    }


    /**
     * 2D rotation of point about center by angle degrees: translate to the center, rotate,
     * translate back; (1,0) around (0,0) by 90 gives about (0,1).
     */
    public static PointD rotate(final PointD point, final PointD center, final double angle) {
        final double radians = Math.toRadians(angle);

        final double x = Math.cos(radians) * (point.x - center.x)
                - Math.sin(radians) * (point.y - center.y) + center.x;
        final double y = Math.sin(radians) * (point.x - center.x)
                + Math.cos(radians) * (point.y - center.y) + center.y;

        return new PointD(x, y);
    }


    /**
     * Same rotation on integer pixels; the casts truncate toward zero, so 9.9999 becomes 9.
     */
    public static Point rotate(final Point point, final Point center, final double angle) {
        final double radians = Math.toRadians(angle);

        final double x = Math.cos(radians) * (point.x - center.x)
                - Math.sin(radians) * (point.y - center.y) + center.x;
        final double y = Math.sin(radians) * (point.x - center.x)
                + Math.cos(radians) * (point.y - center.y) + center.y;

        return new Point((int) x, (int) y);
    }

    /**
     * Rotates in a spherical Mercator plane instead of in degrees, so the angle matches what a
     * Mercator map shows. The 1024-unit world size only scales the plane, and because rotation is
     * linear the scale cancels when converting back.
     */
    public static LatLng rotateMercator(final LatLng point,
                                        final LatLng center,
                                        final double angle) {
        //in - Mercator standard
        //out - LatLng

        SphericalMercatorProjection sphericalMercatorProjection = new SphericalMercatorProjection(Math.pow(2, 10));
        com.google.maps.android.geometry.Point pointMercator = sphericalMercatorProjection.toPoint(point);
        com.google.maps.android.geometry.Point centerMercator = sphericalMercatorProjection.toPoint(center);

        final double radians = Math.toRadians(angle);

        final double x = Math.cos(radians) * (pointMercator.x - centerMercator.x)
                - Math.sin(radians) * (pointMercator.y - centerMercator.y) + centerMercator.x;
        final double y = Math.sin(radians) * (pointMercator.x - centerMercator.x)
                + Math.cos(radians) * (pointMercator.y - centerMercator.y) + centerMercator.y;

        com.google.maps.android.geometry.Point resultPoint = new com.google.maps.android.geometry.Point(x, y);

        // Converts the rotated plane point back to lat/lng with the same projection.
        return sphericalMercatorProjection.toLatLng(resultPoint);
    }

    /**
     * Rotates the point's x-y sphere components around the center's x-y components, keeps the
     * point's own z, and converts back; the center's z is not used.
     */
    public static LatLng rotate(final LatLng point, final LatLng center, final double angle) {
        final double[] startPointVector = getXYZ(point);
        final double[] endPointVector = getXYZ(center);

        final PointD resultPointD = rotate(
                new PointD(startPointVector[0], startPointVector[1]),
                new PointD(endPointVector[0], endPointVector[1]),
                angle);

        return toLatLng(resultPointD.x, resultPointD.y, startPointVector[2]);
    }


    /**
     * Vincenty's direct formula on the WGS84 ellipsoid.
     */
    public static LatLng move(final LatLng from, final double distanceInMeters, double bearing) {
        // Bearing is in degrees clockwise from north; its sine and cosine are taken once below.
        bearing = Math.toRadians(bearing);

        double alpha = Math.toRadians(from.latitude);
        double omega = Math.toRadians(from.longitude);

        double sinAlpha = Math.sin(bearing);
        double cosAlpha = Math.cos(bearing);

        double f = 1 / 298.257223563; // WGS84
        // Reduced latitude U1 on the ellipsoid, with its sine and cosine derived from tanU1.
        double tanU1 = (1 - f) * Math.tan(alpha);
        double cosU1 = 1 / Math.sqrt((1 + tanU1 * tanU1)), sinU1 = tanU1 * cosU1;
        // Angular distance on the auxiliary sphere from the equator to the start point.
        double sigma1 = Math.atan2(tanU1, cosAlpha);
        // Sine of the geodesic's azimuth where it crosses the equator.
        double sinAl = cosU1 * sinAlpha;
        double cosSq = 1 - sinAl * sinAl;
        // uSq comes from the WGS84 semi-major and semi-minor axes in meters.
        double uSq = cosSq * (6378137 * 6378137 - 6356752.314245 * 6356752.314245) / (6356752.314245 * 6356752.314245);
        double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
        // First guess of the angular distance, refined by the loop.
        double sigma0 = distanceInMeters / (6356752.314245 * A);
        double sigma = sigma0;
        double sigmaP;
        double cosSigmaM;
        double sinSigma;
        double cosSigma;
        int iterations = 0;

        // Repeats until sigma changes by at most 1e-12 radians; the counter only increases while
        // the change is still larger, and a NaN change ends the loop at once because the
        // comparison is false.
        while (true) {
            cosSigmaM = Math.cos(2 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);

            double deltaSigma = B * sinSigma
                    * (cosSigmaM + B / 4.0 * (cosSigma * (-1 + 2 * cosSigmaM * cosSigmaM) - B / 6.0 * cosSigmaM
                    * (-3 + 4 * cosSigmaM * cosSigmaM)));

            sigmaP = sigma;
            sigma = sigma0 + deltaSigma;

            if (!(Math.abs(sigma - sigmaP) > Math.pow(10, -12)) || ++iterations >= 200) {
                break;
            }
        }

        // Reaching 200 means the last check still saw a larger change, so no position is returned.
        if (iterations >= 200) throw new IllegalStateException("Formula failed to converge");

        double x = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha;
        // Destination latitude on the ellipsoid.
        double latTarget = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha,
                (1 - f) * Math.sqrt(sinAl * sinAl + x * x));

        // Compute longitude
        double lambda = Math.atan2(sinSigma * sinAlpha, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha);
        // C and the L expression correct the auxiliary-sphere longitude lambda for flattening.
        double c = f / 16 * cosSq * (4 + f * (4 - 3 * cosSq));
        double L = lambda - (1 - c) * f * sinAl
                * (sigma + c * sinSigma * (cosSigmaM + c * cosSigma * (-1 + 2 * cosSigmaM * cosSigmaM)));

        // Adding 3π, taking the remainder of 2π and subtracting π wraps longitude into -π..π; a
        // sum of 190 degrees becomes -170.
        L = omega + L + 3 * Math.PI;
        L = L % (2 * Math.PI) - Math.PI;

        latTarget = Math.toDegrees(latTarget);
        L = Math.toDegrees(L);

        return new LatLng(latTarget, L);
    }

    /**
     * Spherical destination point using the mean radius, a counterpart of move that skips the
     * ellipsoid iteration.
     */
    public static PointD calculateDerivedPosition(LatLng startPosition, double distanceInMeters, double bearing) {
        double lat = Math.toRadians(startPosition.latitude), lon = Math.toRadians(startPosition.longitude);
        // Distance as an angle in radians; each kilometer is about 1.57e-4 rad.
        double angularDistance = distanceInMeters / EARTH_RADIUS;

        bearing = Math.toRadians(bearing);

        double latitude = Math.asin(Math.sin(lat) * Math.cos(angularDistance) +
                Math.cos(lat) * Math.sin(angularDistance) * Math.cos(bearing));

        double longitude = lon + Math.atan2(Math.sin(bearing) * Math.sin(angularDistance) * Math.cos(lat),
                Math.cos(angularDistance) - Math.sin(lat) * Math.sin(latitude));

        longitude = (longitude + 3 * Math.PI) % (2 * Math.PI) - Math.PI;  // normalise to -180 - +180

        // x holds latitude and y holds longitude, in degrees.
        return new PointD(Math.toDegrees(latitude), Math.toDegrees(longitude));
    }

    /**
     * Unit vector for a lat/lng: x toward longitude 0 on the equator, y toward 90 east, z toward
     * the north pole.
     */
    private static double[] getXYZ(LatLng point) {
        final double latitude = Math.toRadians(point.latitude);
        final double longitude = Math.toRadians(point.longitude);

        return new double[]{Math.cos(latitude) * Math.cos(longitude),
                Math.cos(latitude) * Math.sin(longitude),
                Math.sin(latitude)};
    }

    /**
     * Measures how many meters 500 screen pixels span eastward from baseCoordinate at the current
     * zoom, then converts meters to pixels; if 500 px span 250 m, the ratio is 2 px per meter and
     * 10 m becomes 20 px.
     */
    public static double metersToEquatorPixels(final Projection projection,
                                               final double meters,
                                               final LatLng baseCoordinate) {
        // Both pixels start at the same place; only the second is shifted 500 px right.
        final Point baseCoordinatePixel = projection.toScreenLocation(baseCoordinate);
        final Point pointPixels = projection.toScreenLocation(baseCoordinate);
        pointPixels.x += 500;

        Location baseLocation = new Location("base");
        LatLng base = projection.fromScreenLocation(baseCoordinatePixel);
        baseLocation.setLatitude(base.latitude);
        baseLocation.setLongitude(base.longitude);

        Location baseLocation2 = new Location("base2");
        LatLng base2 = projection.fromScreenLocation(pointPixels);
        baseLocation2.setLatitude(base2.latitude);
        baseLocation2.setLongitude(base2.longitude);

        // Location.distanceTo returns meters; if the two points coincide the float division gives
        // infinity.
        final float pixelsToGoogleMineDistance = 500f / baseLocation.distanceTo(baseLocation2);

        return pixelsToGoogleMineDistance * meters;
    }

    /**
     * Inverse of metersToEquatorPixels with the same 500-pixel measurement; with 2 px per meter,
     * 20 px gives 10 m.
     */
    public static double equatorPixelsToMeters(final Projection projection,
                                               final double pixels,
                                               final LatLng baseCoordinate) {
        final Point baseCoordinatePixel = projection.toScreenLocation(baseCoordinate);
        final Point pointPixels = projection.toScreenLocation(baseCoordinate);
        pointPixels.x += 500;

        Location baseLocation = new Location("base");
        LatLng base = projection.fromScreenLocation(baseCoordinatePixel);
        baseLocation.setLatitude(base.latitude);
        baseLocation.setLongitude(base.longitude);

        Location baseLocation2 = new Location("base2");
        LatLng base2 = projection.fromScreenLocation(pointPixels);
        baseLocation2.setLatitude(base2.latitude);
        baseLocation2.setLongitude(base2.longitude);

        final float pixelsToGoogleMineDistance = 500f / baseLocation.distanceTo(baseLocation2);

        return pixels / pixelsToGoogleMineDistance;
    }

    /**
     * Euclidean pixel distance; the int subtraction happens before widening to double.
     */
    public static double getDistance(Point point, Point pointR) {
        return Math.sqrt(Math.pow((point.x - pointR.x), 2) + Math.pow((point.y - pointR.y), 2));
    }

    public static double getDistance(PointF point, PointF pointR) {
        return Math.sqrt(Math.pow((point.x - pointR.x), 2) + Math.pow((point.y - pointR.y), 2));
    }

    /**
     * Result is in degrees, not meters; haversine gives meters.
     */
    public static double getDistance(LatLng latLng1, LatLng latLng2) {
        return Math.sqrt(Math.pow((latLng1.latitude - latLng2.latitude), 2) +
                Math.pow((latLng1.longitude - latLng2.longitude), 2));
    }

    /**
     * Linear scan for the closest position by haversine distance. An empty list returns myPosition
     * itself, and among equally near points the first wins because only strictly smaller distances
     * replace the best.
     */
    public static LatLng searchNearestPositionFromList(final LatLng myPosition,
                                                       final List<LatLng> positions) {

        LatLng nearestPosition = myPosition;
        double pointRangeMax = Double.MAX_VALUE;

        for (LatLng point : positions) {
            final double tmpRange = MapUtils.haversine(myPosition, point);

            if (tmpRange < pointRangeMax) {
                pointRangeMax = tmpRange;
                nearestPosition = point;
            }
        }

        return nearestPosition;
    }

    /**
     * Closest point to p on segment s-e: u is the projection of s->p onto s->e as a fraction of
     * the segment, clamped to 0..1. With s (0,0) and e (10,0), p (4,3) gives u 0.4 and (4,0), and
     * p (-2,5) gives s.
     */
    public static PointF findPointOnLineSegment(final PointF p,
                                                final PointF s,
                                                final PointF e) {
        final PointF v = new PointF(p.x - s.x, p.y - s.y);
        final PointF a = new PointF(e.x - s.x, e.y - s.y);
        final float mag = a.x * a.x + a.y * a.y;

        // When s equals e, mag is 0 and u is NaN or infinite; the branch below returns s for that
        // case.
        final float u = (v.x * a.x + v.y * a.y) / mag;

        PointF b = new PointF();

        if (u < 0 || (s.x == e.x && s.y == e.y)) {
            b.x = s.x;
            b.y = s.y;
        } else if (u > 1) {
            b.x = e.x;
            b.y = e.y;
        } else {
            b.x = s.x + a.x * u;
            b.y = s.y + a.y * u;
        }

        return b;
    }

    /**
     * Mutable double-precision point; calculateDerivedPosition stores latitude in x and longitude
     * in y.
     */
    public static class PointD {
        public double x;
        public double y;

        public PointD(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
