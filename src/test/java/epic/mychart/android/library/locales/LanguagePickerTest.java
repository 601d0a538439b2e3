package epic.mychart.android.library.locales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.utilities.LocalePreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E36: the language picker (languagepicker link) switches the app to a language the organization allows. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @After
    public void signOut() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        MyChartSession.end();
    }

    private static Activity openPicker() {
        SignedInLibrary.signIn("1001", "pat");
        return Robolectric.buildActivity(LanguagePickerActivity.class,
                DeepLinkManager.makeIntent("epichttp://languagepicker", RuntimeEnvironment.getApplication())).setup().get();
    }

    @Test
    public void pickingSpanishSwitchesTheAppAndRemembersItForTheOrganization() {
        Activity picker = openPicker();
        ComposeScreen screen = new ComposeScreen(picker);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(java.util.List.of("System default", "English", "español")));

        screen.click("español");
        screen.click("Save");

        assertEquals("es-US", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        assertEquals("es-US", LocalePreferences.getInstance().getOrgSavedPhonebookLocale("1001"));
        assertTrue(picker.isFinishing());
    }

    /** Going back to the system default forgets the organization's language. */
    @Test
    public void theSystemDefaultForgetsThePickedLanguage() {
        LocalePreferences.getInstance().setOrgSavedPhoneBookLocale("1001", "es-US");
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("es-US"));
        ComposeScreen screen = new ComposeScreen(openPicker());

        screen.click("System default");
        screen.click("Save");

        assertTrue(AppCompatDelegate.getApplicationLocales().isEmpty());
        assertNull(LocalePreferences.getInstance().getOrgSavedPhonebookLocale("1001"));
    }
}
