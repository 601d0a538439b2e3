package epic.mychart.android.library.community;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * E34: the linked accounts deep link opens the screen that asks the portal for its community page
 * (with the app's parameters) and shows it in the patient's web session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class CommunityTest {
    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        MyChartSession.end();
    }

    @Test
    public void theLinkedAccountsPageOpens() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        WebCommunityManageMyAccountsActivity screen = Robolectric.buildActivity(WebCommunityManageMyAccountsActivity.class,
                DeepLinkManager.makeIntent("epichttp://communitymanage", app)).setup().get();
        WebView page = screen.findViewById(R.id.WebView_WebView);
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/communitymanage"));
        boolean askedWithTheAppsParameters = false;
        for (PortalRequest request : PortalServer.shared().requests()) {
            askedWithTheAppsParameters |= request.body != null && request.body.contains("communitymanage") && request.body.contains("showDXROrgInMO");
        }
        assertTrue(askedWithTheAppsParameters);
        assertFalse(screen.isFinishing());
    }
}
