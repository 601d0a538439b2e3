package edu.ucsd.myucsdhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


import epic.mychart.android.library.api.classes.WPAPIIdleTimer;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.LogoutActivity;
import epic.mychart.android.library.general.MyChartSession;
import portalserver.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** Home → Patients & Visitors → each button opens its page in WebPageActivity. */
    @Test
    public void patientsAndVisitorsButtonOpensItsPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        home.findViewById(R.id.patients_button).performClick();
        // Started intents are taken in order, so with the splash already taken this is the
        // submenu's intent.
        Intent submenuIntent = shadowOf(home).getNextStartedActivity();

        PatientsSubmenuActivity submenu = Robolectric.buildActivity(PatientsSubmenuActivity.class, submenuIntent).setup().get();
        submenu.findViewById(R.id.btnPharmacy).performClick();
        Intent pageIntent = shadowOf(submenu).getNextStartedActivity();

        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, pageIntent).setup().get();
        assertEquals("Pharmacy", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.WebPageView);
        assertEquals("https://health.example/care/pharmacy-services/", shadowOf(webView).getLastLoadedUrl());
    }

    /** A generated page, such as the SSO error page, is shown as HTML rather than loaded as an address. */
    @Test
    public void webPageShowsGivenHtml() {
        Intent intent = WebPageActivity.makeIntent(RuntimeEnvironment.getApplication(), "Sso Logout", "<html><p>Sorry</p></html>");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.WebPageView);
        // The HTML goes in through loadDataWithBaseURL, so no address is recorded as loaded.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals("<html><p>Sorry</p></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    /** Idle past the timeout signs the user out at the portal and returns to MainActivity; a feature link then waits for sign-in. */
    @Test
    public void idleTimeoutEndsTheSession() {
        PortalServer.shared().reset();
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        // The user stays idle; the home page's last requests (each starts the idle time over) end first.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        AppUser.awaitOnMain(() -> {
            // Each check moves fake time on by one minute, so the idle timer can run out without
            // any real waiting.
            ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
            // Peek rather than get leaves the logout intent queued, so AppUser.next can open it
            // below.
            return app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent().getClassName().equals(LogoutActivity.class.getName());
        });

        Activity logout = AppUser.next(home);
        // Both conditions must hold: the library's session has ended and the portal has no open
        // session, so the sign-out has reached the portal.
        AppUser.awaitOnMain(() -> MyChartSession.getInstance() == null && PortalServer.shared().data().openSessions().isEmpty());
        Activity start = AppUser.next(logout);
        assertEquals(MainActivity.class, start.getClass());
        // With no session, the link is held until sign-in instead of being run; signOut clears it
        // again.
        assertEquals(WPAPIDeepLinkExecuteResult.ExecutePendingLogin, DeepLinkManager.executeDeepLink(start, "epichttp://healthsummary"));
    }

    @After
    public void signOut() {
        // Without this, the pending deep link set by the timeout test would carry over into later
        // tests.
        DeepLinkManager.setDeepLinkPendedForLogin(null);
        AppUser.signOut();
        PortalServer.shared().reset();
    }
}
