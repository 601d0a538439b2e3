/*
 * Turns recently heard beacons into one weighted position estimate. addAccessPoint stamps each
 * accepted beacon with its arrival time and stores it on a background thread, keyed by its unique
 * combination so that a newer sighting replaces an older one. getPosition drops entries older than
 * the clearing time, weights the strongest beacon and the others on its floor by signal strength,
 * and averages their coordinates. It then smooths the result over a short history of estimates.
 * clear resets the beacons, the history and the last position under the same lock that getPosition
 * holds.
 */
package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;
import com.melvolor.sdk.internal.utils.ThreadUtils;
import com.melvolor.sdk.models.CBeacon;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

class BeaconWeightAlgorithmNew implements IPositioningAlgorithm<CBeacon> {


    /**
     * Keeps the Beacons that we found in. They are cleared after the configured clearing time
     * (see {@link AlgorithmSettingsManager}).
     * When adding a beacon it uses {@link CBeacon#getUniqueCombination()} as key so we can guaranty
     * beacon uniqueness within the list.
     */
    private final Map<String, CBeacon> beacons = new ConcurrentHashMap<>();


    private Future clearFuture;
    private Future clearTime;
    private LatLng currentPosition;
    /**
     * Length of the smoothing window kept in latList; until the window is full, raw estimates are
     * returned unchanged.
     */
    float positionSamplesForAveraging = 15;
    /**
     * Read once when the instance is created. It serves both as the RSSI cut-off in addAccessPoint
     * and as the reference that weights are measured from in getPosition.
     */
    private int formulaVariable = AlgorithmSettingsManager.get().weighted().getFormulaVariable();
    /**
     * Recent raw or smoothed positions, oldest first, forming the moving-average window.
     */
    public ArrayList<LatLng> latList = new ArrayList<>();

