/*
 * Tracks the device's floor by polling the positioning algorithm's beacons on a background timer
 * every 100 ms. It switches floor only after the strongest beacon has pointed at another floor for
 * enough consecutive ticks. The timer thread writes currentFloorId, and getCurrentFloorId reads
 * it. The hit counter and the last-switch time are static, so every instance shares and updates
 * them.
 */
package com.melvolor.sdk.internal.positioning;

import android.util.Pair;

import com.melvolor.sdk.internal.utils.Log;
import com.melvolor.sdk.models.CBeacon;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ConsecutiveHitsFloorChangeAlgorithm implements IFloorChangeAlgorithm {

    /**
     * At one check per 100 ms, reaching 30 hits takes roughly three seconds of an unbroken run on
     * one other floor.
     */
    private static final int OFF_FLOOR_HITS_REQUIRED_TO_CHANGE_FLOORS = 30;

    /**
     * Pair of (floor id, consecutive ticks on which that floor came from the strongest off-floor
     * beacon); it starts at floor 0 with no hits.
     */
    private static Pair<Long, Integer> offFloorHitCounter = new Pair<Long, Integer>(0L, 0);

    /**
     * Starts at 0, so the three-second gap never holds back the first switch.
     */
    private static long timeOfLastFloorSwitch;

    /**
     * Volatile because the timer thread writes it while getCurrentFloorId reads it on other
     * threads; it starts at floor 0.
     */
    private volatile long currentFloorId;

    private IPositioningAlgorithm<CBeacon> positioningAlgorithm;

    private Timer checkBeaconHitsTimer;
    private TimerTask checkBeaconHitsTask;

    public ConsecutiveHitsFloorChangeAlgorithm(final IPositioningAlgorithm<CBeacon> positioningAlgorithm) {
        this.positioningAlgorithm = positioningAlgorithm;

        // The true argument makes this a daemon thread, so the timer does not keep the process
        // alive.
        checkBeaconHitsTimer = new Timer("FloorChangeAlgorithmTimer", true);
        checkBeaconHitsTask = new TimerTask() {
            @Override
            public void run() {
                List<CBeacon> beacons = positioningAlgorithm.getAccessPoints();

                if (beacons.isEmpty()) {
                    Log.v(getClass().getSimpleName(), "Beacon set is empty. Returning a null strongest beacon");
                    return;
                }

                int maxRssi = Integer.MIN_VALUE;
                CBeacon strongestBeacon = null;

                // The strict comparison keeps the earlier beacon in list order when two share the
                // highest RSSI.
                for (CBeacon beacon : beacons)
                    if (beacon.getRssi() > maxRssi) {
                        maxRssi = beacon.getRssi();
                        strongestBeacon = beacon;
                    }

                // Reached only when every beacon reports Integer.MIN_VALUE, since any higher
                // reading replaces the null.
                if (strongestBeacon == null) {
                    Log.v(getClass().getSimpleName(), "Strongest beacon is null no floor switch can occur");
                    return;
                }

                boolean currentFloorNotEqualToStrongestFloor = currentFloorId != strongestBeacon.getFloorId();
                //find a good threshold
                boolean strongestBeaconSignalPowerAboveNoiseFloor = strongestBeacon.getRssi() > -79;

                // A strongest beacon on the current floor, or at -79 or below, resets the count
                // while keeping that beacon's floor, so one weak or on-floor reading breaks a run.
                if (!currentFloorNotEqualToStrongestFloor || !strongestBeaconSignalPowerAboveNoiseFloor) {
                    offFloorHitCounter = new Pair<Long, Integer>(strongestBeacon.getFloorId(), 0);
                    return;
                }

                // The same floor as the stored one extends the run; a different floor restarts it
                // at 0, so the hits must come from one floor without a break.
                if (offFloorHitCounter.first == strongestBeacon.getFloorId()) {
                    offFloorHitCounter = new Pair<Long, Integer>(strongestBeacon.getFloorId(), offFloorHitCounter.second + 1);
                } else {
                    offFloorHitCounter = new Pair<Long, Integer>(strongestBeacon.getFloorId(), 0);
                }

                // Needs both the hit count and more than 3000 ms since the last switch; with 30
                // hits but only 2 s since the last switch, the count keeps rising and the switch
                // happens on the first tick after the gap.
                if (offFloorHitCounter.second >= OFF_FLOOR_HITS_REQUIRED_TO_CHANGE_FLOORS
                        && System.currentTimeMillis() - timeOfLastFloorSwitch > 3 * 1000) {
                    Log.d(getClass().getSimpleName(), String.valueOf(offFloorHitCounter.second) + " beacons were hit with floor id " + String.valueOf(offFloorHitCounter.first));
                    currentFloorId = offFloorHitCounter.first;
                    timeOfLastFloorSwitch = System.currentTimeMillis();
                    offFloorHitCounter = new Pair<Long, Integer>(0L, 0);
                }
            }

        };
        // Runs the task at once, then every 100 ms.
        checkBeaconHitsTimer.schedule(checkBeaconHitsTask, 0, 100);
    }

    @Override
    public long getCurrentFloorId() {
        return currentFloorId;
    }
}
