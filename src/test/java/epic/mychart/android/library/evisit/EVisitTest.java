package epic.mychart.android.library.evisit;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * E19: the e-visit link opens the portal's e-visit page in the signed-in patient's web session; a
 * submitted e-visit is confirmed and closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EVisitTest {

    @Test
    public void theEVisitLinkOpensTheEVisitPageAndASubmittedVisitClosesIt() {
        SignedInLibrary.signIn("1001", "pat", "Sunny-Day-42");
        Application app = RuntimeEnvironment.getApplication();

        DeepLinkManager.executeDeepLink(app, "epichttp://evisit");
        Intent opened = shadowOf(app).getNextStartedActivity();
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class, opened).setup().get();
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/evisit"));

        PortalWebEngine engine = Shadow.extract(webView);
        engine.tapLink("evisit?status=finished");
        assertEquals("Your e-visit has been submitted.", ShadowToast.getTextOfLatestToast());
        awaitOnMain(screen::isFinishing);
        assertTrue(screen.isFinishing());
    }
}
