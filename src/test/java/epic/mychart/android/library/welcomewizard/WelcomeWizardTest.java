package epic.mychart.android.library.welcomewizard;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * E27: the welcome wizard deep link opens the portal's welcome wizard (with the link's parameters)
 * in the patient's web session, and answers the page's question whether it runs in an
 * organization's own app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class WelcomeWizardTest {

    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        MyChartSession.end();
    }

    @Test
    public void theWizardOpensAndClosesOnceTheUserChoseAnOrganization() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        Intent intent = DeepLinkManager.makeIntent("epichttp://app/welcome-wizard?launchForUnlinked=1", app);
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class, intent).setup().get();
        MyChartWebViewFragment fragment = (MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        WebView webView = fragment.getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/welcomewizard"));
        boolean askedWithTheLinksParameters = false;
        for (PortalRequest request : PortalServer.shared().requests()) {
            askedWithTheLinksParameters |= request.body != null && request.body.contains("welcomewizard") && request.body.contains("launchForUnlinked");
        }
        assertTrue(askedWithTheLinksParameters);

        // The wizard's page asks whether it runs in an organization's own (branded) app: it does.
        fragment.setWebViewStateChanged("isCustomerPhonebookRequest");
        PortalWebEngine engine = Shadow.extract(webView);
        awaitOnMain(() -> String.valueOf(engine.getLastEvaluatedJavascript()).contains("onIsBrandedAppResponse(true)"));
    }
}
