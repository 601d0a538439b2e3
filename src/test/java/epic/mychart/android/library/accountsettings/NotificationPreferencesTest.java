package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonObject;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * The notification email and phone, changed on their screen (opened from the account
 * settings' contact information row, the settings opened from the home page), are saved at the
 * portal; the new email is then offered for verification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesTest {

    @After
    public void signOut() {
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    private static NotificationPreferencesActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        ComposeScreen settings = new ComposeScreen(AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://accountsettings"));
        String row = app.getString(R.string.wp_account_settings_contact_information_title);
        Intent[] started = new Intent[1];
        // The row opens the screen once the account's preferences are read.
        AppUser.awaitOnMain(() -> settings.descriptions().toString().contains(row));
        AppUser.awaitOnMain(() -> {
            settings.clickDescribed(row);
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return Robolectric.buildActivity(NotificationPreferencesActivity.class, started[0]).setup().get();
    }

    private static void save(NotificationPreferencesActivity screen, String email, String phone) {
        ((EditText) screen.findViewById(R.id.wp_email_edittext)).setText(email);
        ((EditText) screen.findViewById(R.id.wp_phone_edittext)).setText(phone);
        screen.findViewById(R.id.wp_notification_savebutton).performClick();
    }

    /** Waits for the alert that shows the text. */
    private static void awaitAlert(String text) {
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && new ComposeScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).texts().contains(text));
    }

    private static JsonObject saved() {
        return PortalServer.shared().data().section("accountSettings").getAsJsonObject().getAsJsonObject("contacts").getAsJsonObject("A1001");
    }

    /**
     * A phone number the portal refuses is said so and nothing is saved; so is a bad email, before
     * sending; a new email and phone are saved.
     */
    @Test
    public void aNewEmailAndPhoneAreSavedAtThePortal() {
        NotificationPreferencesActivity screen = open();
        save(screen, "pat@new.example", "555-01");
        awaitAlert(screen.getString(R.string.wp_notificationpreferences_alert_validphone));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.wp_notification_savebutton).isEnabled());
        ShadowDialog.getLatestDialog().dismiss();

        save(screen, "not-an-email", "555-01");
        awaitAlert(screen.getString(R.string.wp_notificationpreferences_alert_validemail));
        assertEquals("", saved().get("Email").getAsString());
        ShadowDialog.getLatestDialog().dismiss();

        save(screen, "pat@new.example", "(858) 555-0100");
        awaitAlert(screen.getString(R.string.wp_contact_verification_popup_both));
        new ComposeScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).click(screen.getString(R.string.wp_contact_verification_later_button));
        assertTrue(screen.isFinishing());
        assertEquals("pat@new.example", saved().get("Email").getAsString());
        assertEquals("+18585550100", saved().get("Phone").getAsString());
    }
}
