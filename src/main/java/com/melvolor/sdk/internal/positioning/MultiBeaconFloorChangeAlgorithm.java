/*
 * Stores a beacon positioning algorithm and, from construction on, runs a task on a daemon timer
 * every 100 milliseconds, while reporting floor id 0.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.models.CBeacon;

import java.util.Timer;
import java.util.TimerTask;

public class MultiBeaconFloorChangeAlgorithm implements IFloorChangeAlgorithm {

    private long currentFloorId;
    private IPositioningAlgorithm<CBeacon> positioningAlgorithm;
    private Timer checkBeaconHitsTimer;
    private TimerTask checkBeaconHitsTask;

    public MultiBeaconFloorChangeAlgorithm(final IPositioningAlgorithm<CBeacon> positioningAlgorithm) {
        this.positioningAlgorithm = positioningAlgorithm;

        // The second argument makes the timer thread a daemon, so it does not keep the process
        // alive by itself.
        checkBeaconHitsTimer = new Timer("FloorChangeAlgorithmTimer", true);
        checkBeaconHitsTask = new TimerTask() {
            @Override
            public void run() {
                // The periodic check does nothing yet
            }
        };
        // Delay 0 starts the task at once; after that it repeats with 100 ms between runs until
        // the timer is cancelled.
        checkBeaconHitsTimer.schedule(checkBeaconHitsTask, 0, 100);
    }

    @Override
    public long getCurrentFloorId() {
        return 0;
    }


}
