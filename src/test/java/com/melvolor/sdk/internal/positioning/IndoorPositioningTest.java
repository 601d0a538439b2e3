package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.IPositioningModule;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** My position indoors, from the BLE beacons of the building shown on the map. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.positioning")
public class IndoorPositioningTest {

    @Test
    public void aBeaconHeardInTheShownBuildingPlacesTheUserOnItsFloor() throws Exception {
        MapsScenario.start();
        CApplication.state().setSelectedBuilding(MapsScenario.loadCampus().get(MapsScenario.JACOBS));
        IPositioningModule positioning = CApplication.positioningModule();
        positioning.onStart();
        PositioningModule.get().onResume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the scan restarts two seconds after the resume

        for (int round = 0; round < 5; round++) {
            MapsScenario.advertise(1, -65);
        }

        assertTrue(MapsScenario.await(() -> positioning.getBluetoothCoordinates() != null, 6000));
        LatLng position = positioning.getPosition();
        assertTrue("at the corridor crossing beacon: " + position,
                SphericalUtil.computeDistanceBetween(position, MapsScenario.JACOBS_CENTER) < 2);
        assertTrue(positioning.isIndoorModuleActive());
        assertEquals(MapsScenario.JACOBS, positioning.getPositionFloor().getServerId());
    }

    /** Each answer to the map's permission request sets positioning up again, with one floor check still running. */
    @Test
    @Config(instrumentedPackages = "com.melvolor.sdk.internal.enums") // a sandbox of its own: positioning set up by an earlier case stays in the SDK
    public void settingPositioningUpAgainLeavesOneFloorCheckRunning() throws Exception {
        MapsScenario.start();
        long running = floorChecks();
        MapsScenario.start();
        assertTrue(MapsScenario.await(() -> floorChecks() == running, 2000));
    }

    private static long floorChecks() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("FloorChangeAlgorithmTimer")).count();
    }
}
