/*
 * Robolectric test that signs pat in, changes the default LocaleList and broadcasts
 * ACTION_LOCALE_CHANGED. It then waits until the audit trail for account A1001 grows and checks
 * that the latest entry records the switch. The device's languages are captured when the test
 * instance is built; restore puts them back, broadcasts again and signs out.
 */
package epic.mychart.android.library.general;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.LocaleList;


import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

import portalserver.PortalBaseEndpoints;

/**
 * What the app audits reaches the organization's audit trail; here the device's language
 * changing under a user signed in from the app's start (the locale receiver recomputes the app's
 * locale).
 */
@RunWith(RobolectricTestRunner.class)
public class AuditLogTest {
    /**
     * Captured when the test instance is built, before any switch, so restore can put the original
     * list back.
     */
    private final LocaleList deviceLanguages = LocaleList.getDefault();

    @After
    public void restore() {
        switchDeviceLanguages(deviceLanguages);
        AppUser.signOut();
    }

    private static void switchDeviceLanguages(LocaleList languages) {
        LocaleList.setDefault(languages);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Idling the main looper lets the broadcast receiver run before the method returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aLanguageSwitchIsAuditedForTheSignedInUser() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        // Counting entries first lets the wait look for a new one rather than any existing entry.
        int before = PortalBaseEndpoints.current().auditTrail("A1001").size();

        switchDeviceLanguages(new LocaleList(Locale.forLanguageTag("es-US")));

        AppUser.awaitOnMain(() -> PortalBaseEndpoints.current().auditTrail("A1001").size() > before);
        List<String> trail = PortalBaseEndpoints.current().auditTrail("A1001");
        // The newest entry names both language tags, with en-US expected as the starting locale.
        assertEquals("SwitchLocale: From: en-US switching to: es-US", trail.get(trail.size() - 1));
    }
}
