/*
 * Collects timestamped RSSI samples for each beacon and, on a daemon timer firing every 2000 ms,
 * turns them into a smoothed position estimate. addAccessPoint appends samples to per-beacon lists
 * that the timer task reads and prunes at the same time, which is why both the map and the lists
 * are concurrent collections. Each tick drops stale samples and lists from another floor, averages
 * RSSI for beacons with enough samples, and takes the center of the beacon positions' bounding
 * box. That box is narrowed to the strongest beacons when it is large or thin. Each beacon is then
 * pulled toward that center by an RSSI-dependent share, and the result is averaged with the
 * previous target before a per-tick movement cap updates the stored estimate that getPosition
 * returns.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBeacon;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sample map is written by addAccessPoint on caller threads while the timer thread iterates,
 * removes and averages it, so it is a ConcurrentHashMap of CopyOnWriteArrayLists.
 */
class BeaconSampleAndAverageAlgorithm implements IPositioningAlgorithm<CBeacon> {

    //--- Field containers ---//
    private final Map<String, List<CBeacon>> beacons = new ConcurrentHashMap<>();
    /**
     * Null until the first tick that gets past all early returns; written only under the instance
     * lock, in the tick and in clear, and read under it by getPosition.
     */
    private LatLng currentPosition;
    private int lowestRssi;

    //--- Private debugging fields ---//
    private final boolean DRAW_DIAGNOSTICS = false;
    /**
     * Holds at most the two latest target positions; the center of their bounds is the smoothed
     * target for the movement cap.
     */
    private List<LatLng> priorPositions = new CopyOnWriteArrayList<>();
    private Circle debugCircle = null;
    private Circle beaconDebugCircle1 = null;
    private Circle beaconDebugCircle2 = null;

    //--- Private algorithm setting fields ---//
    private Timer internalPositionUpdateTimer;
    private TimerTask internalPositionUpdateTask;
    /**
     * A beacon with fewer unexpired samples than this is left out of the current tick's average,
     * but its samples are kept for later ticks.
     */
    private final int MINIMUM_SAMPLE_SIZE = 4;

