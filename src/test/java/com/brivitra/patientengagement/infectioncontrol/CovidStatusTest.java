package com.brivitra.patientengagement.infectioncontrol;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import portalserver.InfectionControlEndpoints;

/**
 * B23: the COVID status screen, as the infection-control component the app registers at start-up
 * hands it out, showing what the portal stand-in holds for the patient.
 */
@RunWith(RobolectricTestRunner.class)
public class CovidStatusTest {
    /** A screen that hosts component fragments, as the app's component activities do. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        final List<Fragment> launched = new ArrayList<>();

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
            launched.add(fragment);
        }

        @Override
        public boolean handleWebServiceTaskFailed(com.brivitra.patientengagement.core.webservice.WebServiceFailedException exception) {
            return false;
        }

        @Override
        public boolean handleWebServiceTaskFailedAndClose(com.brivitra.patientengagement.core.webservice.WebServiceFailedException exception) {
            finish();
            return true;
        }
    }

    private static final Set<SupportedFeature> COVID = EnumSet.of(SupportedFeature.COVID_STATUS, SupportedFeature.COVID_REGISTRY_QUERY);

    private IInfectionControlComponentAPI api() {
        IInfectionControlComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
        assertNotNull("registered at start-up", api);
        return api;
    }

    private HostActivity show(CovidPatient patient) {
        Fragment fragment = api().makeCovidStatusFragment(patient.patientContext, null);
        assertNotNull(fragment);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ViewGroup holder = activity.findViewById(R.id.wp_covid_status_details_holder);
        awaitOnMain(() -> holder.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Waits for the condition while the clock runs, for answers the screen polls for later. */
    private static void awaitWhileTimePasses(java.util.function.BooleanSupplier condition) {
        awaitOnMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void theStatusScreenShowsVaccinationScreeningAndTestsFromTheServer() {
        HostActivity activity = show(new CovidPatient("pat", COVID, Set.of()));

        List<String> shown = texts(activity.findViewById(R.id.wp_covid_status_details_holder));
        assertTrue(shown.toString(), shown.contains("Pat Rivera"));
        assertTrue(shown.toString(), shown.contains("Vaccination complete"));
        assertTrue(shown.toString(), shown.contains("COVID-19 vaccine, dose 2"));
        assertTrue(shown.toString(), shown.contains("Low risk 3 hours ago"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("SARS-CoV-2 PCR") && t.endsWith("COVID-19 not detected")));

        // The vaccine record is shown to scan.
        activity.findViewById(R.id.wp_covid_status_details_button).performClick();
        assertEquals(1, activity.launched.size());
        Fragment record = activity.launched.get(0);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, record).commitNow();
        assertTrue(texts(record.requireView()).contains("shc:/56762909524320603460292437404460"));
    }

    @Test
    public void theVaccineRecordPdfIsRequestedUntilTheServerHasMadeIt() {
        CovidPatient patient = new CovidPatient("pat", COVID, Set.of());
        HostActivity activity = show(patient);

        activity.findViewById(R.id.wp_covid_status_share_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download vaccine record", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Add to wallet", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View loading = activity.findViewById(R.id.wp_covid_status_loading_frame);
        awaitOnMain(() -> loading.getVisibility() == View.VISIBLE);
        // The first answer is "still generating"; the screen asks again a second later.
        awaitWhileTimePasses(() -> loading.getVisibility() == View.GONE);
        assertEquals(2, InfectionControlEndpoints.current().pdfRequests(patient.accountId));
    }

    @Test
    public void aRegistryQueryAddsTheVaccinesItFindsToTheRecord() {
        HostActivity activity = show(new CovidPatient("lee", COVID, Set.of()));
        ViewGroup holder = activity.findViewById(R.id.wp_covid_status_details_holder);
        assertTrue(texts(holder).contains("Not vaccinated"));

        TextView primary = holder.findViewById(R.id.wp_covid_status_card_message_primary);
        assertEquals("Look for vaccines", primary.getText().toString());
        primary.performClick();
        // The query runs on the server; the screen polls it two seconds later, then reloads.
        assertTrue(texts(holder).contains("Looking for your vaccines"));
        awaitWhileTimePasses(() -> texts(activity.findViewById(R.id.wp_covid_status_details_holder)).contains("Vaccines found"));
        List<String> shown = texts(activity.findViewById(R.id.wp_covid_status_details_holder));
        assertTrue(shown.toString(), shown.contains("Vaccination in progress"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("County Immunization Registry")));
    }

    @Test
    public void accessFollowsTheServerFeaturesAndThePatientsSecurity() {
        IInfectionControlComponentAPI api = api();
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE,
                api.hasAccessForCovidStatus(new CovidPatient("pat", EnumSet.noneOf(SupportedFeature.class), Set.of()).patientContext));
        assertEquals(ComponentAccessResult.MISSING_SECURITY,
                api.hasAccessForCovidStatus(new CovidPatient("pat", EnumSet.of(SupportedFeature.COVID_STATUS), Set.of("DENYINFECTIOUSDISEASESTATUS")).patientContext));
        assertEquals(ComponentAccessResult.MISSING_SECURITY,
                api.hasAccessForCovidStatus(new CovidPatient("pat", EnumSet.of(SupportedFeature.COVID_STATUS, SupportedFeature.COVID_STATUS_ALWAYS_ON), Set.of()).patientContext));
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED,
                api.hasAccessForCovidStatus(new CovidPatient("pat", EnumSet.of(SupportedFeature.COVID_STATUS_ALWAYS_ON), Set.of("COVIDSTATUS")).patientContext));
        // Before login the status also needs the organization's prelogin feature.
        assertEquals(ComponentAccessResult.MISSING_SERVER_UPDATE,
                api.hasAccessForPreloginCovidStatus(new CovidPatient("pat", EnumSet.of(SupportedFeature.COVID_STATUS), Set.of()).patientContext));
        assertNull(api.makeCovidStatusFragment(new CovidPatient("pat", EnumSet.noneOf(SupportedFeature.class), Set.of()).patientContext, null));
    }
}
