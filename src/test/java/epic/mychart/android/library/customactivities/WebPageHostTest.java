package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.PortalWebEngine;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * An organization's web feature (its FDI link run from the home page) opens its portal page,
 * signed in, in the app's web page host, with the page's JavaScript bridge; a page on a host the organization
 * doesn't name is offered to the browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class WebPageHostTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    /** The web page host the feature's launcher opens. */
    private static Activity openFeature(Activity home, String featureId) {
        Activity launcher = AppUser.openLink(home, "epichttp://fdiredirect?androidid=" + featureId);
        AppUser.awaitOnMain(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        Activity host = AppUser.next(launcher);
        assertTrue(host instanceof TitledWebViewActivity);
        return host;
    }

    @Test
    public void theOrganizationsWebFeatureOpensInTheAppAndAPageElsewhereIsOfferedToTheBrowser() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        WebView page = openFeature(home, "FDI-WEB").findViewById(R.id.WebView_WebView);
        // The page that shows is the feature's, in the user's portal session (not the portal's log-in page).
        AppUser.awaitOnMain(() -> String.valueOf(page.getUrl()).equals(PortalServer.shared().webUrl("1001") + "/Education"));
        String shown = ((PortalWebEngine) Shadow.extract(page)).page();
        assertTrue(shown, shown.contains("<h1>Education</h1>") && shown.contains("data-account=\"A1001\""));
        assertNotNull(shadowOf(page).getJavascriptInterface("Android"));

        Activity elsewhere = openFeature(home, "FDI-ELSEWHERE");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("https://elsewhere.example/page"));
        assertNull(shadowOf((WebView) elsewhere.findViewById(R.id.WebView_WebView)).getLastLoadedUrl());
    }
}
