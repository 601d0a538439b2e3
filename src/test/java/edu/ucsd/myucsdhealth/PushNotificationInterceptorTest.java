/*
 * Builds the push service fresh for each message, passes it a message carrying a title, a body and
 * a channel id, then drains the main looper. The tests read the shadow notification manager and
 * the latest toast. After each test, the session is ended.
 */
package edu.ucsd.myucsdhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The shell's own push messages (channel UCSD-NOTIFICATION) show as a notification and a toast. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationInterceptorTest {

    private static void receive(String channel) {
        // create() runs the service's onCreate before it receives any message.
        PushNotificationInterceptorService service = Robolectric.buildService(PushNotificationInterceptorService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setMessageId("m-1")
                .addData("gcm.n.e", "1").addData("gcm.n.android_channel_id", channel)
                .addData("gcm.n.title", "Flu shots").addData("gcm.n.body", "Walk-in clinic open today").build());
        // Idling runs work the service posted to the main thread, so the notification and toast
        // exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs after both tests, including the one that never signs in.
     */
    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Signed in, a shell message shows once: the library leaves a message without its payload alone. */
    @Test
    public void theShellsChannelShowsANotificationAndAToast() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        receive("UCSD-NOTIFICATION");
        // A count of exactly one means the library did not post a second notification for the same
        // message.
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getNotification(0);
        assertEquals("Flu shots", shadowOf(shown).getContentTitle().toString());
        assertEquals("Walk-in clinic open today", shadowOf(shown).getContentText().toString());
        // The toast joins the title and body with " - ".
        assertEquals("Flu shots - Walk-in clinic open today", ShadowToast.getTextOfLatestToast());
    }

    /** Other channels are left to the library. */
    @Test
    public void otherChannelsAreLeftToTheLibrary() {
        receive("MYCHART");
        // No notification at index 0 and no toast means nothing was shown for this channel.
        assertNull(shadowOf(notifications()).getNotification(0));
        assertNull(ShadowToast.getLatestToast());
    }
}
