/*
 * Tapping a file link on a portal page should open a viewer that names the file and offers another
 * app. The test signs in, opens the labs portal page through the router, and waits for its web
 * view to finish loading. It then taps the link it finds in that page's HTML and reads the texts
 * on the screen the tap starts.
 */
package com.brivitra.patientengagement.core.file;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import portalserver.PortalServer;

/**
 * A file downloaded from a portal page (opened by its link, run by the app's router, signed
 * in through MyChartLogin) opens in FileViewActivity; a file it cannot show offers another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class FileViewTest {

    @After
    public void signOut() {
        // CookieManager is shared by the whole process, so the portal session cookie is cleared
        // here, before sign-out, so that it cannot carry into the next test.
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    @Test
    public void aDownloadedFileTheViewerCannotShowOffersAnotherApp() {
        PortalServer.shared().reset();
        FragmentActivity screen = (FragmentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://labs");
        MyChartWebViewFragment page = (MyChartWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
        // The fragment creates its web view later, so it may still be null here; String.valueOf
        // turns a null URL into "null" so endsWith does not throw.
        awaitOnMain(() -> page.getWebView() != null && String.valueOf(page.getWebView().getUrl()).endsWith("/web/labs"));
        shadowOf(screen).getNextStartedActivity(); // the print onboarding the first printable page opens
        WebView webView = page.getWebView();
        PortalWebEngine engine = Shadow.extract(webView);
        // The greedy leading .* backtracks from the end of the page, so the captured value is the
        // last href in the page, not the first. For example, a page with href="a" followed by
        // href="b" gives "b".
        engine.tapLink(engine.page().replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));

        // AppUser.next returns the screen the link tap started.
        List<String> texts = new ComposeScreen(AppUser.next(screen)).texts();
        // The list of texts is the failure message, so a failure shows what the screen actually
        // held.
        assertTrue(texts.toString(), texts.containsAll(List.of("labs.txt", "This file can't be displayed", "Open in another app")));
    }
}
