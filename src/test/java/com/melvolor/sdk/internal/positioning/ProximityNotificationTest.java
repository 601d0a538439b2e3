/*
 * Drives a proximity notification from end to end. Beacon 62001 on the maps server gets a
 * notification text. The scenario grants access, the campus loads, positioning starts, and minor 1
 * is advertised until the notification manager holds a notification with that text. The test then
 * reads the stored CBeaconNotification record for the beacon and the current user, and checks that
 * one more sighting adds no second notification.
 */
package com.melvolor.sdk.internal.positioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.melvolor.sdk.CApplication;
import com.melvolor.sdk.internal.models.CBeaconNotification;
import com.melvolor.sdk.models.CBeacon;
import com.melvolor.sdk.models.CUser;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import mapsserver.MapsServer;

/** A proximity notification when a beacon with a notification text is heard. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.services")
public class ProximityNotificationTest {

    @Test
    public void hearingANotifyingBeaconShowsItsMessageOnce() throws Exception {
        JsonObject text = new JsonObject();
        text.addProperty("beacon_id", 62001);
        text.addProperty("notification_text", "Welcome to Jacobs Medical Center");
        // The server record changes before start and loadCampus, so the campus loaded below
        // already carries the text.
        MapsServer.shared().data().update("beacons", "beacon_id", text);
        MapsScenario.start();
        MapsScenario.loadCampus();
        CApplication.positioningModule().onStart();
        PositioningModule.get().onResume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the scan restarts two seconds after the resume
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

        // Minor 1 is advertised at -70 on each poll until a notification appears or six seconds
        // pass.
        assertTrue(MapsScenario.await(() -> {
            MapsScenario.advertise(1, -70);
            return notifications.size() > 0;
        }, 6000));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Welcome to Jacobs Medical Center", shown.extras.getString(Notification.EXTRA_TEXT));

        // The beacon is looked up by UUID, minor 1 and MAJOR, the same identity that advertise
        // sends.
        CBeacon beacon = CBeacon.loadBeacon(MapsScenario.UUID, 1, MapsScenario.MAJOR);
        CBeaconNotification record = CBeaconNotification.load(beacon, CUser.current().getServerId());
        assertNotNull(record);
        // The record counts one showing, for the single notification seen so far.
        assertEquals(1, record.getTotalTimesShown());
        // A second sighting, with half a second of real time for the SDK's threads, must leave the
        // notification count at one.
        MapsScenario.advertise(1, -70);
        Thread.sleep(500);
        assertEquals(1, notifications.size());
    }
}
