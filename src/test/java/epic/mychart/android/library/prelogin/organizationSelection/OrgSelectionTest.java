package epic.mychart.android.library.prelogin.organizationSelection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Display;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import edu.ucsd.myucsdhealth.AppUser;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDisplay;

import portalserver.PortalServer;

/** The organization list comes from the phonebook; choosing one starts the sign-in to it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrgSelectionTest.DisplayContext.class)
public class OrgSelectionTest {

    /** The device's screen: the list's inset padding reads the display of the screen's context. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class DisplayContext extends ShadowContextImpl {
        @Implementation
        protected Display getDisplay() {
            return ShadowDisplay.getDefaultDisplay();
        }
    }

    private static Activity open() {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        // The screen gives the phonebook's server half a second, and on a busy machine the answer can
        // come later; the screen then lists the phonebook the app loaded last. Load it once first.
        SignedInLibrary.phonebookEntry(RuntimeEnvironment.getApplication(), "1002");
        return Robolectric.buildActivity(OrgSelectionActivity.class,
                OrgSelectionActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void forgetTheChosenOrganization() {
        PreferenceStore.remove("epic.mychart.android.library.utilities.MyChartRefComponentAPI#preferredOrgs");
    }

    @Test
    public void choosingAnOrganizationStartsItsSignIn() throws Exception {
        Activity orgSelection = open();
        ComposeScreen screen = new ComposeScreen(orgSelection);
        AppUser.awaitOnMain(() -> screen.texts().contains("Lakeside Clinics"));
        assertTrue(screen.texts().toString(), screen.texts().contains("Harbor Valley Health"));
        while (shadowOf(orgSelection).getNextStartedActivity() != null) {
            // screens opened before the choice
        }

        screen.click("Lakeside Clinics");

        Intent started = shadowOf(orgSelection).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", LoginFragment.Companion.getPendingLoginWorkflowData().getOrgId());
        ActivityController<LoginActivity> opened = Robolectric.buildActivity(LoginActivity.class, started);
        Activity login = opened.setup().get();
        AppUser.awaitOnMain(() -> LoginFragment.Companion.getPendingLoginWorkflowData() == null);
        assertTrue(new ComposeScreen(login).texts().toString(), new ComposeScreen(login).texts().contains("Lakeside Chart"));
        // The user leaves the sign-in screen: one left showing would take the next sign-in's workflow.
        opened.close();
    }
}
