/*
 * Keeps up to ten recent RSSI readings per beacon and reports the position of the beacon whose
 * median reading is strongest. addAccessPoint records readings under the lowercase unique
 * combination and arrival time, and refreshAccessPoints drops beacons whose RSSI is below the
 * distance threshold. getPosition discards beacons with no reading inside the window, picks the
 * strongest median, then clears all state. Each call therefore uses only the readings gathered
 * since the previous one.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.models.CBeacon;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gathers sporadic RSSI readings from available access points and determines position by comparing
 * the received signals.
 * <p>
 * Returns an estimate of the best position given the close access points which meet the
 * criteria for being reliable.
 */
class BeaconSimpleAlgorithm implements IPositioningAlgorithm<CBeacon> {
    private final Set<CBeacon> beacons;
    /**
     * Maps each lowercase key to arrival time and RSSI; two readings in the same millisecond keep
     * only the later one.
     */
    private final HashMap<String, HashMap<Long, Integer>> signals;
    private long timeLimit;

    private static final long TIME_LIMIT = 1000;

    BeaconSimpleAlgorithm() {
        this.beacons = new HashSet<>();
        this.signals = new HashMap<>();
        this.timeLimit = TIME_LIMIT;
        // The configured window size replaces the default of 1000 ms.
        this.timeLimit = AlgorithmSettingsManager.get().simple().getWindowSize();
    }

    @Override
    public void refreshAccessPoints() {
        localRefresh();
    }

    @Override
    public synchronized void addAccessPoint(CBeacon beacon) {
        HashMap<Long, Integer> accessPointSignals = this.signals.get(beacon.getUniqueCombination().toLowerCase());

        if (accessPointSignals == null) {
            accessPointSignals = newMap();
            this.signals.put(beacon.getUniqueCombination().toLowerCase(), accessPointSignals);
        }

        this.beacons.add(beacon);

        accessPointSignals.put(System.currentTimeMillis(), beacon.getRssi());
    }

    @Override
    public synchronized List<CBeacon> getAccessPoints() {
        return new ArrayList<>(this.beacons);
    }

    /**
     * Returns the position of the access point with the strongest median RSSI.
     * Only if it has been updated recently enough, as defined by time limit.
     *
     * @return LatLng or null of best position
     */
    @Override
    public synchronized LatLng getPosition() {
        CBeacon closestBeacon = null;
        // Starts below any real median, so the first beacon with readings always becomes the
        // candidate.
        float strongestMedian = -Integer.MAX_VALUE;

        Iterator<CBeacon> iterator = this.beacons.iterator();
        while (iterator.hasNext()) {
            final CBeacon accessPoint = iterator.next();

            final HashMap<Long, Integer> rssiByTime = signals.get(accessPoint.getUniqueCombination().toLowerCase());
            if (rssiByTime == null || rssiByTime.isEmpty()) {
                continue;
            }

            final List<Long> timestamps = new ArrayList<>(rssiByTime.keySet());
            Collections.sort(timestamps);

            // If the last entry is older than the time limit, drop the access point.
            if (System.currentTimeMillis() - timestamps.get(timestamps.size() - 1) >= this.timeLimit) {
                signals.remove(accessPoint.getUniqueCombination().toLowerCase());
                iterator.remove();
                continue;
            }

            int index1;
            int index2;

            // Median positions in the sorted RSSI list: 5 readings use index 2, 4 readings use 1
            // and 2, and 2 readings use 0 and 1.
            if (rssiByTime.size() % 2 == 1) {
                index1 = rssiByTime.size() / 2;
                index2 = index1;
            } else {
                if (rssiByTime.size() == 2) {
                    index1 = 0;
                    index2 = 1;
                } else {
                    index1 = rssiByTime.size() / 2 - 1;
                    index2 = index1 + 1;
                }
            }

            final ArrayList<Integer> sortedRssis = new ArrayList<>(rssiByTime.values());
            Collections.sort(sortedRssis);
            // Averages the two middle values as a float, so -70 and -72 give -71.0.
            final float med = (sortedRssis.get(index1) + sortedRssis.get(index2)) / 2.0f;

            if (med > strongestMedian) {
                strongestMedian = med;
                closestBeacon = accessPoint;
            }
        }

        // Empties both collections, so a second call with no new readings in between returns null.
        clear();

        return closestBeacon != null ? closestBeacon.getPosition() : null;
    }

    /**
     * Clear the algorithm
     */
    @Override
    public void clear() {
        this.beacons.clear();
        this.signals.clear();
    }

    /**
     * Removes access points below RSSI threshold.
     */
    @SuppressWarnings("ConstantConditions")
    private synchronized void localRefresh() {
        Iterator<CBeacon> iterator = this.beacons.iterator();
        while (iterator.hasNext()) {
            final CBeacon beacon = iterator.next();
            // The threshold is negated: with a setting of 80, beacons whose stored RSSI is below
            // -80 are removed together with their readings.
            if (beacon.getRssi() < -AlgorithmSettingsManager.get().global().getDistanceThreshold()) {
                signals.remove(beacon.getUniqueCombination().toLowerCase());
                iterator.remove();
            }
        }
    }

    /**
     * Insertion-ordered map that evicts its eldest entry once an eleventh is added, so at most ten
     * readings are kept per beacon.
     */
    private static HashMap<Long, Integer> newMap() {
        return new LinkedHashMap<Long, Integer>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Long, Integer> eldest) {
                return size() > 10;
            }
        };
    }

    @Override
    public double getWeight() {
        // Fixed weight, independent of any settings.
        return 1.0;
    }
}
