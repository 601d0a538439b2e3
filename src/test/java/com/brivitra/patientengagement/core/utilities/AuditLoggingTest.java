package com.brivitra.patientengagement.core.utilities;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.melvolor.sdk.ui.PrintSpooler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import portalserver.CoreBaseEndpoints;
import portalserver.PortalServer;

/**
 * Audit and feature-use logging reach the organization's server for the signed-in user: on a
 * portal page (opened by its link, run by the app's router, signed in through MyChartLogin),
 * printing counts a use of printing for the patient, and leaving for the browser by the page's
 * link to a text file adds the event to the user's audit trail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PortalWebEngine.class, PrintSpooler.class})
public class AuditLoggingTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    @Test
    public void printingIsCountedAndOpeningInTheBrowserIsAudited() {
        PortalServer.shared().reset();
        int metric = AuditUtil.FeatureTrackingMetric.MOBILE_PRINT.getValue();
        int printed = CoreBaseEndpoints.current().featureUseCount("A1001", metric, "A1001");
        int audited = CoreBaseEndpoints.current().auditTrail("A1001").size();
        FragmentActivity screen = (FragmentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://labs");
        MyChartWebViewFragment page = (MyChartWebViewFragment) screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
        awaitOnMain(() -> page.getWebView() != null && String.valueOf(page.getWebView().getUrl()).endsWith("/web/labs"));
        shadowOf(screen).getNextStartedActivity(); // the print onboarding the first printable page opens

        shadowOf(screen).clickMenuItem(R.id.wp_mychartweb_print);
        awaitOnMain(() -> CoreBaseEndpoints.current().featureUseCount("A1001", metric, "A1001") == printed + 1);

        PortalWebEngine engine = Shadow.extract(page.getWebView());
        engine.tapLink(engine.page().replaceAll("(?s).*href=\"([^\"]+\\.txt)\".*", "$1"));
        awaitOnMain(() -> CoreBaseEndpoints.current().auditTrail("A1001").size() == audited + 1);
        assertEquals(AuditUtil.E1MEntryType.ACTIVITY_OPENED_IN_BROWSER.getValue(), CoreBaseEndpoints.current().auditTrail("A1001").get(audited).entryType);
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/1001/web/labs/notes.txt"));
    }
}
