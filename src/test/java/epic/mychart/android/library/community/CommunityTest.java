/*
 * Opens the linked-accounts screen from the home page and checks that it loads the portal's
 * community page in its web view. It then checks the server's recorded requests for one that names
 * that page and the app's parameter. Cookies are cleared after the test so the next web session
 * starts fresh.
 */
package epic.mychart.android.library.community;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * The linked accounts link, run from the home page, opens the screen that asks the portal for
 * its community page (with the app's parameters) and shows it in the patient's web session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class CommunityTest {
    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theLinkedAccountsPageOpens() {
        // The reset empties the server's request log, so the scan below sees only this test's
        // requests.
        PortalServer.shared().reset();
        Activity screen = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://communitymanage");
        assertTrue(screen instanceof WebCommunityManageMyAccountsActivity);
        WebView page = screen.findViewById(R.id.WebView_WebView);
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/communitymanage"));
        boolean askedWithTheAppsParameters = false;
        // The flag is set if any recorded body names both the community page and the
        // showDXROrgInMO parameter; bodiless requests are skipped.
        for (PortalRequest request : PortalServer.shared().requests()) {
            askedWithTheAppsParameters |= request.body != null && request.body.contains("communitymanage") && request.body.contains("showDXROrgInMO");
        }
        assertTrue(askedWithTheAppsParameters);
        assertFalse(screen.isFinishing());
    }
}
