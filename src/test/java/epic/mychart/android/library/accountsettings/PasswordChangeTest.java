/*
 * Drives the password change that an expired password triggers during sign-in, end to end against
 * the shared portal server. signIn stores the portal's phonebook address as the custom server,
 * opens the sign-in screen and submits the credentials. awaitPasswordChange then polls, on the
 * main looper, for the library's application context to start PasswordChangeActivity, and builds
 * the screen from that intent. submit fills both fields and presses the screen's submit text.
 * Session, selected server and portal data are process-wide, so they are cleared around every
 * test.
 */
package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import edu.ucsd.myucsdhealth.AppUser;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;

import edu.ucsd.myucsdhealth.MyChartLogin;
import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portalserver.PortalData;
import portalserver.PortalServer;

/**
 * Signing in with an expired password (account robin) opens the password change; the new
 * password is set at the portal and the sign-in goes on to the home page.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest {

    /** The app starts signed out, with no organization chosen. */
    @Before
    public void startSignedOut() {
        // Ending any leftover session and clearing the chosen server keeps state from an earlier
        // test out of this sign-in.
        MyChartSession.end();
        WebServer.selectServer(null);
    }

    @After
    public void signOut() {
        // The portal's data is reset too, because the first test stores a new password for robin
        // while the second signs in with the old one and expects it to still pass.
        MyChartSession.end();
        WebServer.selectServer(null);
        PortalServer.shared().reset();
    }

    /** Signs in from MainActivity's sign-in screen; the sign-in goes on in the password change. */
    private static MyChartLogin signIn(String username, String password) {
        // Stored before the sign-in screen opens, so the phonebook that screen loads comes from
        // the shared portal server.
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        MyChartLogin login = SignInTest.openSignIn();
        ((EditText) login.findViewById(edu.ucsd.myucsdhealth.R.id.username)).setText(username);
        ((EditText) login.findViewById(edu.ucsd.myucsdhealth.R.id.password)).setText(password);
        // The click only starts the sign-in, and the password change opens later. The login
        // activity is returned because the home page, once reached, is started from it (see
        // SignInTest.awaitStarted).
        login.findViewById(edu.ucsd.myucsdhealth.R.id.login_button).performClick();
        return login;
    }

    /**
     * Returns the controller rather than the activity so a test can later pause, stop and destroy
     * the screen.
     */
    private static ActivityController<PasswordChangeActivity> awaitPasswordChange() {
        Intent[] started = new Intent[1];
        // The sign-in starts it from the library's application context.
        Application app = (Application) ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Application, IApplicationComponentAPI.class).getAppContext();
        // Each poll takes the next started intent and keeps it only if it targets
        // PasswordChangeActivity; any other intent is consumed and skipped. The assignment inside
        // the condition holds the match for the build below.
        AppUser.awaitOnMain(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && PasswordChangeActivity.class.getName().equals(started[0].getComponent().getClassName()));
        return Robolectric.buildActivity(PasswordChangeActivity.class, started[0]).setup();
    }

    private static void submit(PasswordChangeActivity screen, String password, String confirmation) {
        ((MyChartEditTextView) screen.findViewById(R.id.wp_new_password_edittext)).getEditText().setText(password);
        ((MyChartEditTextView) screen.findViewById(R.id.wp_confirm_password_edittext)).getEditText().setText(confirmation);
        // The submit button is found by its visible text through ComposeScreen, not by an id.
        new ComposeScreen(screen).click(screen.getString(R.string.wp_settings_password_change_submit_button));
    }

    @Test
    public void anExpiredPasswordIsChangedDuringSignIn() {
        // This stored password is the one that routes robin's sign-in into the password change.
        MyChartLogin login = signIn("robin", "Old-Maple-5");
        PasswordChangeActivity screen = awaitPasswordChange().get();

        submit(screen, "New-Maple-6", "New-Maple-6");

        // The sign-in goes on as robin (through its first-sign-in steps, which robin declines) to the home page.
        assertEquals(ComponentActivity.class.getName(), SignInTest.awaitStarted(login).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("robin", MyChartSession.getCurrentUser().getUsername());
        PortalData data = PortalServer.shared().data();
        // Checks the portal's stored account itself: the new password must now pass the portal's
        // own check.
        assertEquals(PortalData.PasswordCheck.ACCEPTED, data.checkPassword(data.account("1001", "robin"), "New-Maple-6"));
    }

    /**
     * The portal's password rules and the screen's own checks each keep the old password; leaving
     * the screen ends the sign-in.
     */
    @Test
    public void aRefusedPasswordIsNotSet() {
        MyChartLogin login = signIn("robin", "Old-Maple-5");
        ActivityController<PasswordChangeActivity> controller = awaitPasswordChange();
        PasswordChangeActivity screen = controller.get();

        // The mismatch is reported by the screen itself as a toast.
        submit(screen, "New-Maple-6", "New-Maple-7");
        assertEquals(screen.getString(R.string.wp_settings_password_confirm_not_same), ShadowToast.getTextOfLatestToast());

        // Six characters is below the portal's length rule, which is 8 to 20 as the format
        // arguments below show. The refusal appears in a dialog whose text carries those bounds.
        submit(screen, "short1", "short1");
        String refusal = screen.getString(R.string.wp_settings_password_error_length, "8", "20");
        AppUser.awaitOnMain(() -> new ComposeScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).texts().contains(refusal));
        PortalData data = PortalServer.shared().data();
        // The old password still passes, so neither refusal changed the account.
        assertEquals(PortalData.PasswordCheck.ACCEPTED, data.checkPassword(data.account("1001", "robin"), "Old-Maple-5"));

        // Clears earlier toasts so the wait below sees only one raised by leaving the screen.
        ShadowToast.reset();
        // Tearing the screen down plays the user leaving it partway through the sign-in.
        controller.pause().stop().destroy();
        AppUser.awaitOnMain(() -> ShadowToast.getLatestToast() != null);
        // Nothing further is started from the sign-in screen, so the sign-in never reaches the
        // home page.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
