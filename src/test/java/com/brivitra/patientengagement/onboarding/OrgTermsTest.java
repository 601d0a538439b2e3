package com.brivitra.patientengagement.onboarding;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView;

import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.MyChartLogin;
import edu.ucsd.myucsdhealth.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * B14: the organization's terms and conditions, asked for during the shell's sign-in at the portal
 * stand-in when the account has not accepted them yet.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgTermsTest {
    private final PortalServer server = PortalServer.shared();

    @Before
    public void pointThePhonebookAtTheStandIn() {
        server.reset();
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl());
    }

    @After
    public void signOut() {
        DeviceAuthManager.clearStoredData(RuntimeEnvironment.getApplication(), "1001");
        MyChartSession.end();
        WebServer.selectServer(null);
    }

    /** The terms show during the sign-in; accepted, the portal has it and the sign-in goes on. */
    @Test
    public void acceptedTermsLetTheSignInGoOn() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        home.findViewById(R.id.sign_in_button).performClick();
        MyChartLogin login = Robolectric.buildActivity(MyChartLogin.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("kim");
        ((EditText) login.findViewById(R.id.password)).setText("Tall-Pine-3");
        login.findViewById(R.id.login_button).performClick();

        Intent step = awaitStarted(login);
        assertEquals(OrgTermsConditionsView.class.getName(), step.getComponent().getClassName());
        Activity terms = OnboardingTest.start(step);
        ComposeScreen screen = new ComposeScreen(terms);
        awaitOnMain(() -> screen.texts().stream().anyMatch(text -> text.startsWith("By using Harbor Valley Chart")));
        screen.click("Accept");

        // The sign-in goes on (to the next onboarding step or the home page, as the device's state has it).
        assertNotEquals(OrgTermsConditionsView.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertTrue(terms.isFinishing());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/AcceptTermsConditions")));
    }

    private static Intent awaitStarted(Activity activity) {
        Intent[] started = new Intent[1];
        awaitOnMain(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
