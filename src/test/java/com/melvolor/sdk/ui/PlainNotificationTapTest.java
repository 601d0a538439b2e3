/*
 * Checks that a beacon notification with text but no picture still carries a tap action that
 * starts MainActivity. The beacon's text is stored on the shared maps server before the map opens.
 * A beacon is then advertised until the matching notification appears, and that notification's
 * content intent is sent.
 */
package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melvolor.sdk.internal.positioning.MapsScenario;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import edu.ucsd.myucsdhealth.MainActivity;
import mapsserver.MapsServer;

/** A sandbox of its own (instrumentedPackages): the maps SDK starts once per process. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.melvolor.sdk.internal.dialogs")
public class PlainNotificationTapTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** A beacon's message with no picture to fetch still opens the map when tapped. */
    @Test
    public void tappingANotificationWithoutAPictureBringsUpTheMap() throws Exception {
        JsonObject beacon = new JsonObject();
        beacon.addProperty("beacon_id", 62001);
        beacon.addProperty("notification_text", "Pharmacy on this floor");
        // No notification_image_url is set, so the notification has no picture to fetch.
        MapsServer.shared().data().update("beacons", "beacon_id", beacon);
        MapsScenario.start();
        tab.open();
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // Each poll advertises the beacon again and drains the main looper so a notification
        // posted there is seen; the check passes once one carries the beacon's text.
        tab.await(() -> {
            MapsScenario.advertise(1, -70);
            shadowOf(Looper.getMainLooper()).idle();
            return notifications.getAllNotifications().stream().anyMatch(PlainNotificationTapTest::fromTheBeacon);
        });

        PendingIntent tap = notifications.getAllNotifications().stream().filter(PlainNotificationTapTest::fromTheBeacon)
                .findFirst().get().contentIntent;
        // A null contentIntent fails here with this message rather than as a NullPointerException
        // on send().
        assertNotNull("tapping the notification opens nothing", tap);
        tap.send();
        MapScreen.idle(200);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Notifications are matched by EXTRA_TEXT, which holds the beacon's notification_text.
     */
    private static boolean fromTheBeacon(Notification notification) {
        return "Pharmacy on this floor".equals(notification.extras.getString(Notification.EXTRA_TEXT));
    }
}
