package com.brivitra.patientengagement.careteam;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * B24: the patient's care team, opened from the home page's menu (the careteam link, which the care
 * team component's screen answers), over the portal stand-in's care team; a provider's actions hide
 * it from the team.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CareTeamTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Taps the provider's row; the "hide" (or "show") action of the provider's actions. */
    private static TextView hideAction(ComposeScreen team, String provider) {
        awaitOnMain(() -> team.texts().contains(provider));
        team.click(provider);
        Dialog actions = ShadowDialog.getLatestDialog();
        return actions.findViewById(R.id.wp_careteam_provider_actions_hide);
    }

    @Test
    public void theCareTeamShowsItsProvidersAndOneIsHiddenFromIt() {
        PortalServer.shared().reset();
        Activity screen = AppUser.openFromMenu(AppUser.signInToHome("pat", "Sunny-Day-42"), "Care Team");
        assertEquals("Care team", screen.getTitle().toString());
        ComposeScreen team = new ComposeScreen(screen);
        TextView hide = hideAction(team, "Dana Whitfield, MD");
        assertTrue(team.texts().toString(), team.texts().containsAll(java.util.List.of("Attending Physician", "Amy Chen, PT")));
        assertEquals(screen.getString(R.string.wp_care_team_hide_provider), hide.getText().toString());
        hide.performClick();

        // Saved on the portal, the team loads again and the provider offers to be shown again.
        awaitOnMain(() -> PortalServer.shared().data().section("careTeam").getAsJsonObject().getAsJsonObject("patients")
                .getAsJsonObject("A1001").get("P100").getAsInt() == 1);
        awaitOnMain(() -> PortalServer.shared().requests().stream().filter(r -> r.path.endsWith("/CareTeam/GetCareTeam")).count() == 2);
        assertEquals(screen.getString(R.string.wp_care_team_show_provider), hideAction(team, "Dana Whitfield, MD").getText().toString());
    }
}