    /**
     * The timer starts in the constructor with a first delay of 0, so estimation begins as soon as
     * an instance exists and runs until the daemon thread dies with the process.
     */
    BeaconSampleAndAverageAlgorithm() {
        this.internalPositionUpdateTask = new TimerTask() {
            @Override
            public void run() {
                Map<String, CBeacon> newBeaconValues = new ConcurrentHashMap<>();
                ConcurrentHashMap<String, Integer> sampleSizes = new ConcurrentHashMap<>();

                // Sentinels so that the first averaged beacon sets both extremes; they stay at
                // these values if no beacon qualifies.
                int localLowestRSSI = Integer.MAX_VALUE;
                int localHighestRSSI = Integer.MIN_VALUE;

                // The key set of a ConcurrentHashMap is weakly consistent, so removing entries
                // while looping here does not throw.
                for (String combination : BeaconSampleAndAverageAlgorithm.this.beacons.keySet()) {
                    List<CBeacon> beaconEntries = BeaconSampleAndAverageAlgorithm.this.beacons.get(combination);

                    if (beaconEntries != null) {
                        if (beaconEntries.isEmpty()) { continue; }

                        // The floor of the first sample decides for the whole list; a list from
                        // another floor is dropped entirely. If there is no position floor, the
                        // list is kept and skipped for this tick.
                        if (PositioningModule.get().getPositionFloor() == null) { continue; }
                        if (Objects.requireNonNull(PositioningModule.get().getPositionFloor()).getServerId()
                                != beaconEntries.get(0).getFloor().getServerId()) {
                            BeaconSampleAndAverageAlgorithm.this.beacons.remove(combination);
                            continue;
                        }

                        // Removing from a CopyOnWriteArrayList inside its own for-each is allowed
                        // because the loop walks a snapshot; samples older than the configured
                        // clearing time in milliseconds are dropped.
                        for (CBeacon oldEntry : beaconEntries) {
                            if (Calendar.getInstance().getTimeInMillis() - oldEntry.getAddTime()
                                    > AlgorithmSettingsManager.get().position().getTimeForClearing()) {
                                beaconEntries.remove(oldEntry);
                            }
                        }

                        if (beaconEntries.isEmpty()) {
                            // computeIfPresent removes the key atomically, and only if the list is
                            // still empty, so a sample added by addAccessPoint between the check
                            // above and this call is not lost.
                            BeaconSampleAndAverageAlgorithm.this.beacons.computeIfPresent(combination,
                                    (key, entries) -> entries.isEmpty() ? null : entries);
                            continue;
                        }

                        if (beaconEntries.size() < MINIMUM_SAMPLE_SIZE) { continue; }

                        // Integer division truncates toward zero: samples -71, -72, -72 and -74
                        // sum to -289, and -289 / 4 gives -72 rather than -72.25.
                        int averageRssi = 0;
                        for (CBeacon entry : beaconEntries) {
                            averageRssi += entry.getRssi();
                        }
                        averageRssi = averageRssi / beaconEntries.size();

                        // The averaged beacon copies position, identifiers and power from the
                        // first sample and carries only the averaged RSSI.
                        CBeacon newBeacon = new CBeacon(beaconEntries.get(0).getFloorId());
                        newBeacon.setPosition(beaconEntries.get(0).getPosition());
                        newBeacon.setRssi(averageRssi);
                        newBeacon.setMinorValue(beaconEntries.get(0).getMinorValue());
                        newBeacon.setMajorValue(beaconEntries.get(0).getMajorValue());
                        newBeacon.setUuid(beaconEntries.get(0).getUuid());
                        newBeacon.setPower(beaconEntries.get(0).getPower());

                        newBeaconValues.put(beaconEntries.get(0).getUniqueCombination(), newBeacon);
                        sampleSizes.put(beaconEntries.get(0).getUniqueCombination(), beaconEntries.size());

                        if (newBeacon.getRssi() < localLowestRSSI) {
                            localLowestRSSI = newBeacon.getRssi();
                        }

                        if (newBeacon.getRssi() > localHighestRSSI) {
                            localHighestRSSI = newBeacon.getRssi();
                        }
                    }
                }

                LatLng beaconVisibleAveragePosition;

                boolean isAdjusted = false;
                try {
                    LatLngBounds beaconVisibilityBoundsTemp;
                    // Bounds and area are built from every stored list, including beacons left out
                    // of the average for having too few samples.
                    beaconVisibilityBoundsTemp = computeBeaconBounds(beacons);
                    Double beaconArea = computeBeaconArea(beacons);
                    double maxWidth;
                    double maxHeight;

                    if (beaconVisibilityBoundsTemp != null) {
                        // Width is measured along the southern edge and height along the western
                        // edge, both in meters.
                        maxWidth = SphericalUtil.computeDistanceBetween(new LatLng(beaconVisibilityBoundsTemp.southwest.latitude,
                                beaconVisibilityBoundsTemp.southwest.longitude), new LatLng(beaconVisibilityBoundsTemp.southwest.latitude,
                                beaconVisibilityBoundsTemp.northeast.longitude));
                        maxHeight = SphericalUtil.computeDistanceBetween(new LatLng(beaconVisibilityBoundsTemp.southwest.latitude,
                                beaconVisibilityBoundsTemp.southwest.longitude), new LatLng(beaconVisibilityBoundsTemp.northeast.latitude,
                                beaconVisibilityBoundsTemp.southwest.longitude));
                    } else {
                        // Without bounds, the width and height tests cannot pass, so only the area
                        // test can trigger narrowing.
                        maxWidth = Double.MAX_VALUE;
                        maxHeight = Double.MAX_VALUE;
                    }

                    // Large or narrow visible area: narrow the bounds down to the strongest beacons
                    if ((beaconArea > 100.0 || maxWidth < 20.0 || maxHeight < 20.0) && newBeaconValues.size() > 3) {
                        for (String key : sampleSizes.keySet()) {
                            sampleSizes.put(key, newBeaconValues.get(key).getRssi());
                        }

                        List<String> threeStrongestBeacons = getThreeStrongestBeacons(newBeaconValues);

                        beaconVisibilityBoundsTemp = computeBeaconBounds(Map.of(threeStrongestBeacons.get(0), beacons.get(threeStrongestBeacons.get(0)),
                                threeStrongestBeacons.get(1), beacons.get(threeStrongestBeacons.get(1))));

                        isAdjusted = true;
                    }

                    if (beaconVisibilityBoundsTemp != null) {
                        beaconVisibleAveragePosition = beaconVisibilityBoundsTemp.getCenter();
                    } else {
                        beaconVisibleAveragePosition = null;
                    }
                } catch (IllegalStateException e) {
                    beaconVisibleAveragePosition = null;
                }

                // The tick ends here without touching the estimate when the averaged beacon count
                // is outside the configured range or no reference center exists.
                if (newBeaconValues.size() > AlgorithmSettingsManager.get().position().getMaxNumber()
                    || newBeaconValues.size() < AlgorithmSettingsManager.get().position().getMinNumber()
                    || beaconVisibleAveragePosition == null) return;

                LatLngBounds.Builder pointsIncludedForAverage = LatLngBounds.builder();
                for (String combination : newBeaconValues.keySet()) {
                    CBeacon includedAccessPoint = newBeaconValues.get(combination);

                    // Coefficient = |RSSI|^(log(spread) / log(base)) / 100, capped at 1. With
                    // setting 10000 (base 10) and a spread of 20 dB, the exponent is about 1.30. A
                    // beacon at -30 then gets about 0.84, while one at -70 exceeds 1 and is
                    // capped, so stronger beacons stay nearer their own position. A spread of 0
                    // with a base above 1 gives exponent -Infinity and coefficient 0, which leaves
                    // each point on its beacon.
                    double differenceBetween = Math.abs(localLowestRSSI - localHighestRSSI);
                    double requiredLogBase = AlgorithmSettingsManager.get().sampleAndAverage().getRssiRangeLogBase() / 1000.0F;
                    double logPower = Math.log(differenceBetween) / Math.log(requiredLogBase);
                    double requiredLogBasePower = Math.abs(includedAccessPoint.getRssi());
                    double requiredLogBaseUnits = Math.pow(requiredLogBasePower, logPower);
                    double accessPointRelevancyCoefficient = requiredLogBaseUnits / 100;
                    if (accessPointRelevancyCoefficient > 1.0) {
                        accessPointRelevancyCoefficient = 1.0;
                    }

                    double accessPointExtentRaw = SphericalUtil.computeDistanceBetween(includedAccessPoint.getPosition(), beaconVisibleAveragePosition)
                            * accessPointRelevancyCoefficient;
                    // Rounds the offset distance to centimeters.
                    double accessPointExtentFormatted = (double) Math.round(accessPointExtentRaw * 100) / 100;
                    double accessPointHeading = SphericalUtil.computeHeading(includedAccessPoint.getPosition(), beaconVisibleAveragePosition);
                    // Moves from the beacon toward the reference center by the scaled distance; a
                    // coefficient of 1 lands on the center itself.
                    LatLng includedPointForAverage = SphericalUtil.computeOffset(includedAccessPoint.getPosition(),
                            accessPointExtentFormatted, accessPointHeading);

                    pointsIncludedForAverage.include(includedPointForAverage);
                }

                LatLngBounds listedUserLocationsBounds;
                try {
                    // The builder throws IllegalStateException when no point was included; that
                    // case ends the tick with a warning.
                    listedUserLocationsBounds = pointsIncludedForAverage.build();
                } catch (IllegalStateException e) {
                    listedUserLocationsBounds = null;
                }

                if (listedUserLocationsBounds == null) {
                    Log.w(this.getClass().getSimpleName(), "No included points for adjusted average.");

                    return;
                }
                LatLng userVisibleAveragePosition = listedUserLocationsBounds.getCenter();

                // Serializes the estimate update with clear and getPosition, which lock the same
                // instance.
                synchronized (BeaconSampleAndAverageAlgorithm.this) {
                // The first successful tick seeds the estimate, so the movement cap below always
                // has a starting point.
                if (currentPosition == null) {
                    currentPosition = new LatLng(roundDecimalDegreesTo1Meter(userVisibleAveragePosition.latitude),
                            roundDecimalDegreesTo1Meter(userVisibleAveragePosition.longitude));
                }

                LatLng targetPosition;
                // After narrowing, the narrowed beacon-bounds center is used directly instead of
                // the pulled per-beacon points.
                if (isAdjusted) {
                    targetPosition = new LatLng(roundDecimalDegreesTo1Meter(beaconVisibleAveragePosition.latitude),
                            roundDecimalDegreesTo1Meter(beaconVisibleAveragePosition.longitude));
                } else {
                    targetPosition = new LatLng(roundDecimalDegreesTo1Meter(userVisibleAveragePosition.latitude),
                            roundDecimalDegreesTo1Meter(userVisibleAveragePosition.longitude));
                }

                // Keeps a two-item window: with [A, B] stored and C arriving, the list becomes [B,
                // C], and their bounds center is the smoothed target.
                if (priorPositions.size() >= 2) {
                    priorPositions.remove(0);
                }
                priorPositions.add(targetPosition);

                LatLngBounds.Builder managedPriorPositions = LatLngBounds.builder();
                for (LatLng priorPosition : priorPositions) {
                    managedPriorPositions.include(priorPosition);
                }

                LatLng managedPriorPosition;
                try {
                    LatLngBounds managedPriorPositionBounds = managedPriorPositions.build();
                    managedPriorPosition = managedPriorPositionBounds.getCenter();
                } catch (IllegalStateException e) {
                    Log.w(this.getClass().getSimpleName(), "No included user locations to average.");

                    managedPriorPosition = null;
                }

                if (managedPriorPosition == null) {
                    currentPosition = targetPosition;

                    return;
                }

                // Moves over the configured limit but within 10 m advance exactly the limit toward
                // the target, while smaller moves and moves beyond 10 m jump straight to it. With
                // a limit of 2 m, a target 5 m away moves the estimate 2 m, and one 15 m away is
                // reached at once.
                Boolean isPositionDifferenceLarge = SphericalUtil.computeDistanceBetween(currentPosition, managedPriorPosition)
                        > AlgorithmSettingsManager.get().sampleAndAverage().getMovementLimit();
                Boolean isPositionDifferenceMassive = SphericalUtil.computeDistanceBetween(currentPosition, managedPriorPosition)
                        > 10.0;
                if (isPositionDifferenceLarge && !isPositionDifferenceMassive) {
                    double currentPositionHeading = SphericalUtil.computeHeading(currentPosition, managedPriorPosition);
                    LatLng debugPositionCap = SphericalUtil.computeOffset(currentPosition,
                            AlgorithmSettingsManager.get().sampleAndAverage().getMovementLimit(), currentPositionHeading);
                    currentPosition = new LatLng(roundDecimalDegreesTo1Meter((debugPositionCap.latitude)),
                            roundDecimalDegreesTo1Meter(debugPositionCap.longitude));
                } else {
                    currentPosition = new LatLng(roundDecimalDegreesTo1Meter(managedPriorPosition.latitude),
                            roundDecimalDegreesTo1Meter(managedPriorPosition.longitude));
                }
                }

            }
        };
        this.internalPositionUpdateTimer = new Timer("SampleAndAveragePositioningAlgorithmTime", true);
        this.internalPositionUpdateTimer.schedule(this.internalPositionUpdateTask, 0,
                2000);
    }

