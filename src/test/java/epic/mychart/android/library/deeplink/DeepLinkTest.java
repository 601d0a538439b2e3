package epic.mychart.android.library.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import epic.mychart.android.library.R;
import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.general.MyChartDeepLink;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Other parts of the app run deep links through the library's deep-link component. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private static IDeepLinkComponentAPI links() {
        return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
    }

    private static Activity home() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens opened before the link
        }
        return home;
    }

    @After
    public void signOut() {
        links().clearDeepLinkPendedForLogin();
        AppUser.signOut();
    }

    @Test
    public void aFeatureLinkOpensItsScreenForTheSignedInPatient() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");

        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, links().accessResultFor("epichttp://healthsummary", MyChartSession.getCurrentPerson()));
        assertTrue(links().execute(home, "epichttp://healthsummary"));
        assertEquals(HealthSummaryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Before sign-in a link opens nothing and waits for the user to sign in. */
    @Test
    public void aLinkBeforeSignInWaitsForIt() {
        Activity home = home();

        assertFalse(links().execute(home, "epichttp://healthsummary"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("epichttp://healthsummary", links().getDeepLinkPendedForLogin().getUrl());
    }

    /** The host app reads the screen a link asks for from the link it is handed (no caller in this app). */
    @Test
    public void aVideoVisitLinkNamesTheVideoVisitScreen() {
        home();

        assertEquals(WPAPIActivityIdentifier.StartVideoVisit.class, new MyChartDeepLink("epichttp://startvideovisit?csn=1").getApiActivity().getClass());
    }

    /** A feature the app doesn't know opens nothing and tells the user so (for a user the portal's generic web jump isn't open to). */
    @Test
    public void anUnknownFeatureIsRefusedWithAMessage() {
        Activity home = AppUser.signInToHome("lee", "Quiet-River-7");

        assertFalse(links().execute(home, "epichttp://nosuchfeature"));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.wp_deeplink_notsupported), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
