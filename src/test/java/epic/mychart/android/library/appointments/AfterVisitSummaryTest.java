package epic.mychart.android.library.appointments;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

/**
 * A past visit of the Visits list opens the portal's after-visit summary of that visit in the
 * patient's web session. The summary's PDF link (avs-pdf) and a past visit's details link
 * (visitsummary) open the visits component's screens (with their close button), not the generic page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = PortalWebEngine.class)
public class AfterVisitSummaryTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    /** The screen once its portal page of the mode has loaded. */
    private static Activity showsPage(Activity screen, String mode) {
        MyChartWebViewFragment page = (MyChartWebViewFragment) ((ComponentActivity) screen).getSupportFragmentManager().getFragments().get(0);
        awaitOnMain(() -> String.valueOf(page.getWebView().getUrl()).toLowerCase().endsWith("/web/" + mode));
        return screen;
    }

    private static boolean closes(Activity screen) {
        return shadowOf(screen).getOptionsMenu().findItem(R.id.wp_mychartweb_close).isVisible();
    }

    @Test
    public void aPastVisitOpensItsSummaryWhosePdfLinkOpensThePdf() {
        Activity visits = AppUser.openFromMenu(PatAtHome.signIn(), "Visits");
        ComposeScreen list = new ComposeScreen(visits);
        awaitOnMain(() -> list.texts().contains("Annual Physical"));
        list.click("Annual Physical");
        Activity summary = showsPage(AppUser.next(visits), "avsvisitsummary");
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.body != null && r.body.contains("avsvisitsummary") && r.body.contains("8001")));

        assertTrue(closes(showsPage(AppUser.openLink(summary, "epichttp://avs-pdf?dcsid=D8001"), "avs-pdf")));
    }

    @Test
    public void aPastVisitsDetailsLinkOpensTheVisitsComponentsPage() {
        assertTrue(closes(showsPage(AppUser.openLink(PatAtHome.signIn(), "epichttp://visitsummary?csn=8001"), "visitsummary")));
    }
}
