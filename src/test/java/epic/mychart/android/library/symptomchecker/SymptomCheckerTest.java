package epic.mychart.android.library.symptomchecker;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import portalserver.PortalServer;

/**
 * The symptom checker link, run from the home page, opens the portal's symptom checker page in
 * the patient's web session; a provider's biography the page links to opens in the app (as an
 * open-url deep link) instead of inside the checker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class SymptomCheckerTest {

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theSymptomCheckerOpensAndAVisitItLinksToOpensInTheApp() {
        PortalServer.shared().reset();
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://symptomchecker");
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/symptomchecker"));

        // A provider's biography the page links to opens in the app's own web screen.
        ((PortalWebEngine) Shadow.extract(webView)).tapLink("provider?id=7&providerbio=true");
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ComponentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/web/symptomchecker", Uri.parse(webView.getUrl()).getPath().substring(5));
    }
}
