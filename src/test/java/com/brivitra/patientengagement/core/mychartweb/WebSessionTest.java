package com.brivitra.patientengagement.core.mychartweb;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * B16: single sign-on into the portal's web session at sign-in (through MyChartLogin), a feature's
 * portal page (opened by its link, run by the app's router) shown in that session, signing out
 * (the logout link) logging out of the portal pages, and a page whose portal session has ended
 * reporting the error (the page's JS bridge, download and printing: CoreLinksTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class WebSessionTest {
    private final PortalServer server = PortalServer.shared();

    @Before
    public void resetTheStandIn() {
        server.reset();
    }

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    /** Signs in as pat; the home page, once the web session the sign-in opens is ready. */
    private static Activity signInToTheWebSession() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        assertEquals(List.of(true), ready);
        return home;
    }

    @Test
    public void signInOpensTheWebSessionAPageShowsInItAndSigningOutLogsOutOfIt() {
        Activity home = signInToTheWebSession();
        assertTrue(WebSessionManager.hasSessionSetUp());
        String cookie = CookieManager.getInstance().getCookie(server.webUrl("1001"));
        assertNotNull(server.data().webSession(cookie.replaceAll(".*PortalWebSession=([^;]*).*", "$1")));

        FragmentActivity screen = (FragmentActivity) AppUser.openLink(home, "epichttp://labs");
        MyChartWebViewFragment page = (MyChartWebViewFragment) screen.getSupportFragmentManager()
                .findFragmentById(epic.mychart.android.library.R.id.wp_general_fragment_container);
        awaitOnMain(() -> page.getWebView() != null && String.valueOf(page.getWebView().getUrl()).endsWith("/web/labs"));
        PortalWebEngine engine = Shadow.extract(page.getWebView());
        assertTrue(engine.page(), engine.page().contains("data-account=\"A1001\""));
        // Inside the session the page opens directly: one jump token, at sign-in.
        assertEquals(1, server.requests().stream().filter(r -> r.path.endsWith("GetMyChartLoginToken")).count());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("_2018/GetMyChartUrl")));

        AppUser.openLink(home, "epichttp://logout");
        awaitOnMain(() -> server.requests().stream().anyMatch(request -> request.path.endsWith("/web/Home/Logout"))
                && !WebSessionManager.hasSessionSetUp());
    }

    @Test
    public void aPageWhosePortalSessionEndedReportsTheError() {
        Activity home = signInToTheWebSession();
        server.data().openSessions().forEach(server.data()::endSession);
        AppUser.openLink(home, "epichttp://labs");
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
    }
}