    /**
     * Rejects null readings, server id 0 and RSSI of -90 or weaker. The add time stamped here is
     * what the tick compares against the clearing time. compute runs atomically per key, so
     * concurrent adds cannot create two lists for one beacon.
     */
    @Override
    public void addAccessPoint(final CBeacon accessPoint) {
        if (accessPoint == null || accessPoint.getServerId() == 0 || accessPoint.getRssi() <= -90) return;

        accessPoint.setAddTime(Calendar.getInstance().getTimeInMillis());

        this.beacons.compute(accessPoint.getUniqueCombination(), (key, existing) -> {
            if (existing == null) {
                final List<CBeacon> newBeaconList = new CopyOnWriteArrayList<>();
                newBeaconList.add(accessPoint);
                return newBeaconList;
            } else {
                existing.add(accessPoint);
                return existing;
            }
        });
    }

    /**
     * Nothing to do here because expiry and pruning happen in the timer task.
     */
    @Override
    public void refreshAccessPoints() {
    }

    @Override
    public List<CBeacon> getAccessPoints() {
        // Returns one representative per beacon: the first, and so oldest, remaining sample in
        // each list.
        List<CBeacon> compatabilityBeaconList = new ArrayList<>();
        for (String combination : this.beacons.keySet()) {
            List<CBeacon> entries = this.beacons.get(combination);
            if (entries == null) { continue; }
            // The iterator works on a snapshot, so the first entry is read consistently.
            for (CBeacon firstEntry : entries) {
                compatabilityBeaconList.add(firstEntry);
                break;
            }
        }

        return compatabilityBeaconList;
    }

