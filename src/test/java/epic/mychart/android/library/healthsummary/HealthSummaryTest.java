/*
 * Robolectric tests that sign pat in, open a health summary link from the home page and check the
 * texts or the web page shown, waiting on the main thread for each condition before asserting. The
 * class config installs PortalWebEngine as the web view shadow, and the teardown clears the
 * sign-in, the cookies and the shared portal server's data after every test.
 */
package epic.mychart.android.library.healthsummary;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import portalserver.PortalServer;

/**
 * The health summary, opened from the home page through the app's link router: the
 * patient's allergies in the sections of their own update (reconciled, then added by them), with
 * the linked organization whose allergies could not be read; the health issues with the patient's
 * own goals note, which the patient edits and the portal keeps; the portal's immunizations page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class HealthSummaryTest {

    /**
     * The server is reset after each test because the unreadable-allergies test and the goals note
     * edit both leave changed data that the next test would otherwise see.
     */
    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
        PortalServer.shared().reset();
    }

    @Test
    public void theHealthSummaryShowsAllergiesInTheSectionsOfThePatientsUpdate() {
        ComposeScreen screen = new ComposeScreen(AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://healthsummary"));

        // The wait is on the first allergy, and the texts are then read once, so the order checks
        // below all use one snapshot.
        awaitOnMain(() -> screen.texts().contains("Penicillin\nReactions: Hives, Rash"));
        List<String> shown = screen.texts();
        // indexOf gives -1 for an absent text, so a missing heading also fails here: Penicillin at
        // 0 and no heading compares 0 < -1, which is false.
        assertTrue(shown.toString(), shown.indexOf("Penicillin\nReactions: Hives, Rash") < shown.indexOf("Added by you"));
        assertTrue(shown.toString(), shown.indexOf("Added by you") < shown.indexOf("Peanuts\nAdded\nReactions: Swelling"));
        assertTrue(shown.toString(), shown.contains("Some allergies could not be loaded from your other organizations."));
    }

    @Test
    public void allergiesThatCannotBeLoadedShowTheServerError() {
        // Account A1001's Allergies value becomes a plain string, which the app cannot read as
        // allergies; the teardown's reset restores the data.
        PortalServer.shared().data().section("portalRecords").getAsJsonObject().getAsJsonObject("healthSummary")
                .getAsJsonObject("A1001").addProperty("Allergies", "unreadable");
        AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://healthsummary");
        // The error shows as a toast, and equals on the literal copes with a null text while no
        // toast has appeared yet.
        awaitOnMain(() -> "Something went wrong on the server. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The patient's own record is not a proxy's: their goals note shows; edited, it is saved and shows again on reopening. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void thePatientEditsTheirGoalsNote() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        ComposeScreen screen = new ComposeScreen(AppUser.openLink(home, "epichttp://healthissues"));
        awaitOnMain(() -> screen.texts().contains("Walk 30 minutes a day"));

        screen.click("Walk 30 minutes a day");
        // The note is edited in a dialog, so its texts come from the latest dialog's decor view
        // rather than from the screen.
        ComposeScreen dialog = new ComposeScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        dialog.enterText("Walk 45 minutes a day");
        dialog.click("Save");
        awaitOnMain(() -> screen.texts().contains("Walk 45 minutes a day"));
        assertTrue(PortalServer.shared().data().section("portalRecords").toString().contains("\"PatientGoals\":\"Walk 45 minutes a day\""));

        // When it is reopened from the same home activity, the note must come back from the portal
        // with the edit.
        ComposeScreen reopened = new ComposeScreen(AppUser.openLink(home, "epichttp://healthissues"));
        awaitOnMain(() -> reopened.texts().contains("Walk 45 minutes a day"));
    }

    @Test
    public void theImmunizationsTabShowsThePortalsImmunizations() {
        FragmentActivity summary = (FragmentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://immunizations");
        // The lambda below cannot assign a local variable, but it can store the found fragment in
        // this one-element array.
        MyChartWebViewFragment[] tab = new MyChartWebViewFragment[1];
        // The wait needs both the web view fragment and its web view, because the shadow is taken
        // from the view.
        awaitOnMain(() -> (tab[0] = (MyChartWebViewFragment) summary.getSupportFragmentManager().getFragments().stream()
                .filter(MyChartWebViewFragment.class::isInstance).findFirst().orElse(null)) != null && tab[0].getWebView() != null);
        PortalWebEngine page = Shadow.extract(tab[0].getWebView());
        // String.valueOf turns a null page into "null", so contains does not throw while the page
        // is still loading.
        awaitOnMain(() -> String.valueOf(page.page()).contains("<li>Influenza, 2026-10-02</li><li>Tetanus (Tdap), 2021-05-14</li>"));
    }
}
