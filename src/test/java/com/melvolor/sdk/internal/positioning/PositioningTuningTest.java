/*
 * Checks that the global distance threshold in AlgorithmSettingsManager decides whether a beacon
 * sighting yields Bluetooth coordinates. The same minor-1 beacon at -76 gives no coordinates for
 * four seconds under a threshold of 70, then gives them within six seconds once the threshold is
 * raised to 80.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.IPositioningModule;
import com.melvolor.sdk.internal.utils.AlgorithmSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Positioning tuning: the distance threshold set in the positioning settings decides which beacons count. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.utils")
public class PositioningTuningTest {

    @Test
    public void beaconsWeakerThanTheDistanceThresholdAreIgnored() throws Exception {
        MapsScenario.start();
        CApplication.state().setSelectedBuilding(MapsScenario.loadCampus().get(MapsScenario.JACOBS));
        IPositioningModule positioning = CApplication.positioningModule();
        positioning.onStart();
        PositioningModule.get().onResume();

        // The threshold is saved before any advertising, so every sighting in the wait below runs
        // under the new value.
        AlgorithmSettingsManager.get().global().setDistanceThreshold(70);
        AlgorithmSettingsManager.get().save();
        // The advertisement is sent inside the condition, so a fresh sighting arrives on each
        // poll, about every 50 ms. assertFalse means the whole four seconds pass without
        // coordinates.
        assertFalse(MapsScenario.await(() -> {
            MapsScenario.advertise(1, -76);
            return positioning.getBluetoothCoordinates() != null;
        }, 4000));

        AlgorithmSettingsManager.get().global().setDistanceThreshold(80);
        AlgorithmSettingsManager.get().save();
        assertTrue(MapsScenario.await(() -> {
            MapsScenario.advertise(1, -76);
            return positioning.getBluetoothCoordinates() != null;
        }, 6000));
    }
}
