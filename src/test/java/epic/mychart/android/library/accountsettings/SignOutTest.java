package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brivitra.patientengagement.core.PortalWebEngine;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.LogoutActivity;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

/**
 * Signing out from a signed-in screen's menu shows the sign-out screen, ends the session at
 * the portal and in the app, and closes the sign-out screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class SignOutTest {

    @After
    public void signOut() {
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    @Test
    public void theMenusSignOutEndsTheSession() {
        PortalServer.shared().reset();
        Activity record = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://healthsummary");

        shadowOf(record).getOptionsMenu().performIdentifierAction(R.id.myc_postloginmenu_logout, 0);
        Activity logout = AppUser.next(record);
        assertEquals(LogoutActivity.class, logout.getClass());

        // The portal hears of the sign-out after the app's session ends.
        AppUser.awaitOnMain(() -> MyChartSession.getInstance() == null && logout.isFinishing()
                && PortalServer.shared().data().openSessions().isEmpty());
    }
}
