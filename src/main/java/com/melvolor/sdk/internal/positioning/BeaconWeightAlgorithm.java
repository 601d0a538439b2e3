/*
 * Estimates the position as an RSSI-weighted centroid of the positions of recently heard beacons.
 * addAccessPoint records each reading on a background thread and makes sure two scheduled tasks
 * are running. One task drops beacons not updated within removeRate milliseconds and cancels both
 * tasks once none are left; the other computes a centroid every 500 ms and appends it to
 * positionList. getPosition returns an average over that queue, and in unweighted mode it first
 * recomputes the centroid itself. The beacon, RSSI-history and timestamp maps share the unique
 * combination as their key and are changed together under the instance lock.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.internal.utils.PriorityRunnable;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

class BeaconWeightAlgorithm implements IPositioningAlgorithm<CBeacon> {

    private static final String TAG = "BeaconWeightAlgorithm";
    private static final int MAX_WEIGHTED_POINT = 4;

    /**
     * Row n holds n coefficients that sum to 1 and is chosen by the length of a history. In
     * getAverageRssi, index 0 of a row applies to the oldest sample.
     */
    private final float[][] beaconCoefArray = {
            {1f},
            {0.8f, 0.2f},
            {0.5f, 0.35f, 0.15f},
            {0.5f, 0.25f, 0.15f, 0.1f}
    };
    /**
     * Recent fixes, oldest first. The queue is seeded with a beacon position when empty, trimmed
     * by the calculate task and not emptied by clear.
     */
    private final ConcurrentLinkedQueue<LatLng> positionList = new ConcurrentLinkedQueue<>();
    /**
     * The three maps hold, per unique combination, the latest reading, the RSSI history (oldest
     * first) and the last update time in milliseconds.
     */
    private final Map<String, CBeacon> beaconMap = new ConcurrentHashMap<>();
    private final Map<String, LinkedList<Integer>> beaconRssiMap = new ConcurrentHashMap<>();
    private final Map<String, Long> beaconLastUpdateMap = new ConcurrentHashMap<>();

    /**
     * Counts nonzero-weight fixes since start or since the last purge; a purge runs at 500.
     */
    int counter = 0;
    /**
     * Fixes left in the warm-up, during which calculatePosition returns lastSafe instead of a new
     * result; it is reset to 20 after each purge.
     */
    int warmupcounter = 20;
    /**
     * The last fix computed outside warm-up. It is returned during warm-up and when no beacon has
     * a positive weight.
     */
    private LatLng lastSafe = null;
    /**
     * These settings are read once at construction, so later changes to the settings do not reach
     * this instance.
     */
    private int removeRate = AlgorithmSettingsManager.get()
            .weighted()
            .getRemoveRate();
    private int formulaVariable = AlgorithmSettingsManager.get()
            .weighted()
            .getFormulaVariable();
    private int pointsCount = AlgorithmSettingsManager.get()
            .weighted()
            .getLimitsNumber();
    private LatLng position;
    /**
     * Handles of the scheduled tasks. addAccessPoint nulls a handle once it is done, so the next
     * reading schedules a new task after a cancel.
     */
    private Future removeFuture;
    private Future calculateFuture;

    @Override
    public void addAccessPoint(final CBeacon accessPoint) {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                BeaconWeightAlgorithm.this.addData(accessPoint);
                // Seeds the queue with the beacon's own position so that getPosition has a fix
                // before the first calculation.
                if (positionList.size() == 0) {
                    positionList.add(accessPoint.getPosition());
                }
            }
        });
        // A task cancelled after all beacons expired reports done; clearing its handle lets
        // startClearThread schedule a fresh one, and the same applies below for
        // startCalculateThread.
        if (removeFuture != null && removeFuture.isDone()) {
            removeFuture = null;
        }
        startClearThread();
        if (calculateFuture != null && calculateFuture.isDone()) {
            calculateFuture = null;
        }
        startCalculateThread();
    }

    @Override
    public List<CBeacon> getAccessPoints() {
        // Returns a copy holding the latest reading of each known beacon.
        return new ArrayList<>(beaconMap.values());
    }

    private void startClearThread() {
        if (removeFuture == null) {
            PriorityRunnable command = new PriorityRunnable() {
                @Override
                public void runImpl() {
                    Log.d("SCHEDULE_THREAD_EXECUTOR",
                            "task restarted: BeaconWeightAlgorithm, clear thread");

                    // Each run drops beacons not updated within the last removeRate milliseconds.
                    // If that empties the map, both tasks are cancelled until the next reading.
                    clearOldData(removeRate);
                    if (beaconMap.size() == 0) {
                        removeFuture.cancel(false);
                        if (calculateFuture != null) {
                            calculateFuture.cancel(false);
                        }
                    }
                }
            };
            removeFuture = ThreadUtils.scheduleAtFixedRate(command,
                    removeRate,
                    removeRate,
                    TimeUnit.MILLISECONDS);
        }
    }

    private void startCalculateThread() {
        if (calculateFuture == null) {
            Log.d("SCHEDULE_THREAD_EXECUTOR",
                    "task restarted: BeaconWeightAlgorithm, calculate thread");
            calculateFuture = ThreadUtils.scheduleAtFixedRate(new PriorityRunnable() {
                @Override
                public void runImpl() {
                    // Runs every 500 ms after an initial 500 ms delay. A null result adds nothing,
                    // and each run removes at most the oldest fix, keeping the queue near
                    // pointsCount entries, or 4 in weighted mode.
                    position = calculatePosition();
                    if (position != null) {
                        positionList.add(position);
                    }
                    if (!AlgorithmSettingsManager.get()
                            .weighted()
                            .isWeightsEnabled()) {
                        if (positionList.size() > pointsCount) {
                            positionList.poll();
                        }
                    } else {
                        if (positionList.size() > MAX_WEIGHTED_POINT) {
                            positionList.poll();
                        }
                    }
                }
            }, 500, 500, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void addData(CBeacon accessPoint) {
        // The stored reading is replaced by the newest one for that key, so getAccessPoints shows
        // the latest values.
        beaconMap.put(accessPoint.getUniqueCombination(), accessPoint);

        if (beaconRssiMap.get(accessPoint.getUniqueCombination()) == null) {
            beaconRssiMap.put(accessPoint.getUniqueCombination(), new LinkedList<Integer>());
        }

        beaconRssiMap.get(accessPoint.getUniqueCombination())
                .add(accessPoint.getRssi());

        if (beaconLastUpdateMap.get(accessPoint.getUniqueCombination()) != null) {
            beaconLastUpdateMap.remove(accessPoint.getUniqueCombination());
        }
        beaconLastUpdateMap.put(accessPoint.getUniqueCombination(), System.currentTimeMillis());
        if (!AlgorithmSettingsManager.get()
                .weighted()
                .isWeightsEnabled()) {
            // Each reading trims the history from the front by at most one sample: to pointsCount
            // in unweighted mode, and to 4 in weighted mode, matching the longest row of
            // beaconCoefArray.
            if (beaconRssiMap.get(accessPoint.getUniqueCombination())
                    .size() > pointsCount) {
                beaconRssiMap.get(accessPoint.getUniqueCombination())
                        .removeFirst();
            }
        } else {
            if (beaconRssiMap.get(accessPoint.getUniqueCombination())
                    .size() > MAX_WEIGHTED_POINT) {
                beaconRssiMap.get(accessPoint.getUniqueCombination())
                        .removeFirst();
            }
        }
    }

    /**
     * Example: with timeMillis 3000, a beacon last updated at 1000 is dropped once the clock
     * passes 4000. The entry leaves all three maps at once.
     */
    private synchronized void clearOldData(int timeMillis) {
        Iterator<Map.Entry<String, LinkedList<Integer>>> iterator =
                beaconRssiMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LinkedList<Integer>> next = iterator.next();
            long lastTime = beaconLastUpdateMap.get(next.getKey());
            if (System.currentTimeMillis() - lastTime > timeMillis) {
                beaconMap.remove(next.getKey());
                beaconLastUpdateMap.remove(next.getKey());
                iterator.remove();
            }
        }
    }

    /**
     * Same rule as clearOldData, written as now minus millis > last update; calculatePosition
     * calls it with 5000 on every 500th fix.
     */
    private synchronized void clearFixedMillisecondsOfBeacons(int millis) {
        Iterator<Map.Entry<String, LinkedList<Integer>>> iterator =
                beaconRssiMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LinkedList<Integer>> next = iterator.next();
            long lastTime = beaconLastUpdateMap.get(next.getKey());
            if (System.currentTimeMillis() - millis > lastTime) {
                beaconMap.remove(next.getKey());
                beaconLastUpdateMap.remove(next.getKey());
                iterator.remove();
            }
        }
    }

    @Override
    public LatLng getPosition() {
        // In unweighted mode each call recomputes the centroid on the caller's thread. In weighted
        // mode it relies on the periodic task and returns null until that task has produced a
        // position.
        if (!AlgorithmSettingsManager.get()
                .weighted()
                .isWeightsEnabled()) {
            position = calculatePosition();
        } else {
            if (position == null) {
                return null;
            }
        }
        LatLng averagePosition = getAveragePosition();
        // The averaged position is used only when the queue holds a fix, which also
        // rejects the (0,0) returned for an empty queue in weighted mode.
        if (averagePosition != null && !positionList.isEmpty()) {
            Log.e(TAG,
                    "getPosition lat=" + averagePosition.latitude + " " + "lng=" +
                            averagePosition.longitude);
            return averagePosition;
        } else {
            return position;
        }
    }

    /**
     * Weight per beacon is formulaVariable minus the absolute average RSSI, or 0 when the average
     * is below -formulaVariable. Example with formulaVariable 100: an average of -70 gives 30, and
     * -105 gives 0.
     */
    private synchronized LatLng calculatePosition() {
        Map<String, Integer> rssiAverageMap = new HashMap<>();
        float averageMapSum = 0f;
        //calculate a weight from the average RSSI of every beacon
        for (String uniqueCombination : beaconRssiMap.keySet()) {
            int rssiAverage = getAverageRssi(uniqueCombination);
            float diff = rssiAverage >= -formulaVariable ? formulaVariable - Math.abs(rssiAverage) :
                    0f;
            rssiAverageMap.put(uniqueCombination, (int) diff);
            averageMapSum += diff;
        }
        //calculate position based on rssi average for all beacons
        double latSum = 0;
        double lngSum = 0;
        float realAverageMapSum = 0;
        // Each beacon position is scaled by its share of the total weight. Example: X at (10, 20)
        // with weight 30 and Y at (12, 24) with weight 10 get shares 0.75 and 0.25 and give the
        // fix (10.5, 21).
        for (CBeacon beacon : beaconMap.values()) {
            if (rssiAverageMap.get(beacon.getUniqueCombination()) != null) {
                LatLng beaconPosition = beacon.getPosition();
                float perc = (float) rssiAverageMap.get(beacon.getUniqueCombination()) /
                        (float) averageMapSum;
                realAverageMapSum += perc;
                latSum += beaconPosition.latitude * perc;
                lngSum += beaconPosition.longitude * perc;
            }
        }
        Log.d(TAG, "" + latSum + " || " + lngSum);
        // Only a positive total weight counts as a fix; otherwise the last accepted fix
        // is returned, or the previous position if there is none.
        if (averageMapSum <= 0) {
            if (lastSafe != null) {
                return lastSafe;
            } else {
                return position;
            }
        }
        // realAverageMapSum only feeds this log line.
        Log.d(TAG, "RSSI sum is: " + String.valueOf(realAverageMapSum));

        counter++;

        // During warm-up the held lastSafe is returned. If there is none yet, the new fix is used
        // and becomes lastSafe, so the first fix after start then stays in place for 19 more
        // calls.
        if (warmupcounter > 0) {
            warmupcounter--;
            if (lastSafe != null) {
                return lastSafe;
            }
        }

        // On the 500th counted fix, beacons unseen for 5 seconds are purged and warm-up restarts.
        // The fix returned here still uses sums computed before the purge, and it is held for the
        // next 20 calls.
        if (counter >= 500) {
            //clear beacons that haven't been seen for some time
            clearFixedMillisecondsOfBeacons(5000);
            counter = 0;
            warmupcounter = 20;
        }

        lastSafe = new LatLng(latSum, lngSum);

        return new LatLng(latSum, lngSum);
    }

    /**
     * Unweighted mode takes the integer mean, truncated toward zero, so -70 and -71 give -141 / 2
     * = -70. Weighted mode applies the row for the history length, oldest first, so [-60, -70]
     * gives about -60 × 0.8 + -70 × 0.2 = -62 before the int cast truncates toward zero.
     */
    private int getAverageRssi(String uniqueCombination) {
        LinkedList<Integer> rssiList = beaconRssiMap.get(uniqueCombination);
        if (!AlgorithmSettingsManager.get()
                .weighted()
                .isWeightsEnabled()) {
            int sum = 0;
            for (Integer rssi : rssiList) {
                sum += rssi;
            }
            return sum / rssiList.size();
        } else {
            float sum = 0;
            float[] floats = beaconCoefArray[rssiList.size() - 1];
            for (int i = 0; i < rssiList.size(); i++) {
                sum += rssiList.get(i).floatValue() * floats[i];
            }
            return (int) sum;
        }
    }

    private LatLng getAveragePosition() {
        if (!AlgorithmSettingsManager.get()
                .weighted()
                .isWeightsEnabled()) {
            if (positionList.isEmpty()) {
                return null;
            }
            double latSum = 0;
            double lngSum = 0;
            for (LatLng latLng : positionList) {
                latSum += latLng.latitude;
                lngSum += latLng.longitude;
            }
            // Plain mean of all queued fixes, narrowed to float precision before it is stored in
            // the LatLng.
            return new LatLng((float) (latSum / (float) positionList.size()),
                    (float) (lngSum / (float) positionList.size()));
        } else {
            if (positionList.isEmpty()) {
                return new LatLng(0, 0);
            } else {
                double latSum = 0;
                double lngSum = 0;
                // The coefficient row is chosen by queue size minus one, capped at 4, and applied
                // from the oldest fix onward with the row's last coefficient first. Example: for a
                // queue [p1, p2, p3], row {0.8, 0.2} is used, p1 gets 0.2 and p2 gets 0.8, and the
                // loop stops before p3.
                int i = positionList.size() - 1;
                if (i > MAX_WEIGHTED_POINT) {
                    i = MAX_WEIGHTED_POINT;
                }
                float[] coefs = beaconCoefArray[i - 1];
                i = coefs.length - 1;
                for (LatLng latLng : positionList) {
                    latSum += latLng.latitude * coefs[i];
                    lngSum += latLng.longitude * coefs[i];
                    i--;
                    if (i < 0) {
                        break;
                    }
                }
                return new LatLng(latSum, lngSum);
            }
        }
    }

    @Override
    public synchronized void clear() {
        // Empties only the beacon maps; positionList, position and lastSafe are kept, so
        // getPosition can still return earlier fixes.
        beaconMap.clear();
        beaconRssiMap.clear();
        beaconLastUpdateMap.clear();
    }

    @Override
    public void refreshAccessPoints() {
        // Off the calling thread and under the instance lock, samples weaker than the negated
        // distance threshold are dropped. A beacon left with no samples is removed from all three
        // maps, so the histories that remain after this pass are non-empty for getAverageRssi.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (BeaconWeightAlgorithm.this) {
                    Iterator<Map.Entry<String, LinkedList<Integer>>> iterator =
                            beaconRssiMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, LinkedList<Integer>> next = iterator.next();
                        for (Iterator<Integer> iterator1 = next.getValue()
                                .iterator(); iterator1.hasNext(); ) {
                            if (iterator1.next() < -AlgorithmSettingsManager.get()
                                    .global()
                                    .getDistanceThreshold()) {
                                iterator1.remove();
                            }
                        }
                        if (next.getValue()
                                .size() == 0) {
                            beaconMap.remove(next.getKey());
                            beaconLastUpdateMap.remove(next.getKey());
                            iterator.remove();
                        }
                    }
                }
            }
        });
    }

    @Override
    public double getWeight() {
        return AlgorithmSettingsManager.get()
                .weighted()
                .getRssiWeight();
    }
}
