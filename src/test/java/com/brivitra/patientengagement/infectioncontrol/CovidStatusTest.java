package com.brivitra.patientengagement.infectioncontrol;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portalserver.InfectionControlEndpoints;
import portalserver.PortalServer;

/**
 * The COVID status screen, opened from the home page's menu (the covidstatus link, which the
 * infection-control component's screen answers), showing what the portal stand-in holds for the
 * patient; a test of the status opens in the test results screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CovidStatusTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Signs the account in and opens its status from the home page's menu, once shown. */
    public static Activity openStatus(String username, String password) {
        PortalServer.shared().reset();
        Activity screen = AppUser.openFromMenu(AppUser.signInToHome(username, password), "COVID-19");
        ViewGroup holder = screen.findViewById(R.id.wp_covid_status_details_holder);
        awaitOnMain(() -> holder.getVisibility() == View.VISIBLE);
        return screen;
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
        Activity activity = openStatus("pat", "Sunny-Day-42");

        List<String> shown = texts(activity.findViewById(R.id.wp_covid_status_details_holder));
        assertTrue(shown.toString(), shown.contains("Pat Rivera"));
        assertTrue(shown.toString(), shown.contains("Vaccination complete"));
        assertTrue(shown.toString(), shown.contains("COVID-19 vaccine, dose 2"));
        String pcr = shown.stream().filter(t -> t.startsWith("SARS-CoV-2 PCR")).findFirst().orElse("");
        assertTrue(shown.toString(), pcr.endsWith("COVID-19 not detected"));

        // The test opens in the test results screen (its testresults/detail link).
        new ComposeScreen(activity).click(pcr);
        assertEquals("Test results", AppUser.next(activity).getTitle().toString());

        // The vaccine record is shown to scan.
        activity.findViewById(R.id.wp_covid_status_details_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("shc:/56762909524320603460292437404460"));
    }

    @Test
    public void theVaccineRecordPdfIsRequestedUntilTheServerHasMadeIt() {
        Activity activity = openStatus("pat", "Sunny-Day-42");

        activity.findViewById(R.id.wp_covid_status_share_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download vaccine record", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Add to wallet", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View loading = activity.findViewById(R.id.wp_covid_status_loading_frame);
        awaitOnMain(() -> loading.getVisibility() == View.VISIBLE);
        // The first answer is "still generating"; the screen asks again a second later.
        awaitWhileTimePasses(() -> loading.getVisibility() == View.GONE);
        assertEquals(2, InfectionControlEndpoints.current().pdfRequests("A1001"));
    }

    @Test
    public void aRegistryQueryAddsTheVaccinesItFindsToTheRecord() {
        Activity activity = openStatus("lee", "Quiet-River-7");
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
}
