package edu.ucsd.myucsdhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import epic.mychart.android.library.api.classes.WPAPIIdleTimer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /** U9: home → Patients & Visitors → each button opens its page in WebPageActivity. */
    @Test
    public void patientsAndVisitorsButtonOpensItsPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        home.findViewById(R.id.patients_button).performClick();
        Intent submenuIntent = shadowOf(home).getNextStartedActivity();

        PatientsSubmenuActivity submenu = Robolectric.buildActivity(PatientsSubmenuActivity.class, submenuIntent).setup().get();
        submenu.findViewById(R.id.btnPharmacy).performClick();
        Intent pageIntent = shadowOf(submenu).getNextStartedActivity();

        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, pageIntent).setup().get();
        assertEquals("Pharmacy", page.getTitle().toString());
        WebView webView = page.findViewById(R.id.WebPageView);
        assertEquals("https://health.example/care/pharmacy-services/", shadowOf(webView).getLastLoadedUrl());
    }

    /** A generated page, such as the SSO error page, is shown as HTML rather than loaded as an address. */
    @Test
    public void webPageShowsGivenHtml() {
        Intent intent = WebPageActivity.makeIntent(RuntimeEnvironment.getApplication(), "Sso Logout", "<html><p>Sorry</p></html>");
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.WebPageView);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertEquals("<html><p>Sorry</p></html>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
    }

    /** U11: while the session's timer runs, interaction starts the idle time over; idle time then returns home. */
    @Test
    public void idleTimeoutReturnsToMainActivity() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        WPAPIIdleTimer.startTimer();

        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        home.onUserInteraction();
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
