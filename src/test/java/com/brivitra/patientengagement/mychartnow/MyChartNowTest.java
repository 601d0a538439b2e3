package com.brivitra.patientengagement.mychartnow;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.homepage.HomePageTest;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import portalserver.PortalServer;

/**
 * B26: a patient in a hospital stay, whose home page feed names the stay, gets the MyChartNow hub
 * of the encounter from the MyChartNow component registered at start-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyChartNowTest {

    @Test
    public void theHubShowsTheEncounterInProgress() throws Exception {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "lee");
        try (SignedInApp app = new SignedInApp(Map.of("getAppContext", RuntimeEnvironment.getApplication(),
                "getCurrentUserContext", portal.userContext, "getCurrentPatientContext", portal.patientContext))) {
            HomePageTest.showHomePage(portal.userContext, IHomePageComponentAPI.HomepageOverlayType.NONE);
            awaitOnMain(() -> "1".equals(portal.patient.getNowContextId()));

            IMyChartNowComponentAPI myChartNow = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            WorkflowStepTest.HostActivity hub = Robolectric.buildActivity(WorkflowStepTest.HostActivity.class).setup().get();
            hub.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    myChartNow.getMyChartNowFullscreenFragment(portal.patientContext, "", false)).commitNow();
            ComposeScreen screen = new ComposeScreen(hub);
            awaitOnMain(() -> screen.texts().contains("Hospital cafeteria"));
            assertTrue(screen.texts().toString(), screen.texts().contains("Harbor Valley Medical Center, 4 West"));
        }
    }
}