    @Override
    public void refreshAccessPoints() {
    }
    /**
     * Notifies the Weight algorithm about a new AccessPoint. It will be used
     * when determining the current position.
     *
     * @param accessPoint An AccessPoint.
     */
    @Override
    public void addAccessPoint(final CBeacon accessPoint)  {
        // Beacons with no server id, or with RSSI at or below -formulaVariable, are dropped. For
        // example, with a formula variable of 100 a reading of -100 is ignored and -99 is kept.
        if (accessPoint != null && accessPoint.getServerId() != 0 && accessPoint.getRssi() > -formulaVariable) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Removing first and then putting replaces any older sighting of the same
                    // beacon; the add time set below is what getPosition uses for expiry.
                    if (accessPoint.getUniqueCombination() != null) {
                        if (!beacons.isEmpty() && beacons.get(accessPoint.getUniqueCombination()) != null) {
                            beacons.remove(accessPoint.getUniqueCombination());
                        }
                    }
                    accessPoint.setAddTime(Calendar.getInstance().getTimeInMillis());
                    beacons.put(accessPoint.getUniqueCombination(), accessPoint);
                }
            });

        }
    }

    @Override
    public List<CBeacon> getAccessPoints() {
        // Returns a copy, so callers can iterate while scans keep arriving; it may still hold
        // expired beacons, because expiry only happens inside getPosition.
        return new ArrayList<>(beacons.values());
    }

    @Override
    public synchronized LatLng getPosition() {
        // When no beacon is stored, or the fresh count is out of range, no new estimate is made
        // and the previous currentPosition goes into the smoothing step below.
        if (!beacons.isEmpty()) {
            Map<String, CBeacon> near = new HashMap<>();
            try {
                for (String key : beacons.keySet()) {
                    CBeacon b = beacons.get(key);
                    if (b != null) {
                        // Removes entries whose age in milliseconds exceeds the configured
                        // clearing time; the rest form the candidates for this estimate.
                        if (Calendar.getInstance().getTimeInMillis() - b.getAddTime() > AlgorithmSettingsManager.get().position().getTimeForClearing()) {
                            beacons.remove(key);
                        } else {
                            near.put(key, b);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (!near.isEmpty()) {
                // An estimate is computed only when the number of fresh beacons lies between the
                // configured minimum and maximum, both inclusive.
                if (near.size() <= AlgorithmSettingsManager.get().position().getMaxNumber() && near.size() >= AlgorithmSettingsManager.get().position().getMinNumber()) {
                    int coefficientSum = 0;
                    List<Pair<LatLng, Integer>> latLngRssiPairs = new ArrayList<>();
                    List<CBeacon> accPoints = new ArrayList<>(near.values());
                    int max = 0;
                    // Finds the strongest signal: RSSI is negative, so the value closest to zero
                    // wins, and a tie keeps the earlier index.
                    for (int i = 1; i < accPoints.size(); i++) {
                        if (accPoints.get(i).getRssi() > accPoints.get(max).getRssi()) max = i;
                    }
                    CBeacon mainPoint = accPoints.get(max);
                    accPoints.remove(max);
                    for (CBeacon p : accPoints) {
                        // Beacons on a different floor than the strongest one are left out of both
                        // the pairs and the sum.
                        if (mainPoint.getFloor().getServerId() == p.getFloor().getServerId()) {
                            int temp;
                            // The weight grows with signal strength and is boosted in bands. With
                            // a formula variable of 100, RSSI -65 gives 35, which is at least 30,
                            // so 175; -85 gives 15, so 30; -95 gives 5, which is left as is.
                            temp = formulaVariable - Math.abs(p.getRssi());
                            temp = Math.abs(temp);
                            if(temp >= 30){
                                temp = temp*5;
                            } else if (temp < 30 && temp >= 20) {
                                temp = temp * 4;
                            } else if (temp < 20 && temp >= 10) {
                                temp = temp * 2;
                            }
                            coefficientSum = coefficientSum + temp;
                            Pair<LatLng, Integer> latLngIntegerPair = new Pair<>(p.getPosition(), temp);
                            latLngRssiPairs.add(latLngIntegerPair);
                        }
                    }
                    int mainTemp;
                    mainTemp = formulaVariable - Math.abs(mainPoint.getRssi());
                    mainTemp = Math.abs(mainTemp);

                    if(mainTemp >= 30){
                        mainTemp = mainTemp*5;
                    } else if (mainTemp < 30 && mainTemp >= 20) {
                        mainTemp = mainTemp * 4;
                    } else if (mainTemp < 20 && mainTemp >= 10) {
                        mainTemp = mainTemp * 2;
                    }
                    // The strongest beacon is weighted by the same rule and is always included, so
                    // at least one pair reaches calculatePosition.
                    coefficientSum = coefficientSum + mainTemp;
                    Pair<LatLng, Integer> mainLatLngIntegerPair = new Pair<>(mainPoint.getPosition(), mainTemp);
                    latLngRssiPairs.add(mainLatLngIntegerPair);

                    currentPosition = calculatePosition(latLngRssiPairs, coefficientSum);
                }
            }
        }
        // Fills the window with raw estimates first. Once it is full, each call drops the oldest
        // entry, appends the newest and returns the window mean. currentPosition becomes that
        // mean, so a call without a fresh estimate feeds the mean back in.
        if (latList.size() < positionSamplesForAveraging && currentPosition != null) {
            latList.add(currentPosition);
        } else if (latList.size() == positionSamplesForAveraging && currentPosition != null) {
            latList.remove(0);
            latList.add(currentPosition);
            double latSum = 0, lonSum = 0;
            for (int w = 0; w < latList.size(); w++) {
                latSum = latSum + latList.get(w).latitude;
                lonSum = lonSum + latList.get(w).longitude;
            }
            final double dimension = (double) latList.size();
            currentPosition = new LatLng(latSum / dimension, lonSum / dimension);
        }
        return currentPosition;
    }

    /**
     * Formats the current local time as yyyy-MM-dd HH:mm:ss, or returns null if formatting throws.
     */
    public String getCurrentTimeStamp() {
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeStamp = dateFormat.format(new Date());

            return currentTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Normalised weighted mean: each weight is its share of coefficientSum, so the shares add up
     * to one. For example, weights 175 and 30 give shares of about 0.85 and 0.15. A result with a
     * latitude or longitude of exactly 0 is discarded and the previous position kept.
     */
    private LatLng calculatePosition(List<Pair<LatLng, Integer>> latLgnAmtPair, int coefficientSum) {
        double sumLat = 0;
        double sumLon = 0;
        for (Pair<LatLng, Integer> p : latLgnAmtPair) {
            float weight = ((float) p.second / coefficientSum);
            sumLat = sumLat + p.first.latitude * weight;
            sumLon = sumLon + p.first.longitude * weight;
        }
        if (sumLat != 0 && sumLon != 0) {
            return new LatLng(sumLat, sumLon);
        } else return currentPosition;
    }

    @Override
    public void clear() {
        if (clearFuture != null) {
            stopClearThread();
        }
        synchronized (this) {
            beacons.clear();
            latList.clear();
            currentPosition = null;
        }
    }

    @Override
    public double getWeight() {
        // Weight of this algorithm, read from the weighted settings on every call.
        return AlgorithmSettingsManager.get().weighted().getRssiWeight();
    }

    /**
     * Cancels both pending tasks with interruption and clears the references, so a later clear()
     * does not cancel them again.
     */
    private void stopClearThread() {
        if (clearFuture == null) return;
        clearFuture.cancel(true);
        if (clearTime != null) {
            clearTime.cancel(true);
            clearTime = null;
        }
        clearFuture = null;
    }
}
