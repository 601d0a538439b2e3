package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.SignedInPortal;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * E39: an organization's web feature opens its portal page in the app's web page host, with the
 * page's JavaScript bridge; a page on a host the organization doesn't name is offered to the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageHostTest {

    @After
    public void signOut() {
        MyChartSession.end();
    }

    @Test
    public void theOrganizationsWebFeatureOpensInTheApp() {
        SignedInLibrary.signIn("1001", "pat");
        Intent link = DeepLinkManager.makeIntent("epichttp://fdiredirect?androidid=FDI-WEB", RuntimeEnvironment.getApplication());
        FDILauncherActivity launcher = Robolectric.buildActivity(FDILauncherActivity.class, link).setup().get();
        SignedInPortal.awaitOnMain(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        Activity host = Robolectric.buildActivity(TitledWebViewActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        WebView page = host.findViewById(R.id.WebView_WebView);
        String loaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PortalServer.shared().baseUrl() + "/1001/web/Education?"));
        assertNotNull(shadowOf(page).getJavascriptInterface("Android"));
    }

    @Test
    public void aPageElsewhereIsOfferedToTheBrowser() {
        SignedInLibrary.signIn("1001", "pat");
        Intent intent = TitledWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "https://elsewhere.example/page",
                WebServer.currentServer.getOrganizationAllowedHosts());
        Activity host = Robolectric.buildActivity(TitledWebViewActivity.class, intent).setup().get();

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) ask.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("https://elsewhere.example/page"));
        assertNull(shadowOf((WebView) host.findViewById(R.id.WebView_WebView)).getLastLoadedUrl());
    }
}
