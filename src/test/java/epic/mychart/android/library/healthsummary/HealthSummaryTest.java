package epic.mychart.android.library.healthsummary;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * E20: the health summary deep link opens the patient's allergies from the portal, in the
 * sections of the patient's own update (reconciled, then added by them), and says which linked
 * organization's allergies could not be read.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthSummaryTest {

    @After
    public void signOut() {
        MyChartSession.end();
    }

    @Test
    public void theHealthSummaryShowsAllergiesInTheSectionsOfThePatientsUpdate() {
        SignedInLibrary.signIn("1001", "pat");
        Intent intent = DeepLinkManager.makeIntent("epichttp://healthsummary", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(HealthSummaryActivity.class, intent).setup().get();
        ComposeScreen screen = new ComposeScreen(activity);

        SignedInPortal.awaitOnMain(() -> screen.texts().contains("Penicillin\nReactions: Hives, Rash"));
        List<String> shown = screen.texts();
        assertTrue(shown.toString(), shown.indexOf("Penicillin\nReactions: Hives, Rash") < shown.indexOf("Added by you"));
        assertTrue(shown.toString(), shown.indexOf("Added by you") < shown.indexOf("Peanuts\nAdded\nReactions: Swelling"));
        assertTrue(shown.toString(), shown.contains("Some allergies could not be loaded from your other organizations."));
    }
}
