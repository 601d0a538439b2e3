package com.brivitra.patientengagement.careteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.careteam.fragments.OutpatientProviderDetailFragment;
import com.brivitra.patientengagement.careteam.fragments.ProviderBioFragment;
import com.brivitra.patientengagement.careteam.models.OutpatientProvider;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.infectioncontrol.CovidPatient;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * B24: the treatment team of a visit, as the care team component registered at start-up hands it
 * to MyChartNow, over the portal stand-in's encounters; a provider's bio opened from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h800dp")
public class CareTeamTest {
    private static EncounterContext encounter(String csn, Set<SupportedFeature> features) {
        PatientContext patient = new CovidPatient("pat", features, Set.of()).patientContext;
        IPEEncounter encounter = (IPEEncounter) Proxy.newProxyInstance(IPEEncounter.class.getClassLoader(), new Class<?>[]{IPEEncounter.class},
                (self, method, args) -> method.getName().equals("getNowContext") ? "1" : method.getName().startsWith("get") ? csn : null);
        return new EncounterContext(patient.getOrganization(), patient.getUser(), null, patient.getPatient(), encounter);
    }

    private static HostActivity show(Fragment fragment) {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Lets the main thread run, frames (layout) included, until the condition holds. */
    private static void shown(BooleanSupplier condition) {
        for (long deadline = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); ) {
            assertTrue("timed out waiting for the screen", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static String text(HostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theTeamShowsFeaturedFirstAndAProviderOpensToTheirBio() {
        ICareTeamComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        EncounterContext context = encounter("CSN-7001", EnumSet.noneOf(SupportedFeature.class));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.hasAccessForTreatmentTeam(context));
        HostActivity activity = show(api.getTreatmentTeamFragment(context, "Your visit"));
        ViewGroup team = activity.findViewById(R.id.wp_careteam_widget_encounter_linearlayout);
        shown(() -> team.getChildCount() == 3);
        View first = team.getChildAt(0);
        assertEquals("Dana Whitfield, MD", ((TextView) first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_name)).getText().toString());
        assertEquals("Attending Physician", ((TextView) first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_role)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).getVisibility());
        assertEquals(View.INVISIBLE, team.getChildAt(1).findViewById(R.id.wp_careteam_widget_encounter_provider_item_icon).getVisibility());

        first.performClick();
        Fragment bio = activity.launched.get(0);
        assertTrue(bio instanceof ProviderBioFragment);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, bio).commitNow();
        shown(() -> activity.findViewById(R.id.wp_careteam_providerbio_name) != null);
        assertEquals("Dana Whitfield, MD", text(activity, R.id.wp_careteam_providerbio_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wp_careteam_providerbio_featured).getVisibility());
        assertEquals("Hospital Medicine\nInternal Medicine", ((TextView) ((ViewGroup) activity.findViewById(R.id.wp_careteam_providerbio_recyclerview))
                .getChildAt(2).findViewById(R.id.wp_careteam_providerbio_section_text)).getText().toString());
    }

    @Test
    public void aBioOpenedByIdIsFetchedFromTheServerTheTreatmentTeamItHas() {
        HostActivity newer = show(ProviderBioFragment.newInstance(encounter("CSN-7001", EnumSet.of(SupportedFeature.TREATMENT_TEAM_2019)), "P200", "Luis Ortega, RN", false));
        ViewGroup sections = newer.findViewById(R.id.wp_careteam_providerbio_recyclerview);
        shown(() -> sections.getChildCount() == 4);
        assertEquals("Nurse", text(newer, R.id.wp_careteam_providerbio_role));

        // Older servers know no languages; a provider off the visit's team is not found.
        HostActivity older = show(ProviderBioFragment.newInstance(encounter("CSN-7001", EnumSet.noneOf(SupportedFeature.class)), "P200", "Luis Ortega, RN", false));
        ViewGroup olderSections = older.findViewById(R.id.wp_careteam_providerbio_recyclerview);
        shown(() -> olderSections.getChildCount() == 3);
        HostActivity stranger = show(ProviderBioFragment.newInstance(encounter("CSN-7002", EnumSet.noneOf(SupportedFeature.class)), "P200", "Luis Ortega, RN", false));
        View loading = stranger.findViewById(R.id.wp_careteam_providerbio_loadingview);
        shown(() -> loading.getVisibility() == View.GONE);
        assertEquals(0, ((ViewGroup) stranger.findViewById(R.id.wp_careteam_providerbio_recyclerview)).getChildCount());
    }

    @Test
    public void aVisitWithNoTeamSaysSoAndOneTheServerDoesNotKnowShowsTheError() {
        ICareTeamComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
        HostActivity empty = show(api.getTreatmentTeamFragment(encounter("CSN-7002", EnumSet.noneOf(SupportedFeature.class)), "Your visit"));
        View emptyText = empty.findViewById(R.id.wp_careteam_widget_encounter_list_empty_text);
        shown(() -> emptyText.getVisibility() == View.VISIBLE);
        assertEquals("No providers are on your care team for this visit yet.", ((TextView) emptyText).getText().toString());

        HostActivity unknown = show(api.getTreatmentTeamFragment(encounter("CSN-0000", EnumSet.noneOf(SupportedFeature.class)), "Your visit"));
        View error = unknown.findViewById(R.id.wp_careteam_widget_encounter_errortext);
        shown(() -> error.getVisibility() == View.VISIBLE);
    }

    /** The care team screen that opens a provider's actions and hears how the change went. */
    public static class CareTeamScreen extends Fragment implements OutpatientProviderDetailFragment.CareTeamActionListener {
        final List<Boolean> results = new ArrayList<>();

        @Override
        public void onSuccess() {
            results.add(true);
        }

        @Override
        public void onError() {
            results.add(false);
        }
    }

    /** Taps "Hide" in the provider's actions; returns whether the server took the change. */
    private static boolean hide(HostActivity activity, PatientContext patient, String providerId) {
        CareTeamScreen screen = new CareTeamScreen();
        activity.getSupportFragmentManager().beginTransaction().add(screen, "careteam").commitNow();
        OutpatientProvider provider = GsonUtil.getGson().fromJson("{\"ProviderID\": \"" + providerId
                + "\", \"Name\": \"Dana Whitfield, MD\", \"CanHideProvider\": true, \"ProviderCareTeamStatus\": \"0\"}", OutpatientProvider.class);
        OutpatientProviderDetailFragment actions = OutpatientProviderDetailFragment.newInstance(patient, provider, true, activity);
        actions.setTargetFragment(screen, 0);
        actions.show(activity.getSupportFragmentManager(), "actions");
        shadowOf(Looper.getMainLooper()).idle();
        TextView hide = actions.requireDialog().findViewById(R.id.wp_careteam_provider_actions_hide);
        assertEquals("Hide from my care team", hide.getText().toString());
        assertEquals(View.GONE, actions.requireDialog().findViewById(R.id.wp_careteam_provider_actions_message).getVisibility());
        hide.performClick();
        shown(() -> !screen.results.isEmpty());
        return screen.results.get(0);
    }

    @Test
    public void aProviderIsHiddenFromThePatientsCareTeamAndOneNotOnItIsNot() {
        PortalServer.shared().reset();
        PatientContext patient = new CovidPatient("pat", EnumSet.noneOf(SupportedFeature.class), Set.of()).patientContext;
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertTrue(hide(activity, patient, "P100"));
        assertEquals(1, PortalServer.shared().data().section("careTeam").getAsJsonObject().getAsJsonObject("patients")
                .getAsJsonObject("A1001").get("P100").getAsInt());
        assertEquals(false, hide(activity, patient, "P200"));
    }
}
