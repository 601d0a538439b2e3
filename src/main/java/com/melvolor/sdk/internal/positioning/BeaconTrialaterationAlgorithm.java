/*
 * Estimates the device position by trilateration from the three nearest beacons, working in map
 * screen pixels. addAccessPoint buffers readings closer than 10 distance units in beaconSet and
 * blends a repeated reading of one beacon into the stored entry. Each repeat lowers
 * firstBeaconsCount; at zero, calculateMyPosition sorts the buffer by distance, seeds myPosition
 * with the nearest beacon and posts the trilateration to the UI thread, and the buffer is emptied.
 * The posted task smooths its fix into myPosition under the instance lock. refresh bumps
 * positionGeneration so that tasks posted before a clear are dropped.
 */
package com.melvolor.sdk.internal.positioning;

import android.graphics.Point;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.MainDeepZoomListener;
import com.melvolor.sdk.internal.utils.MapUtils;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.utils.DeepZoomListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class BeaconTrialaterationAlgorithm implements IPositioningAlgorithm<CBeacon> {

    /**
     * Readings for the current round. Duplicates are detected through CBeacon's own equals and
     * hashCode, and the set is emptied after every calculation.
     */
    private Set<CBeacon> beaconSet = new HashSet<>();
    /**
     * Countdown of repeated readings left before the next calculation. It is reset to 10 after
     * each calculation and lowered by localRefresh when few beacons survive.
     */
    private volatile int firstBeaconsCount = 10;
    /**
     * Volatile so that getPosition can read it without taking the lock.
     */
    private volatile LatLng myPosition;
    /**
     * Incremented by refresh. Posted trilateration tasks capture it and drop their result if it
     * changed in the meantime.
     */
    private int positionGeneration;
    private List<CBeacon> sortedBeaconList = new ArrayList<>();

    /**
     * Resets all round state under the lock; the generation bump invalidates trilateration tasks
     * already queued on the UI thread.
     */
    private synchronized void refresh(int firstBeaconsCount) {
        beaconSet.clear();
        this.firstBeaconsCount = firstBeaconsCount;
        myPosition = null;
        positionGeneration++;
        sortedBeaconList.clear();
    }

    @Override
    public synchronized void addAccessPoint(CBeacon accessPoint) {
        if (beaconSet != null) {
            int power = AlgorithmSettingsManager.get()
                    .weighted()
                    .getPowerValue();
            // Readings estimated at 10 or more units away are ignored and do not count toward the
            // next calculation.
            if (accessPoint.calculateDistance(power) < 10) {
                // add returns false when an equal beacon is already buffered. Only then is the
                // stored entry updated and the countdown lowered, so only a repeated reading moves
                // the round forward.
                if (!beaconSet.add(accessPoint)) {
                    for (CBeacon beaconExistent : beaconSet) {
                        if (beaconExistent.getUniqueCombination()
                                .equalsIgnoreCase(accessPoint.getUniqueCombination())) {
                            // If the stored reading is more than 2 units farther than the new one,
                            // the two are averaged equally; otherwise the stored value keeps four
                            // fifths of the weight. Example: stored RSSI -70 and new -60 give -65
                            // in the first case and (-280 - 60) / 5 = -68 in the second.
                            if (beaconExistent.calculateDistance(power) -
                                    accessPoint.calculateDistance(power) > 2) {
                                beaconExistent.setRssi((int) ((beaconExistent.getRssi() + accessPoint
                                        .getRssi()) / 2f));
                                beaconExistent.setPower((int) ((beaconExistent.getPower() + accessPoint
                                        .getPower()) / 2f));
                            } else {
                                beaconExistent.setRssi((int) ((beaconExistent.getRssi() * 4 +
                                        accessPoint.getRssi()) / 5f));
                                beaconExistent.setPower((int) ((beaconExistent.getPower() * 4 +
                                        accessPoint.getPower()) / 5f));
                            }
                            // The stored entry takes the newest reported position.
                            beaconExistent.setPosition(accessPoint.getPosition());
                        }
                    }

                    firstBeaconsCount--;
                }
            }
        }

        // With the default countdown of 10, ten repeated readings trigger one calculation. The
        // buffer is then emptied so the next round starts from fresh sightings.
        if (firstBeaconsCount <= 0) {
            calculateMyPosition();
            firstBeaconsCount = 10;
            beaconSet.clear();
        }
    }

    @Override
    public List<CBeacon> getAccessPoints() {
        // This algorithm does not expose its beacons; callers get UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public LatLng getPosition() {
        // The smoothed fix, or null before the first calculation and after clear.
        return myPosition;
    }

    @Override
    public void clear() {
        refresh(10);
    }

    @Override
    public void refreshAccessPoints() {
        // The filtering runs off the calling thread and takes the instance lock, so it waits for
        // any addAccessPoint already in progress.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                localRefresh();
            }
        });
    }

    private synchronized void localRefresh() {
        Iterator<CBeacon> iterator = beaconSet.iterator();
        while (iterator.hasNext()) {
            // Drops buffered beacons whose RSSI is below the negated distance threshold; with a
            // threshold of 90, a reading of -95 is removed and -85 is kept.
            if (iterator.next()
                    .getRssi() < -AlgorithmSettingsManager.get()
                    .global()
                    .getDistanceThreshold()) {
                iterator.remove();
            }
        }
        // When fewer than 10 beacons remain, the countdown is shortened to the gap, so with 7 left
        // only 3 more repeated readings are needed.
        if (beaconSet.size() < 10) {
            firstBeaconsCount = 10 - beaconSet.size();
        }
    }

    @Override
    public double getWeight() {
        return AlgorithmSettingsManager.get()
                .weighted()
                .getTriangulationWeight();
    }

    /**
     * Called only from synchronized addAccessPoint, so it holds the instance lock while it reads
     * the buffer.
     */
    private void calculateMyPosition() {
        if (beaconSet != null) {
            sortedBeaconList.clear();
            // The set is copied into a list so it can be sorted nearest first.
            sortedBeaconList.addAll(beaconSet);

            final int power = AlgorithmSettingsManager.get()
                    .weighted()
                    .getPowerValue();
            if (sortedBeaconList.size() > 1) {
                Collections.sort(sortedBeaconList, new Comparator<CBeacon>() {
                    @Override
                    public int compare(CBeacon lhs, CBeacon rhs) {
                        return Double.compare(lhs.calculateDistance(power), rhs.calculateDistance(power));
                    }
                });
            }

            // Only the first calculation after a clear takes the nearest beacon's position
            // directly, which gives a fix before trilateration has produced one.
            if (myPosition == null && sortedBeaconList.size() > 0) {
                myPosition = sortedBeaconList.get(0)
                        .getPosition();
            }

            // Trilateration needs three beacons and a map listener; without them myPosition keeps
            // its current value.
            if (sortedBeaconList.size() > 2) {
                MainDeepZoomListener deepZoomListener = MainDeepZoomListener.get();
                if (deepZoomListener != null) {
                    getLocationWithTrilateration(deepZoomListener.getGoogleMap(),
                            sortedBeaconList.get(0),
                            sortedBeaconList.get(1),
                            sortedBeaconList.get(2));
                }
            }
        }
    }

    /**
     * Intersects three circles: each beacon's screen point as the centre and its estimated
     * distance, converted to pixels, as the radius. Projection and the state update run together
     * in one task posted to the UI thread.
     */
    private void getLocationWithTrilateration(final GoogleMap googleMap,
                                              final CBeacon beaconA,
                                              final CBeacon beaconB,
                                              final CBeacon beaconC) {
        if (beaconA != null && beaconB != null && beaconC != null) {
            final int power = AlgorithmSettingsManager.get()
                    .weighted()
                    .getPowerValue();

            // When the zoom mode is not MODE_DEFAULT, distances are multiplied by SCALE_FACTOR
            // before they are converted to pixels.
            final float scale =
                    CApplication.state().getZoomMode() == DeepZoomListener.MODE_DEFAULT ? 1 : DeepZoomListener.SCALE_FACTOR;
            // Captured now so that a refresh between posting and running causes this result to be
            // discarded.
            final int generation = positionGeneration;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Projection projection = CApplication.state().getProjection(googleMap);

                    Point screenPositionA = projection.toScreenLocation(beaconA.getPosition());
                    Point screenPositionB = projection.toScreenLocation(beaconB.getPosition());
                    Point screenPositionC = projection.toScreenLocation(beaconC.getPosition());

                    if (screenPositionA != null && screenPositionB != null && screenPositionC != null) {
                        // Trilateration on screen coordinates
                        if (screenPositionA.x != 0 && screenPositionA.y != 0) {
                            if (screenPositionB.x != 0 && screenPositionB.y != 0) {
                                if (screenPositionC.x != 0 && screenPositionC.y != 0) {
                                    double x1 = screenPositionA.x;
                                    double y1 = screenPositionA.y;
                                    double x2 = screenPositionB.x;
                                    double y2 = screenPositionB.y;
                                    double x3 = screenPositionC.x;
                                    double y3 = screenPositionC.y;

                                    double distanceA = beaconA.calculateDistance(power);
                                    distanceA = MapUtils.metersToEquatorPixels(projection,
                                            scale * distanceA,
                                            beaconA.getPosition());
                                    double distanceB = beaconB.calculateDistance(power);
                                    distanceB = MapUtils.metersToEquatorPixels(projection,
                                            scale * distanceB,
                                            beaconB.getPosition());
                                    double distanceC = beaconC.calculateDistance(power);
                                    distanceC = MapUtils.metersToEquatorPixels(projection,
                                            scale * distanceC,
                                            beaconC.getPosition());

                                    // Subtracting circle B's equation from A's, and C's from B's,
                                    // gives the linear pair 2x(x2-x1) + 2y(y2-y1) = A and
                                    // 2x(x3-x2) + 2y(y3-y2) = B.
                                    double A = distanceA * distanceA - distanceB * distanceB - x1 * x1 -
                                            y1 * y1 + x2 * x2 + y2 * y2;
                                    double B = distanceB * distanceB - distanceC * distanceC - x2 * x2 -
                                            y2 * y2 + x3 * x3 + y3 * y3;

                                    // D is the determinant of that pair. It is zero when the three
                                    // screen points are collinear; no single point solves the
                                    // system then, so nothing changes.
                                    double D = (x2 - x1) * (y3 - y2) - (x3 - x2) * (y2 - y1);
                                    if (D == 0) {
                                        return;
                                    }

                                    // Cramer's rule for x. Example: beacons at (100,100),
                                    // (200,100) and (100,200), with the device at (130,140), give
                                    // A = 26000, B = 2000 and D = 10000, so x = 2600000 / 20000 =
                                    // 130; since y1 equals y2, y = (2000 + 26000) / 200 = 140.
                                    double x = (A * (y3 - y2) - B * (y2 - y1)) / (D * 2);
                                    // y is solved from each linear equation and the two results
                                    // are averaged; an equation without a y term (two beacons at
                                    // the same screen y) is left out.
                                    double y;
                                    // Because D is nonzero, y1, y2 and y3 cannot all be equal, so
                                    // every branch divides by a nonzero difference.
                                    if (y2 == y1) {
                                        y = (B - (x * 2) * (x3 - x2)) / ((y3 - y2) * 2);
                                    } else if (y3 == y2) {
                                        y = (A - (x2 - x1) * (x * 2)) / ((y2 - y1) * 2);
                                    } else {
                                        y = ((A - (x2 - x1) * (x * 2)) / ((y2 - y1) * 2) +
                                                (B - (x * 2) * (x3 - x2)) / ((y3 - y2) * 2)) / 2;
                                    }

                                    // Pixel coordinates are truncated to int before they are
                                    // mapped back to a LatLng.
                                    LatLng latLng = projection.fromScreenLocation(new Point((int) x,
                                                    (int) y));

                                    synchronized (BeaconTrialaterationAlgorithm.this) {
                                        if (generation != positionGeneration) {
                                            return;
                                        }
                                        // The first fix is taken as it is. A later fix moves the
                                        // old position 20 percent of the way toward the new one,
                                        // so latitude 10.0 and a new 10.5 give 10.1, and the
                                        // result is then pulled toward nearby beacons. A null fix
                                        // leaves an existing position alone.
                                        if (myPosition == null) {
                                            myPosition = latLng;
                                        } else if (latLng != null) {
                                            LatLng myOldPosition = new LatLng(myPosition.latitude,
                                                    myPosition.longitude);

                                            double latitude = myOldPosition.latitude +
                                                    (latLng.latitude - myOldPosition.latitude) * 0.2;
                                            double longitude = myOldPosition.longitude +
                                                    (latLng.longitude - myOldPosition.longitude) *
                                                            0.2;
                                            latLng = new LatLng(latitude, longitude);
                                            latLng = addAccuracyNearOfBeacon(beaconA,
                                                    beaconB,
                                                    beaconC,
                                                    latLng);

                                            myPosition = latLng;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each of the three beacons estimated under 2 units away pulls the position 20 percent toward
     * itself, one after another, so the pulls compound. Example: latitude 10.0 and beacon A at
     * 10.5 give 10.1; if B at 10.0 is also close, the result is 10.08.
     */
    private LatLng addAccuracyNearOfBeacon(final CBeacon beaconA,
                                           final CBeacon beaconB,
                                           final CBeacon beaconC,
                                           LatLng latLng) {
        if (latLng == null) return null;
        int power = AlgorithmSettingsManager.get()
                .weighted()
                .getPowerValue();
        if (beaconA.calculateDistance(power) < 2) {
            LatLng newPosition = beaconA.getPosition();

            double latitude = latLng.latitude + (newPosition.latitude - latLng.latitude) * 0.2;
            double longitude = latLng.longitude + (newPosition.longitude - latLng.longitude) * 0.2;
            latLng = new LatLng(latitude, longitude);
        }
        if (beaconB.calculateDistance(power) < 2) {
            LatLng newPosition = beaconB.getPosition();

            double latitude = latLng.latitude + (newPosition.latitude - latLng.latitude) * 0.2;
            double longitude = latLng.longitude + (newPosition.longitude - latLng.longitude) * 0.2;
            latLng = new LatLng(latitude, longitude);
        }
        if (beaconC.calculateDistance(power) < 2) {
            LatLng newPosition = beaconC.getPosition();

            double latitude = latLng.latitude + (newPosition.latitude - latLng.latitude) * 0.2;
            double longitude = latLng.longitude + (newPosition.longitude - latLng.longitude) * 0.2;
            latLng = new LatLng(latitude, longitude);
        }
        return latLng;
    }
}
