package com.brivitra.patientengagement.core.mychartweb;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * B16: single sign-on into the portal's web session at sign-in, a feature's portal page shown in
 * the app's web view inside that session, and the page's calls over the JS bridge (a page's download
 * through the app: CoreLinksTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class WebSessionTest {
    /** A screen that hosts component fragments, as the app's component activities do. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        String title;
        final List<Integer> closed = new ArrayList<>();

        @Override public void setComponentTitle(String title) { this.title = title; }
        @Override public void closeComponentFragment(int result) { closed.add(result); }
        @Override public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) { return false; }
        @Override public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) { return false; }
    }

    private final Application context = RuntimeEnvironment.getApplication();
    private SignedInPortal portal;
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        PortalServer.shared().reset();
        portal = new SignedInPortal("1001", "pat");
        app = new SignedInApp();
        WebSessionManager.resetState();
    }

    @After
    public void signOut() throws Exception {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        app.close();
    }

    @Test
    public void signInOpensTheWebSessionAndAFeaturePageShowsInIt() {
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(context, portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        assertEquals(List.of(true), ready);
        assertTrue(WebSessionManager.hasSessionSetUp());
        String cookie = CookieManager.getInstance().getCookie(portal.server.webUrl("1001"));
        assertNotNull(portal.server.data().webSession(cookie.replaceAll(".*PortalWebSession=([^;]*).*", "$1")));

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(portal.userContext, portal.patientContext, "testresults", null));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        WebView webView = fragment.getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/testresults"));
        PortalWebEngine engine = Shadow.extract(webView);
        assertTrue(engine.page(), engine.page().contains("data-account=\"" + portal.user.getIdentifier() + "\""));
        // Inside the session the page opens directly: one jump token, at sign-in.
        assertEquals(1, portal.server.requests().stream().filter(r -> r.path.endsWith("GetMyChartLoginToken")).count());
        assertTrue(portal.server.requests().stream().anyMatch(r -> r.path.endsWith("_2018/GetMyChartUrl")));

        MyChartJavascriptInterface bridge = (MyChartJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android");
        assertTrue(bridge.webViewDownloadEnabled());
        bridge.setWebViewTitle("Test Results");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("Test Results", host.title);
        bridge.closeWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(fragment.getId()), host.closed);
    }

    @Test
    public void signingOutOfTheAppLogsOutOfThePortalPages() {
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(context, portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        assertTrue(WebSessionManager.hasSessionSetUp());

        WebSessionManager.cleanUpSession(context, true);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> ready.size() == 2);
        assertTrue(portal.server.requests().stream().anyMatch(request -> request.path.endsWith("/web/Home/Logout")));
        assertFalse(WebSessionManager.hasSessionSetUp());
    }

    @Test
    public void anEndedPortalSessionOpensNoWebSessionAndThePageReportsTheError() {
        portal.server.data().endSession(portal.session);
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(context, portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        assertEquals(List.of(false), ready);
        assertFalse(WebSessionManager.hasSessionSetUp());

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        MyChartWebViewFragment fragment = MyChartWebViewFragment.newInstance(
                new MyChartWebArgs(portal.userContext, portal.patientContext, "testresults", null));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        awaitOnMain(() -> !host.closed.isEmpty());
        assertEquals(context.getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
    }
}
