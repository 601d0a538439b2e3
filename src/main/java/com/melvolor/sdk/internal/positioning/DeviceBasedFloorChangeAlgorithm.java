/*
 * Floor-change algorithm that keeps a positioning algorithm and schedules a timer task every 100
 * ms whose body does nothing; getCurrentFloorId always reports floor 0.
 */
package com.melvolor.sdk.internal.positioning;

import com.melvolor.sdk.models.CBeacon;

import java.util.Timer;
import java.util.TimerTask;

public class DeviceBasedFloorChangeAlgorithm implements IFloorChangeAlgorithm {

    private long currentFloorId;

    private IPositioningAlgorithm<CBeacon> positioningAlgorithm;

    private Timer checkBeaconHitsTimer;
    private TimerTask checkBeaconHitsTask;

    public DeviceBasedFloorChangeAlgorithm(final IPositioningAlgorithm<CBeacon> positioningAlgorithm) {
        this.positioningAlgorithm = positioningAlgorithm;

        checkBeaconHitsTimer = new Timer("FloorChangeAlgorithmTimer", true);
        checkBeaconHitsTask = new TimerTask() {
            @Override
            public void run() {
                // intentionally empty: no floor change detection is done here
            }
        };
        // Runs at once and then every 100 ms on a daemon thread, though the task performs no work.
        checkBeaconHitsTimer.schedule(checkBeaconHitsTask, 0, 100);
    }

    @Override
    public long getCurrentFloorId() {
        return 0;
    }
}
