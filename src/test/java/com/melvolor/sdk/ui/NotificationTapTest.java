package com.melvolor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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

/** In a sandbox of its own: the maps SDK starts once per process, here with this test's application. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "edu.ucsd.myucsdhealth")
public class NotificationTapTest {

    @Rule
    public final MapScreen tab = new MapScreen();

    /** Near a beacon with a message, tapping its notification brings up the campus map. */
    @Test
    public void tappingABeaconsNotificationBringsUpTheMap() throws Exception {
        JsonObject beacon = new JsonObject();
        beacon.addProperty("beacon_id", 62001);
        beacon.addProperty("notification_text", "Welcome to Jacobs Medical Center");
        beacon.addProperty("notification_image_url", MapsServer.shared().baseUrl() + "/static/floors/30221.png");
        MapsServer.shared().data().update("beacons", "beacon_id", beacon);
        MapsScenario.start(); // the user allowed location and Bluetooth on an earlier visit
        tab.open();
        ShadowNotificationManager notifications = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        tab.await(() -> {
            MapsScenario.advertise(1, -70);
            // The screen keeps running while the notification is made (its tap goes to the beacon's floor, found meanwhile).
            for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return shown(notifications) != null;
        });

        shown(notifications).contentIntent.send();
        MapScreen.idle(200);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
    }

    private static Notification shown(ShadowNotificationManager notifications) {
        for (Notification notification : notifications.getAllNotifications()) {
            if ("Welcome to Jacobs Medical Center".equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        return null;
    }
}
