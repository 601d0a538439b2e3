package com.melvolor.sdk.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvolor.sdk.api.NetworkModule;
import com.melvolor.sdk.internal.positioning.MapsScenario;
import com.melvolor.sdk.internal.positioning.SensorsModule;
import com.melvolor.sdk.internal.services.CheckImportantServices;
import com.melvolor.sdk.internal.services.NearbyUsersService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import mapsserver.MapsRequest;
import mapsserver.MapsServer;

/**
 * A signed-in user who asks for nearby friends next to the lobby screen is reported to it
 * with the signal the beacon there was heard at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.interfaces")
public class NearbyUsersTest {
    @Rule
    public final EditorScreen editor = new EditorScreen();

    @Test
    public void nextToTheLobbyScreenTheUserIsReportedToItWithTheBeaconsSignal() throws Exception {
        JsonObject screen = new JsonObject();
        screen.addProperty("image_id", 30221);
        screen.addProperty("name", "Lobby screen");
        screen.addProperty("latitude", 32.87901);
        screen.addProperty("longitude", -117.22468);
        screen.add("ads", new JsonArray());
        long screenId = MapsServer.shared().data().add("adaptive_displays", screen, "id");
        Application app = MapsScenario.start();
        editor.signIn("visitor@example.org", "campus-map").open().tapBuilding(EditorScreen.JACOBS);

        // "Find nearby friends" (in the overflow, which only ADMIN builds show) starts the watchdog,
        // which keeps the nearby-users service running.
        editor.home.startService(new Intent(editor.home, CheckImportantServices.class));
        run(app, CheckImportantServices.class);
        run(app, NearbyUsersService.class);
        EditorScreen.await(() -> {
            MapsScenario.advertise(1, -58);
            return !MapsServer.shared().requests("PUT", "/api/v1/buildings/nearby_users").isEmpty();
        });

        MapsRequest report = MapsServer.shared().requests("PUT", "/api/v1/buildings/nearby_users").get(0);
        assertEquals(screenId, report.json().get("associated_adaptivedisplay_id").getAsLong());
        assertEquals(62001, report.json().get("associated_beacon_id").getAsLong());
        assertEquals(-58, report.json().get("rssi").getAsDouble(), 0);
        assertEquals(501, report.json().get("user_id").getAsLong());
    }

    /** A user whose birthday is tomorrow is listed near a screen at the age they still are. */
    @Test
    public void aNearbyUserWhoseBirthdayIsStillToComeIsNotCountedAYearOlder() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        JsonObject user = new JsonObject();
        user.addProperty("associated_adaptivedisplay_id", 70001);
        user.addProperty("fb_birthday", (tomorrow.get(Calendar.MONTH) + 1) + "/" + tomorrow.get(Calendar.DAY_OF_MONTH)
                + "/" + (tomorrow.get(Calendar.YEAR) - 30));
        MapsServer.shared().data().add("nearby_users", user, "id");

        // Nothing in the app reads a nearby user's age: a screen's own app would, from this list.
        assertEquals(29, NetworkModule.v1().buildings().nearby(70001).get(0).getAge());
    }

    /** Android destroys the sticky service and makes it anew later (no user step does): the destroyed one hears no more. */
    @Test
    public void aDestroyedServiceIsToldOfNoMoreSensorReadings() {
        int listening = SensorsModule.get().countObservers();
        Robolectric.buildService(NearbyUsersService.class).create().startCommand(0, 1).destroy();
        assertEquals(listening, SensorsModule.get().countObservers());
    }

    /** Runs the service once the app has started it, as Android would. */
    private static void run(Application app, Class<? extends Service> service) throws InterruptedException {
        EditorScreen.await(() -> {
            for (Intent intent = shadowOf(app).peekNextStartedService(); intent != null; intent = shadowOf(app).peekNextStartedService()) {
                shadowOf(app).getNextStartedService();
                if (service.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(service, intent).create().startCommand(0, 1);
                    return true;
                }
            }
            return false;
        });
    }
}
