/*
 * Opens the e-visit screen from the home page once the patient's web session is ready, then plays
 * the page reporting a finished visit. The test checks the toast that confirms it and the script
 * sent to the page. Signing out and clearing cookies afterwards keeps each test's web session
 * apart.
 */
package epic.mychart.android.library.evisit;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * The evisit link opens the portal's e-visit page in the signed-in patient's web session; a
 * submitted e-visit is confirmed and the screen starts closing (the page's workflow is told first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EVisitTest {

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theEVisitPageOpensAndASubmittedVisitIsConfirmed() {
        PortalServer.shared().reset();
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        List<Boolean> ready = new ArrayList<>();
        // The listener is registered before the link is run, and the wait below lets the web
        // session's queue finish first, so the page can load in the signed-in session.
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        ComponentActivity screen = (ComponentActivity) AppUser.openLink(home, "epichttp://evisit");
        // The web view is taken from the screen's first fragment, which the cast expects to be the
        // web view fragment.
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/evisit"));

        PortalWebEngine engine = Shadow.extract(webView);
        // Tapping a link with status=finished plays the page reporting a submitted e-visit, which
        // should bring up the toast at once.
        engine.tapLink("evisit?status=finished");
        assertEquals("Your e-visit has been submitted.", ShadowToast.getTextOfLatestToast());
        // Closing first lets the page's e-visit workflow save what it holds.
        assertTrue(engine.getLastEvaluatedJavascript().contains("EVisitWorkflowController.triggerBeforeUnload()"));
    }
}
