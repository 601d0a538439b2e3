package epic.mychart.android.library.appointments;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.components.ComponentActivity;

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
 * E16: eCheck-in opens the portal's eCheck-in page for the appointment in the patient's web
 * session; once the page confirms the check-in, the screen hands on and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EcheckinTest {

    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theEcheckinPageOpensForTheVisitAndItsConfirmationClosesIt() {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        WebSessionManager.resetState();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(app, portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        List<Parameter> visit = new ArrayList<>();
        for (java.util.Map.Entry<String, String> param : FutureAppointmentWebViewManager.buildEcheckinParams("8101", false, null, false, false).entrySet()) {
            visit.add(new Parameter(param.getKey(), param.getValue()));
        }
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class,
                FutureAppointmentWebViewManager.createEcheckinIntent(app, visit, false, false, null)).setup().get();
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).toLowerCase().endsWith("/web/echeckin"));
        boolean askedForTheVisit = false;
        for (PortalRequest request : PortalServer.shared().requests()) {
            askedForTheVisit |= request.body != null && request.body.contains("Echeckin") && request.body.contains("8101");
        }
        assertTrue(askedForTheVisit);

        ((PortalWebEngine) Shadow.extract(webView)).tapLink("visitdetails?eCheckInConfirm=1&csn=8101");
        awaitOnMain(screen::isFinishing);
    }
}
