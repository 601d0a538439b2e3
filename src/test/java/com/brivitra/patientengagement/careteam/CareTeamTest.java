package com.brivitra.patientengagement.careteam;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * The patient's care team, opened from the home page's menu (the careteam link, which the care
 * team component's screen answers), over the portal stand-in's care team; a provider's actions hide
 * it from the team. The treatment team of a hospital stay, in the treatment team widget of the
 * MyChartNow hub that opens for the patient in the stay (lee, signed in through MyChartLogin).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h1600dp")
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
        // A provider the portal does not let the patient hide offers no hide action.
        assertEquals(View.GONE, hideAction(team, "Amy Chen, PT").getVisibility());
    }

    /** The treatment teams of lee's stays at the stand-in (the hub's stay is CSN-7001). */
    private static JsonObject stays() {
        return PortalServer.shared().data().section("careTeam").getAsJsonObject().getAsJsonObject("encounters");
    }

    /** lee signs in; the hub of lee's stay opens by itself. */
    private static Activity stayHub() {
        return AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7"));
    }

    /** The view of the hub's treatment team widget, once it is on screen. */
    private static View shown(Activity hub, int id) {
        View[] view = new View[1];
        awaitOnMain(() -> {
            hub.getWindow().getDecorView().requestLayout();
            return (view[0] = hub.findViewById(id)) != null && view[0].isShown();
        });
        return view[0];
    }

    @Test
    public void theStaysTeamShowsFeaturedFirstAndAProviderOpensToTheirBio() {
        PortalServer.shared().reset();
        Activity hub = stayHub();
        ViewGroup team = (ViewGroup) shown(hub, R.id.wp_careteam_widget_encounter_linearlayout);
        awaitOnMain(() -> team.getChildCount() == 3);
        View first = team.getChildAt(0);
        assertEquals("Dana Whitfield, MD", ((TextView) first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name)).getText().toString());
        assertEquals("Attending Physician", ((TextView) first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).getVisibility());
        assertEquals(View.INVISIBLE, team.getChildAt(1).findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).getVisibility());

        first.performClick();
        TextView name = (TextView) shown(hub, R.id.wp_careteam_providerbio_name);
        assertEquals("Dana Whitfield, MD", name.getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.wp_careteam_providerbio_featured).getVisibility());
        ComposeScreen bio = new ComposeScreen(hub);
        awaitOnMain(() -> {
            hub.getWindow().getDecorView().requestLayout();
            return bio.texts().contains("Hospital Medicine\nInternal Medicine");
        });
    }

    @Test
    public void aStayWithNoTeamSaysSoAndOneTheServerDoesNotKnowShowsTheError() {
        PortalServer.shared().reset();
        stays().getAsJsonObject("CSN-7001").add("Providers", new JsonArray());
        TextView empty = (TextView) shown(stayHub(), R.id.wp_careteam_widget_encounter_list_empty_text);
        assertEquals("No providers are on your care team for this visit yet.", empty.getText().toString());
        AppUser.signOut();
        // What the first hub started (its welcome) is not what the next sign-in opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        stays().remove("CSN-7001");
        Activity hub = stayHub();
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new ComposeScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView()).texts().contains(hub.getString(R.string.wp_generic_networkerrortitle)));
    }
}
