package com.brivitra.patientengagement.core.mychartweb;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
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

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * Single sign-on into the portal's pages: after a sign-in through MyChartLogin, a feature's
 * portal page (opened by its link, run by the app's router) opens signed in by a jump token, signing
 * out (the logout link) ends its portal session, and a page whose portal session has ended reports
 * the error (the page's JS bridge, download and printing: CoreLinksTest).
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

    @Test
    public void aPageOpensSignedInToThePortalAndTheLogoutLinkLogsOutOfIt() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        FragmentActivity screen = (FragmentActivity) AppUser.openLink(home, "epichttp://labs");
        MyChartWebViewFragment page = (MyChartWebViewFragment) screen.getSupportFragmentManager()
                .findFragmentById(epic.mychart.android.library.R.id.wp_general_fragment_container);
        awaitOnMain(() -> page.getWebView() != null && String.valueOf(page.getWebView().getUrl()).endsWith("/web/labs"));
        PortalWebEngine engine = Shadow.extract(page.getWebView());
        assertTrue(engine.page(), engine.page().contains("data-account=\"A1001\""));
        String cookie = CookieManager.getInstance().getCookie(server.webUrl("1001")).replaceAll(".*PortalWebSession=([^;]*).*", "$1");
        assertNotNull(server.data().webSession(cookie));

        AppUser.openLink(home, "epichttp://logout");
        awaitOnMain(() -> server.data().webSession(cookie) == null);
    }

    @Test
    public void aPageWhosePortalSessionEndedReportsTheError() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        server.data().openSessions().forEach(server.data()::endSession);
        AppUser.openLink(home, "epichttp://labs");
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
    }
}
