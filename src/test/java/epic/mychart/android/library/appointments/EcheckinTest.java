/*
 * Runs the eCheck-in flow in Robolectric with the shadowed web engine. The test signs in, waits
 * for the web session queue to complete, then opens the link. It checks that some recorded portal
 * request named the visit, taps the confirmation link and waits for the next screen's page.
 */
package epic.mychart.android.library.appointments;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * The echeckin link opens the portal's eCheck-in page for the appointment in the patient's web
 * session; once the page confirms the check-in, the visit's further eCheck-in steps open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EcheckinTest {

    @After
    public void signOut() {
        AppUser.signOut();
        // Cookies stay in the CookieManager singleton between tests, so they are removed along
        // with the sign-out.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theEcheckinPageOpensForTheVisitAndItsConfirmationClosesIt() {
        // Reset first so the request scan below only looks at this test's traffic.
        PortalServer.shared().reset();
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        // The listener adds one value per completion, so a non-empty list means the queue finished
        // at least once before the link opens.
        awaitOnMain(() -> !ready.isEmpty());

        ComponentActivity screen = (ComponentActivity) AppUser.openLink(home, "epichttp://echeckin?csn=8101");
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        // String.valueOf turns a still-null URL into "null", so the wait keeps polling instead of
        // throwing.
        awaitOnMain(() -> String.valueOf(webView.getUrl()).toLowerCase().endsWith("/web/echeckin"));
        boolean askedForTheVisit = false;
        for (PortalRequest request : PortalServer.shared().requests()) {
            // |= keeps true once any request matches, and a match needs both "Echeckin" and "8101"
            // in the body.
            askedForTheVisit |= request.body != null && request.body.contains("Echeckin") && request.body.contains("8101");
        }
        assertTrue(askedForTheVisit);

        // The confirmation hands on to the visit's further eCheck-in steps (the page's script then logs out and closes).
        ((PortalWebEngine) Shadow.extract(webView)).tapLink("visitdetails?eCheckInConfirm=1&csn=8101");
        ComponentActivity steps = (ComponentActivity) AppUser.next(screen);
        // The steps screen is read from its first fragment, like the first screen.
        WebView stepsPage = ((MyChartWebViewFragment) steps.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(stepsPage.getUrl()).toLowerCase().endsWith("/web/echeckin/additionalsteps"));
    }
}
