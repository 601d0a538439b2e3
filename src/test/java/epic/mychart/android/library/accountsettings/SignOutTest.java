package epic.mychart.android.library.accountsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.LogoutActivity;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import portalserver.PortalData;
import portalserver.PortalServer;

/**
 * E6: signing out from a signed-in screen's menu shows the sign-out screen, ends the session at
 * the portal and in the app, and closes the sign-out screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class SignOutTest {

    @After
    public void signOut() {
        MyChartSession.end();
        WebSessionManager.resetState();
        PortalServer.shared().reset();
    }

    @Test
    public void theMenusSignOutEndsTheSession() {
        List<PortalData.Session> before = PortalServer.shared().data().openSessions();
        SignedInLibrary.signIn("1001", "pat");
        List<PortalData.Session> atPortal = PortalServer.shared().data().openSessions();
        atPortal.removeAll(before);
        NotificationPreferencesActivity screen = Robolectric.buildActivity(NotificationPreferencesActivity.class,
                NotificationPreferencesActivity.createIntent(RuntimeEnvironment.getApplication(), null, null)).setup().get();

        shadowOf(screen).clickMenuItem(R.id.myc_postloginmenu_logout);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), started.getComponent().getClassName());
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, started).setup().get();

        // The portal hears of the sign-out after the app's session ends.
        SignedInPortal.awaitOnMain(() -> MyChartSession.getInstance() == null && logout.isFinishing()
                && atPortal.stream().anyMatch(PortalData.Session::isEnded));
        assertTrue(atPortal.stream().anyMatch(PortalData.Session::isEnded));
    }
}
