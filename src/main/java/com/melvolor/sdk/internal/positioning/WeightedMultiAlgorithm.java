package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBeacon;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Composite meta-algorithm that consolidates sub-algorithms and uses weighting to determine the
 * user's location, given an input of CBeacons.
 */
class WeightedMultiAlgorithm implements IPositioningAlgorithm<CBeacon> {

    /**
     * Keyed by getUniqueCombination, so adding the same beacon again replaces it and restarts its
     * age; the concurrent map allows trimBeacons to remove entries while iterating.
     */
    private final Map<String, CBeacon>                              beacons;
    private final List<Pair<IPositioningAlgorithm, Double>>         algorithms;

    public WeightedMultiAlgorithm(IPositioningAlgorithm... positioningAlgorithms) {

        this.beacons = new ConcurrentHashMap<>();
        this.algorithms = new ArrayList<>();

        for (IPositioningAlgorithm pa : positioningAlgorithms) {
            // Each weight is read once here; later changes to a sub-algorithm's weight are not
            // seen.
            Pair<IPositioningAlgorithm, Double> pair = new Pair<>(pa, pa.getWeight());
            algorithms.add(pair);
        }
    }

    @Override
    public void addAccessPoint(CBeacon beacon) {
        if (beacon == null)
            throw new IllegalArgumentException("CBeacon cannot be null when adding to WeightedMultiAlgorithm.");

        for (Pair<IPositioningAlgorithm, Double> pair : algorithms)
            pair.first.addAccessPoint(beacon);

        // The add time is the basis for trimming, so re-adding a beacon keeps it alive.
        beacon.setAddTime(Calendar.getInstance().getTimeInMillis());
        beacons.put(beacon.getUniqueCombination(), beacon);
        trimBeacons();
    }

    @Override
    public double getWeight() {
        // The composite has no weight of its own, so passing one WeightedMultiAlgorithm into
        // another throws in the constructor.
        throw new UnsupportedOperationException();
    }

    @Override
    public List<CBeacon> getAccessPoints() {
        trimBeacons();
        return new ArrayList<>(beacons.values());
    }

    private void trimBeacons() {
        for (CBeacon beacon : beacons.values()) {
            // Drops beacons whose age in milliseconds exceeds getTimeForClearing(); only this map
            // is trimmed, not the sub-algorithms.
            if ((Calendar.getInstance().getTimeInMillis() - beacon.getAddTime()) >
                            AlgorithmSettingsManager.get().position().getTimeForClearing()) {
                beacons.remove(beacon.getUniqueCombination());
                Log.v(getClass().getSimpleName(), "Beacon " + beacon.getUniqueCombination() + " removed from positioning algorithm. Added "+ (Calendar.getInstance().getTimeInMillis() - beacon.getAddTime()));
            }
        }
    }

    /**
     * Returns the user's guessed location with consideration to the weights of each
     * algorithm.
     *
     * @return the user's guessed location or null if no guess could be made.
     */
    @Override
    public LatLng getPosition() {
        List<Pair<LatLng, Double>> results = new ArrayList<>();

        for (Pair<IPositioningAlgorithm, Double> pair : algorithms) {
            LatLng p = pair.first.getPosition();
            if (p != null)
                results.add(new Pair<>(p, pair.second));
        }

        // no match was found
        if (results.size() == 0)
            return null;

        // only one algorithm returned a match, so the others made no guess
        if (results.size() == 1)
            return results.get(0).first;

        // several algorithms returned a match - so use weighting
        double x = 0, y = 0, weightSum = 0;
        // Weights are divided by their sum. With latitudes 10 and 20 at weights
        // 0.5 and 0.5 the result is 15; at 1 and 1 it is also 15.
        for (Pair<LatLng, Double> result : results) {
            x += result.first.latitude * result.second;
            y += result.first.longitude * result.second;
            weightSum += result.second;
        }
        x /= weightSum;
        y /= weightSum;
        // Only this multi-result path clears state, so after it every sub-algorithm and the beacon
        // map start empty; zero or one result leaves them untouched.
        clear();
        return new LatLng(x, y);
    }

    /**
     * Clears all sub-algorithms and all mappings of the wrapper.
     */
    @Override
    public void clear() {

        for (Pair<IPositioningAlgorithm, Double> pair : algorithms)
            pair.first.clear();

        beacons.clear();
    }

    @Override
    public void refreshAccessPoints() {

        for (Pair<IPositioningAlgorithm, Double> pair : algorithms)
            pair.first.refreshAccessPoints();
    }
}
