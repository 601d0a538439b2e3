package epic.mychart.android.library.appointments;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.ErrorInfo;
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
 * E17: a past visit with an after-visit summary opens the portal's summary page for that visit in
 * the patient's web session; a visit without one opens its visit details page instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class AfterVisitSummaryTest {

    @After
    public void signOut() {
        MyChartSession.end();
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
    }

    private static Appointment visit(String csn) {
        List<Appointment> found = new ArrayList<>();
        AppointmentService.fetchAppointment(csn, false, null, new AppointmentService.AppointmentLoadCallback() {
            @Override
            public void onLoaded(Appointment appointment) {
                found.add(appointment);
            }

            @Override
            public void onFailed(ErrorInfo error) {
            }
        });
        awaitOnMain(() -> !found.isEmpty());
        return found.get(0);
    }

    private static void opens(Appointment appointment, String page) {
        int before = PortalServer.shared().requests().size();
        ComponentActivity screen = Robolectric.buildActivity(ComponentActivity.class, AppointmentIntents.createAfterVisitSummaryIntent(
                RuntimeEnvironment.getApplication(), appointment, false, appointment.getPrimaryOrganizationInfo(), null)).setup().get();
        WebView webView = ((MyChartWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).toLowerCase().endsWith("/web/" + page));
        boolean askedForTheVisit = false;
        List<PortalRequest> requests = PortalServer.shared().requests();
        for (PortalRequest request : requests.subList(before, requests.size())) {
            askedForTheVisit |= request.body != null && request.body.contains(appointment.getEncounterCsn());
        }
        assertTrue(askedForTheVisit);
    }

    @Test
    public void aPastVisitOpensItsSummaryAndAVisitWithoutOneItsDetails() {
        PortalServer.shared().reset();
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        opens(visit("8001"), "avsvisitsummary");
        opens(visit("8102"), "avsvisitdetails");
    }
}
