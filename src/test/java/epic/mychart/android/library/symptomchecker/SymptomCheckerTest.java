package epic.mychart.android.library.symptomchecker;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * E26: the symptom checker deep link opens the portal's symptom checker page in the patient's web
 * session; a provider's biography the page links to opens in the app (as an open-url deep link)
 * instead of inside the checker.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class SymptomCheckerTest {

    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        MyChartSession.end();
    }

    @Test
    public void theSymptomCheckerOpensAndAVisitItLinksToOpensInTheApp() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        Intent intent = DeepLinkManager.makeIntent("epichttp://symptomchecker", app);
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/symptomchecker"));

        // A provider's biography the page links to opens in the app's own web screen.
        ((PortalWebEngine) Shadow.extract(webView)).tapLink("provider?id=7&providerbio=true");
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ComponentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/web/symptomchecker", Uri.parse(webView.getUrl()).getPath().substring(5));
    }
}
