package com.brivitra.patientengagement.workflowstep;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;
import portalserver.WorkflowStepEndpoints;

/**
 * The workflow step widget of the stay in progress, in the MyChartNow hub of the patient in
 * the stay (signed in through MyChartLogin; the hub opens by itself), over the portal stand-in's
 * encounter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WorkflowStepTest {
    @Before
    public void resetTheStandIn() {
        PortalServer.shared().reset();
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }

    private static Activity openTheStaysHub() {
        return AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7"));
    }

    @Test
    public void theCurrentStepItsWaitAndItsWidgetShowAndTheDelayMessageOpensMarkedSeen() {
        Activity hub = openTheStaysHub();
        ComposeScreen screen = new ComposeScreen(hub);
        awaitOnMain(() -> screen.texts().containsAll(List.of("Waiting for a provider", "A provider will see you soon.", "20-40 minutes",
                "Test results", "1 new result", "Updated 10:15 AM")));

        // The unread delay message opens the wait in full and tells the server it was seen.
        screen.click("Updated 10:15 AM");
        assertTrue(new ComposeScreen(AppUser.next(hub)).texts().contains("We are busier than usual."));
        awaitOnMain(() -> WorkflowStepEndpoints.current().delayMessageSeen("CSN-7001"));
    }

    @Test
    public void aStepTheServerDoesNotHaveShowsTheError() {
        PortalServer.shared().data().section("workflowStep").getAsJsonObject().getAsJsonObject("encounters").remove("CSN-7001");
        Activity hub = openTheStaysHub();
        awaitOnMain(() -> hub.findViewById(R.id.error_view) != null && hub.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, hub.findViewById(R.id.current_step_group).getVisibility());
    }
}
