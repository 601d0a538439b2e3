/*
 * Each test resets the shared portal server, so data changed by earlier tests can't alter what the
 * hub shows, then signs lee in and takes the activity opened after home. The test waits for the
 * hub's Problems item, clicks it, and checks the next activity's title and list. Signing out after
 * each test leaves no session behind for the next.
 */
package com.brivitra.patientengagement.problemlist;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * The problems of a hospital stay, from the Problems button of the MyChartNow hub that opens
 * for the patient in the stay (lee, signed in through MyChartLogin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProblemListTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void theStaysProblemsShow() {
        PortalServer.shared().reset();
        Activity hub = AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7"));
        ComposeScreen header = new ComposeScreen(hub);
        // The check is passed to awaitOnMain as a condition rather than asserted once, so the item
        // may appear after the hub opens.
        awaitOnMain(() -> header.texts().contains("Problems"));
        header.click("Problems");

        Activity problems = AppUser.next(hub);
        assertEquals("Problems", problems.getTitle().toString());
        ComposeScreen list = new ComposeScreen(problems);
        awaitOnMain(() -> {
            // Asks for a new layout on each try, so rows that arrived after the first layout are
            // laid out before texts() reads them.
            problems.getWindow().getDecorView().requestLayout();
            return list.texts().contains("Pneumonia");
        });
    }
}