    /**
     * Drops every sample and the current estimate, so the next estimate starts from new readings.
     */
    @Override
    public synchronized void clear() {
        beacons.clear();
        priorPositions.clear();
        currentPosition = null;
    }

    @Override
    public synchronized LatLng getPosition() {
        return this.currentPosition;
    }

    @Override
    public double getWeight() {
        return AlgorithmSettingsManager.get().weighted().getRssiWeight();
    }

    /**
     * Sorts a copy of the averaged beacons by RSSI, strongest first (-60 before -75), and returns
     * the keys of the top three. It needs at least three entries, which the caller guarantees by
     * requiring more than three.
     */
    private List<String> getThreeStrongestBeacons(Map<String, CBeacon> map) {
        List<CBeacon> list = new LinkedList(map.values());

        Collections.sort(list, new Comparator<CBeacon>() {
            @Override
            public int compare(CBeacon o1, CBeacon o2) {
                return Integer.compare(o2.getRssi(), o1.getRssi());
            }
        });

        List<String> result = new LinkedList();
        result.add(list.get(0).getUniqueCombination());
        result.add(list.get(1).getUniqueCombination());
        result.add(list.get(2).getUniqueCombination());

        return result;
    }

    /**
     * Builds the bounding box of the first sample position of each list and returns null for an
     * empty map; every list must be non-empty because get(0) is called on each.
     */
    private LatLngBounds computeBeaconBounds(final Map<String, List<CBeacon>> beaconList) {
        LatLngBounds.Builder pointsIncludedForAverage = LatLngBounds.builder();

        for (String combination : beaconList.keySet()) {
            CBeacon includedAccessPoint = beaconList.get(combination).get(0);

            pointsIncludedForAverage.include(includedAccessPoint.getPosition());
        }

        List<LatLng> visibleEdges = new ArrayList<>();

        LatLngBounds baseBounds = null;
        try {
            baseBounds = pointsIncludedForAverage.build();

            visibleEdges.add(new LatLng(baseBounds.northeast.latitude, baseBounds.northeast.longitude));
            visibleEdges.add(new LatLng(baseBounds.northeast.latitude, baseBounds.southwest.longitude));
            visibleEdges.add(new LatLng(baseBounds.southwest.latitude, baseBounds.southwest.longitude));
            visibleEdges.add(new LatLng(baseBounds.southwest.latitude, baseBounds.northeast.longitude));
        } catch (IllegalStateException e) {
            // No beacon positions to include
        }

        return baseBounds;
    }

