package epic.mychart.android.library.general;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.file.FileViewActivity;
import com.brivitra.patientengagement.core.mychartcentral.MyChartCentralHomepageWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartJavascriptInterface;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.PrintOnboardingFragment;
import com.brivitra.patientengagement.core.session.theme.override.DebugThemeSelectorFragment;
import com.brivitra.patientengagement.core.ui.buttons.ButtonSandboxFragment;
import com.melvolor.sdk.ui.PrintSpooler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import portalserver.PortalServer;

/**
 * The portal core's screens that deep links, run from the home page, open: the developer tools,
 * portal pages and the Central home page of the central jump card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class CoreLinksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** Runs the link from the home page; the fragment of the screen it opens. */
    private static Fragment open(Activity home, String link) {
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(home, link);
        return screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
    }

    /** Pat, signed in, on the home page. */
    private static Activity home() {
        PortalServer.shared().reset();
        return AppUser.signInToHome("pat", "Sunny-Day-42");
    }

    /** The button sandbox and theme selector links open the developer screens. */
    @Test
    public void developerLinksOpenTheirTools() {
        Activity home = home();
        assertTrue(open(home, "epichttp://button_sandbox") instanceof ButtonSandboxFragment);
        assertTrue(open(home, "epichttp://debug_theme_selector") instanceof DebugThemeSelectorFragment);
    }

    /**
     * A portal page opened by its link sets the screen's title over the JS bridge, offers
     * printing (its print menu item hands the page to the print service) and downloads the file it
     * links into the file viewer.
     */
    @Test
    @Config(shadows = PrintSpooler.class)
    public void aPortalPageTitlesItsScreenPrintsAndDownloadsTheFileItLinks() throws Exception {
        MyChartWebViewFragment page = (MyChartWebViewFragment) open(home(), "epichttp://labs");
        WebView webView = page.getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/labs"));
        ((MyChartJavascriptInterface) shadowOf(webView).getJavascriptInterface("Android")).setWebViewTitle("Lab results");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Activity screen = page.requireActivity();
        assertEquals("Lab results", screen.getTitle().toString());

        Intent onboarding = shadowOf(screen).getNextStartedActivity(); // the print onboarding the first printable page opens
        assertTrue(Robolectric.buildActivity(ComponentActivity.class, onboarding).setup().get().getSupportFragmentManager()
                .findFragmentById(R.id.wp_general_fragment_container) instanceof PrintOnboardingFragment);
        assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.id.wp_mychartweb_print).isVisible());
        shadowOf(screen).clickMenuItem(R.id.wp_mychartweb_print);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrintSpooler.JOBS.contains("Harbor Valley Chart - " + screen.getTitle()));

        PortalWebEngine engine = Shadow.extract(webView);
        engine.tapLink(engine.page().replaceAll("(?s).*href=\"([^\"]+)\".*", "$1"));
        awaitOnMain(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), viewer.getComponent().getClassName());
        try (InputStream in = app.getContentResolver().openInputStream(viewer.getParcelableExtra("FileViewActivity#FILE_URI", Uri.class))) {
            assertEquals("labs of " + PortalServer.shared().data().account("1001", "pat").user.get("AccountID").getAsString() + "\n",
                    new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A portal page the account may not open sends the web view to the portal's error page: the user is told and the screen closes. */
    @Test
    public void aPageTheAccountMayNotOpenEndsOnTheErrorPage() {
        MyChartWebViewFragment page = (MyChartWebViewFragment) open(home(), "epichttp://claims");
        Activity screen = page.requireActivity();
        awaitOnMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.wp_generic_servererror), ShadowToast.getTextOfLatestToast());
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/web/claims")));
        shadowOf(page.getWebView()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\""); // closing asks the page its logout link: none
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /** The central jump card opens the Central home page in the web session. */
    @Test
    public void theCentralJumpCardOpensTheCentralHomePage() {
        Fragment page = open(home(), "epichttp://centraljumpcard");
        assertTrue(page instanceof MyChartCentralHomepageWebViewFragment);
        WebView webView = ((MyChartCentralHomepageWebViewFragment) page).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/centraljumpcard"));
    }

    /** The Central home page, once loaded, reports no loading error when its 20-second timeout has passed. */
    @Test
    public void theLoadedCentralHomePageReportsNoTimeout() throws InterruptedException {
        MyChartCentralHomepageWebViewFragment page = (MyChartCentralHomepageWebViewFragment) open(home(), "epichttp://centraljumpcard");
        WebView webView = page.getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/centraljumpcard"));
        ((PortalWebEngine) Shadow.extract(webView)).tapLink("central-home");
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/central-home"));
        Thread.sleep(21_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
