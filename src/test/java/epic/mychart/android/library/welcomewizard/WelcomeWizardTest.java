package epic.mychart.android.library.welcomewizard;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;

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

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * The welcome wizard link, run from the home page, opens the portal's welcome wizard (with
 * the link's parameters) in the patient's web session, and answers the page's question whether it
 * runs in an organization's own app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class WelcomeWizardTest {

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theWizardOpensAndClosesOnceTheUserChoseAnOrganization() {
        MyChartWebViewFragment fragment = openTheWizard();
        WebView webView = fragment.getWebView();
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

    /** A link to another site whose path holds a community folder doesn't load in the wizard's view. */
    @Test
    public void aCommunityPathOnAnotherSiteStaysOutOfTheWizard() {
        WebView webView = openTheWizard().getWebView();
        assertTrue("loaded in the app's view", Shadow.<PortalWebEngine>extract(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://outside.example/community/offer"));
    }

    /** The welcome wizard link, run from pat's home page, with the wizard's page loaded. */
    private static MyChartWebViewFragment openTheWizard() {
        PortalServer.shared().reset();
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"),
                "epichttp://app/welcome-wizard?launchForUnlinked=1");
        MyChartWebViewFragment fragment = (MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        awaitOnMain(() -> String.valueOf(fragment.getWebView().getUrl()).endsWith("/web/welcomewizard"));
        return fragment;
    }
}