    /**
     * Builds the same box as computeBeaconBounds and passes its corners in the order NE, NW, SW,
     * SE to computeArea, which returns square meters.
     */
    private Double computeBeaconArea(final Map<String, List<CBeacon>> beaconList) {
        LatLngBounds.Builder pointsIncludedForAverage = LatLngBounds.builder();

        for (String combination : beaconList.keySet()) {
            CBeacon includedAccessPoint = beaconList.get(combination).get(0);

            pointsIncludedForAverage.include(includedAccessPoint.getPosition());
        }

        List<LatLng> visibleEdges = new ArrayList<>();

        try {
            LatLngBounds baseBounds = pointsIncludedForAverage.build();

            visibleEdges.add(new LatLng(baseBounds.northeast.latitude, baseBounds.northeast.longitude));
            visibleEdges.add(new LatLng(baseBounds.northeast.latitude, baseBounds.southwest.longitude));
            visibleEdges.add(new LatLng(baseBounds.southwest.latitude, baseBounds.southwest.longitude));
            visibleEdges.add(new LatLng(baseBounds.southwest.latitude, baseBounds.northeast.longitude));
        } catch (IllegalStateException e) {
            // No beacon positions to include
        }

        return SphericalUtil.computeArea(visibleEdges);
    }

    /**
     * Rounds to five decimal places, about 1.1 m of latitude: 52.1234567 becomes 52.12346.
     */
    private double roundDecimalDegreesTo1Meter(double value) {
        return (double) Math.round(value * 100000d) / 100000d;
    }
}
