package epic.mychart.android.library.appointments;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * E16: the eCheck-in link opens the portal's eCheck-in page for the appointment; once the page
 * confirms the check-in, the screen hands on to the additional steps and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EcheckinTest {

    @Test
    public void theEcheckinLinkOpensThePageForTheVisitAndTheConfirmationHandsOn() {
        SignedInLibrary.signIn("1001", "pat", "Sunny-Day-42");
        Application app = RuntimeEnvironment.getApplication();

        DeepLinkManager.executeDeepLink(app, "epichttp://echeckin?csn=8101&isCsnEncrypted=0");
        Intent opened = shadowOf(app).getNextStartedActivity();
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class, opened).setup().get();
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).toLowerCase().contains("/web/echeckin"));
        boolean askedForTheVisit = false;
        for (PortalRequest request : PortalServer.shared().requests()) {
            askedForTheVisit |= request.toString().toLowerCase().contains("echeckin") && (request.path + request.body).contains("8101");
        }
        assertTrue(askedForTheVisit);

        ((PortalWebEngine) Shadow.extract(webView)).tapLink("visitdetails?eCheckInConfirm=1&csn=8101");
        awaitOnMain(screen::isFinishing);
    }
}
