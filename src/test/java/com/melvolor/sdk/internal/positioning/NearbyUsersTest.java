package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.services.CheckImportantServices;
import com.melvolor.sdk.internal.services.NearbyUsersService;
import com.melvolor.sdk.playservices.PlayServicesLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * M20: after the user asks for nearby friends, the user is reported to the adaptive display next
 * to the beacon heard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.interfaces")
public class NearbyUsersTest {

    @Test
    public void nextToTheLobbyScreenTheUserIsReportedToIt() throws Exception {
        JsonObject screen = new JsonObject();
        screen.addProperty("image_id", 30221);
        screen.addProperty("name", "Lobby screen");
        screen.addProperty("latitude", 32.87901);
        screen.addProperty("longitude", -117.22468);
        screen.add("ads", new JsonArray());
        long screenId = MapsServer.shared().data().add("adaptive_displays", screen, "id");
        Application app = MapsScenario.start();
        MapsScenario.loadCampus();
        CApplication.positioningModule().onStart();
        PositioningModule.get().onResume();
        PlayServicesLocation.deliver(PlayServicesLocation.fix(32.879, -117.22468, 0.5f));

        // "Find nearby friends": the watchdog keeps the nearby-users service running.
        Robolectric.buildService(CheckImportantServices.class).create().startCommand(0, 1);
        AtomicReference<Intent> nearby = new AtomicReference<>();
        assertTrue(MapsScenario.await(() -> {
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                if (NearbyUsersService.class.getName().equals(intent.getComponent().getClassName())) nearby.set(intent);
            }
            return nearby.get() != null;
        }, 10000));
        Robolectric.buildService(NearbyUsersService.class, nearby.get()).create().startCommand(0, 1);

        assertTrue(MapsScenario.await(() -> {
            MapsScenario.advertise(1, -60);
            return !MapsServer.shared().requests("PUT", "/api/v1/buildings/nearby_users").isEmpty();
        }, 10000));
        MapsRequest report = MapsServer.shared().requests("PUT", "/api/v1/buildings/nearby_users").get(0);
        assertEquals(screenId, report.json().get("associated_adaptivedisplay_id").getAsLong());
        assertEquals(62001, report.json().get("associated_beacon_id").getAsLong());
        assertNotNull(report.json().get("rssi"));
    }
}
