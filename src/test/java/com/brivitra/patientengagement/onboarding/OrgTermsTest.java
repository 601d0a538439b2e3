package com.brivitra.patientengagement.onboarding;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MyChartLogin;
import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.components.ComponentActivity;
import portalserver.PortalServer;

/**
 * The organization's terms and conditions, asked for during the shell's sign-in at the portal
 * stand-in when the account has not accepted them yet.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgTermsTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** The terms show during the sign-in; accepted, the portal has it and the sign-in goes on to the home page. */
    @Test
    public void acceptedTermsLetTheSignInGoOn() {
        PortalServer server = PortalServer.shared();
        server.reset();
        MyChartLogin login = OnboardingTest.submitSignIn("kim", "Tall-Pine-3");
        Activity terms = AppUser.next(login);
        assertTrue(String.valueOf(terms), terms instanceof OrgTermsConditionsView);
        ComposeScreen screen = new ComposeScreen(terms);
        awaitOnMain(() -> screen.texts().stream().anyMatch(text -> text.startsWith("By using Harbor Valley Chart")));
        screen.click("Accept");

        assertEquals(ComponentActivity.class.getName(), SignInTest.awaitStarted(login).getComponent().getClassName());
        assertTrue(terms.isFinishing());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/AcceptTermsConditions")));
    }
}
