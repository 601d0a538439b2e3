package com.brivitra.patientengagement.authentication.login.activities;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.SplashActivity;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * A MyChart Central ID signs in at the card of an organization that is live on MyChart Central
 * (the stand-in's Lakeside Clinics, whose authority is its MyChart Central), reached by the
 * organization's orgselect link from outside the app; a wrong Central password gets the login error.
 */
@RunWith(RobolectricTestRunner.class)
public class CentralLoginTest {

    @After
    public void signOut() {
        PreferenceStore.remove("Preference_EULAAccepted_01");
        AppUser.signOut();
    }

    @Test
    public void aCentralIdSignsInAtItsOrganizationsCard() {
        PortalServer server = PortalServer.shared();
        server.reset();
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, server.phonebookUrl());
        ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).setEulaAccepted();
        AppUser.closeLeftSignInScreens();
        Activity login = AppUser.next(Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("epichttp://orgselect?orgID=1002"))).setup().get());
        ComposeScreen card = new ComposeScreen(login);
        awaitOnMain(() -> card.texts().contains("Username or MyChart Central ID"));
        // The ID's field follows the card's hidden password field (kept for autofill); the password's is last.
        card.enterText(1, "morgan@central.example");
        card.click(login.getString(R.string.wp_core_generic_continue));
        awaitOnMain(() -> card.texts().contains(login.getString(R.string.wp_login_login_button)));
        card.enterText(-1, "not-the-password");
        card.click(login.getString(R.string.wp_login_login_button));
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.wp_login_could_not_authenticate_with_epic_id),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        card.enterText(-1, "Wide-Sky-23");
        card.click(login.getString(R.string.wp_login_login_button));
        // Signed in at Central (its first-time steps declined), then at Lakeside with the access
        // token Central handed its client: Lakeside's home page opens for the linked account.
        Intent home = SignInTest.awaitStarted(login);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/9000/api/accesstoken/authenticate")));
        assertEquals("morgan", MyChartSession.getCurrentUser().getUsername());
    }
}
