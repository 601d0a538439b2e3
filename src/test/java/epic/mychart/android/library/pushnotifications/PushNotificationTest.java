/*
 * Builds the app's messaging service, hands it a push message whose payload names a customer and a
 * notification ID, waits until the notification manager holds a notification and returns the last
 * one listed. A tap is replayed by starting NotificationActivity with the intent saved in the
 * notification's content intent, after clearing screens started earlier. The tests then compare
 * the screen started after the tap with the expected one, or count the notifications shown while
 * signed out.
 */
package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.PushNotificationInterceptorService;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * A push message handed to the app's messaging service shows a notification; a tap loads the
 * notification's details from the portal and opens the screen its deep link names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /**
     * The message ID is derived from the notification ID, e.g. "PN-1001-1" gives "m-PN-1001-1".
     * The ID is also pasted unescaped into the JSON payload, so it must not contain quotes.
     */
    private static Notification receive(String notificationId) {
        PushNotificationInterceptorService service = Robolectric.buildService(PushNotificationInterceptorService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setMessageId("m-" + notificationId)
                .addData("title", "Harbor Valley Chart").addData("body", "You have a new message")
                .addData("payload", "{\"customerID\":\"CUST-1001\",\"notificationID\":\"" + notificationId + "\"}").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        AppUser.awaitOnMain(() -> shadowOf(manager).size() > 0);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.get(shown.size() - 1);
    }

    private static Intent tap(Notification notification) {
        // The saved intent is what the notification's pending intent wraps, so building the
        // activity with it stands for the user's tap.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        // Draining the application's started activities first leaves only those started after the
        // tap.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened before the tap
        }
        NotificationActivity opened = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        // The next screen may be recorded on the opened activity or on the application, so the
        // wait peeks at both without consuming either. The activity's record is then taken first,
        // with the application's as the fallback.
        AppUser.awaitOnMain(() -> shadowOf(opened).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(opened).getNextStartedActivity();
        return started != null ? started : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTappedNotificationOpensTheScreenItsDetailsName() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        Notification notification = receive("PN-1001-1");

        assertEquals("You have a new message", shadowOf(notification).getContentText().toString());
        // Notification ID "PN-1001-1" has details at the portal, and they lead to the health
        // summary screen.
        assertEquals(HealthSummaryActivity.class.getName(), tap(notification).getComponent().getClassName());
    }

    /** Signed out (the app at its start), a portal push still shows, once; the shell passes it on. */
    @Test
    public void aPushShowsWhileSignedOut() {
        // Only the shell's main activity is started, with no sign-in beforehand.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("You have a new message", shadowOf(receive("PN-1001-1")).getContentText().toString());
        // One push received gives exactly one notification.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
    }

    /** Details the portal doesn't have (another organization's, or gone) open the app instead. */
    @Test
    public void unknownDetailsOpenTheApp() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        Notification notification = receive("PN-GONE");

        // Only the components are compared, so the launch intent's action and flags do not affect
        // the result.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(launch.getComponent(), tap(notification).getComponent());
    }
}
