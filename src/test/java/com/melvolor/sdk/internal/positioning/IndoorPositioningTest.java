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
}
