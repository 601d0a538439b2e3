/*
 * Robolectric test that picks Spanish on the language picker and then System default. It checks
 * the app locales, the locale saved for organization 1001 and that the picker closes. The teardown
 * empties the app locales before signing out, so later tests do not run in Spanish.
 */
package epic.mychart.android.library.locales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.utilities.LocalePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The language picker (languagepicker link, run from the home page) switches the app to a language the organization allows. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @After
    public void signOut() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        AppUser.signOut();
    }

    /** Spanish, picked, switches the app and is remembered for the organization; going back to the system default forgets it. */
    @Test
    public void pickingSpanishSwitchesTheAppAndRemembersItForTheOrganization() {
        // The home activity is kept so the picker can be opened a second time.
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        Activity picker = AppUser.openLink(home, "epichttp://languagepicker");
        ComposeScreen screen = new ComposeScreen(picker);
        // containsAll ignores order and extra entries, so other offered languages do not fail the
        // check.
        assertTrue(screen.texts().toString(), screen.texts().containsAll(java.util.List.of("System default", "English", "español")));

        screen.click("español");
        screen.click("Save");

        // Picking español yields the tag es-US, both for the app and for the organization's saved
        // locale.
        assertEquals("es-US", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("es-US", LocalePreferences.getInstance().getOrgSavedPhonebookLocale("1001"));
        assertTrue(picker.isFinishing());

        ComposeScreen again = new ComposeScreen(AppUser.openLink(home, "epichttp://languagepicker"));
        again.click("System default");
        again.click("Save");

        // System default maps to an empty locale list and removes the saved value, which then
        // reads as null.
        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
        assertNull(LocalePreferences.getInstance().getOrgSavedPhonebookLocale("1001"));
    }
}
