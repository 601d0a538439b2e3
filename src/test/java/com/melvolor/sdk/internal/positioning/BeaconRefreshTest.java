/*
 * Checks the beacon refresh started by a boot. The first test loads the campus, renames one beacon
 * on the maps server, moves the stored beacon cache times back four hours and then broadcasts
 * BOOT_COMPLETED. It expects the boot to start BeaconsService and schedule a BeaconUpdateService
 * alarm every three hours. It then runs that service and waits for the new label to reach the
 * stored beacon. The second test checks that the SDK's own boot action sent after a boot still
 * leaves the three-hour alarm in place.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.melvolor.sdk.internal.models.CCacheStatus;
import com.melvolor.sdk.internal.receivers.BootReceiver;
import com.melvolor.sdk.internal.services.BeaconUpdateService;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CBuilding;
import com.melvolor.sdk.models.MelvolorDatabase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import mapsserver.MapsServer;

/** After a boot the stored beacons are refreshed from the maps server, and every three hours. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.receivers")
public class BeaconRefreshTest {

    @Test
    public void afterABootTheBeaconsAreRefreshedAndTheRefreshRepeatsEveryThreeHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MapsScenario.loadCampus();
        JsonObject change = new JsonObject();
        change.addProperty("beacon_id", 62001);
        change.addProperty("label_text", "Main corridor");
        // Changes beacon 62001's label text on the maps server, matched by beacon_id, so a refresh
        // that really reads the server can be seen locally.
        MapsServer.shared().data().update("beacons", "beacon_id", change);
        // The phone restarts four hours after the map loaded the campus, so the beacons kept
        // from then are out of date.
        MelvolorDatabase db = MelvolorDatabase.getDatabase(app);
        for (CBuilding building : db.buildingsDao().getAll()) {
            CCacheStatus loaded = CCacheStatus.getCacheStatus(building, "floor_item_beacons");
            // Moves each building's beacon cache time back by 4 h (14,400,000 ms), and add writes
            // the changed status back.
            loaded.setTimestamp(loaded.getTimestamp() - TimeUnit.HOURS.toMillis(4));
            db.cacheStatusDao().add(loaded);
        }

        // Drains every service the SDK's start already queued, so the next started service read
        // below is the one the boot asked for.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the SDK's start asked for
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the boot broadcast reaches its receiver before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsService.class.getName(), started.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Three hours is 10,800,000 ms between alarms.
        assertEquals(TimeUnit.HOURS.toMillis(3), alarm.getIntervalMs());
        assertEquals(BeaconUpdateService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Robolectric does not run a started service by itself, so the test builds it from the
        // started intent and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(BeaconsService.class, started).create().startCommand(0, 1);
        // The beacon is looked up by UUID, minor 1 and MAJOR; polling stops after 10 seconds.
        assertTrue(MapsScenario.await(() -> "Main corridor".equals(
                CBeacon.loadBeacon(MapsScenario.UUID, 1, MapsScenario.MAJOR).getLabelText()), 10000));
    }

    /** The SDK's own boot action after a boot schedules the three-hourly refresh again. */
    @Test
    public void theSdksBootActionAfterABootKeepsTheRefreshScheduled() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered before the SDK's own boot action is sent, matching the
        // order on a device.
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(BootReceiver.ACTION_BOOT));
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The alarm has to exist after both broadcasts, and it still repeats every three hours.
        assertNotNull(alarm);
        assertEquals(TimeUnit.HOURS.toMillis(3), alarm.getIntervalMs());
    }
}
