package epic.mychart.android.library.trackmyhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.google.gson.JsonArray;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.trackmyhealth.fragments.TrackMyHealthWebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import portalserver.PortalServer;

/**
 * Track My Health, opened from the home page through the app's link router, lists the
 * patient's flowsheets from the portal; a flowsheet shows its rows with their latest readings, and
 * a row its readings; a reading added to it is stored by the portal and shows in the flowsheet.
 * The health connections link opens the portal's Track My Health page (the web variant).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class TrackMyHealthTest {

    private final PortalServer server = PortalServer.shared();

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
        server.reset();
    }

    /** A flowsheet's rows show their latest readings (its range in dates as the rows show them); a row its readings, newest first, each at its date and time; a reading added is stored and shows. */
    @Test
    public void aFlowsheetShowsItsRowReadingsAndTakesAnAddedReading() {
        Activity list = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://trackmyhealth");
        click(list, "Weight and mood");
        View row = await(list, "Weight: 151.8 lb (2 readings)");
        assertNotNull(find(list.getWindow().getDecorView(), "How do you feel?: Rested (1 readings)"));
        assertNotNull(find(list.getWindow().getDecorView(), " to " + DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date())));

        row.performClick();
        Activity readings = AppUser.next(list);
        Date taken = Date.from(LocalDate.now().minusDays(1).atTime(7, 45).atZone(ZoneId.systemDefault()).toInstant());
        View latest = await(readings, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(taken) + ": 151.8 lb");
        View earlier = find(readings.getWindow().getDecorView(), ": 152.4 lb");
        assertTrue("newest first", latest.getTop() < earlier.getTop());

        click(list, list.getString(R.string.wp_flowsheet_add_readings_title));
        Activity add = AppUser.next(list);
        EditText weight = ((View) await(add, "Weight").getParent()).findViewById(R.id.wp_flowsheet_row_reading);
        weight.requestFocus();
        weight.setText("150.2");
        shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings);
        AppUser.awaitOnMain(add::isFinishing);

        JsonArray stored = server.data().section("trackMyHealth").getAsJsonObject().getAsJsonObject("readings").getAsJsonArray("EP1001");
        assertTrue(stored.toString(), stored.toString().contains("\"Value\":\"150.2\""));
        shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        await(list, "Weight: 150.2 lb (3 readings)");
    }

    /** A weight that doesn't read as a number stops the save with its alert, so it isn't dropped while the mood is saved. */
    @Test
    public void aWeightThatIsNoNumberStopsTheSave() {
        Activity add = openAddReadings();
        EditText mood = entry(add, "How do you feel?");
        EditText weight = entry(add, "Weight");
        mood.requestFocus();
        mood.setText("Tired");
        weight.requestFocus();
        weight.setText(".");
        shadowOf(add).clickMenuItem(R.id.wp_tmh_save_readings);
        AppUser.awaitOnMain(() -> add.isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));

        assertFalse(add.isFinishing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(". isn't a number. Enter a number for Weight.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        JsonArray stored = server.data().section("trackMyHealth").getAsJsonObject().getAsJsonObject("readings").getAsJsonArray("EP1001");
        assertFalse(stored.toString(), stored.toString().contains("Tired"));
    }

    /** Back with a reading not saved asks; the prompt's Save stores the reading. */
    @Test
    public void savingFromTheUnsavedReadingsPromptStoresTheReading() {
        Activity add = openAddReadings();
        EditText weight = entry(add, "Weight");
        weight.requestFocus();
        weight.setText("150.2");
        entry(add, "How do you feel?").requestFocus();
        add.onBackPressed();
        Button save = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(add.getString(R.string.wp_flowsheet_unsaved_changes_save), save.getText().toString());
        save.performClick();
        AppUser.awaitOnMain(add::isFinishing);
        JsonArray stored = server.data().section("trackMyHealth").getAsJsonObject().getAsJsonObject("readings").getAsJsonArray("EP1001");
        assertTrue(stored.toString(), stored.toString().contains("\"Value\":\"150.2\""));
    }

    @Test
    public void theHealthConnectionsLinkOpensTheTrackMyHealthPage() {
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"),
                "epichttp://trackmyhealth?workflow=connection-list");
        TrackMyHealthWebViewFragment page = (TrackMyHealthWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        AppUser.awaitOnMain(() -> String.valueOf(page.getWebView().getUrl()).endsWith("/web/trackmyhealth"));
    }

    /** Opens the Weight and mood flowsheet from Track My Health, then its add-readings screen. */
    private static Activity openAddReadings() {
        Activity list = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://trackmyhealth");
        click(list, "Weight and mood");
        await(list, "Weight: 151.8 lb (2 readings)");
        click(list, list.getString(R.string.wp_flowsheet_add_readings_title));
        return AppUser.next(list);
    }

    /** The add-readings screen's entry field of the row. */
    private static EditText entry(Activity add, String row) {
        return ((View) await(add, row).getParent()).findViewById(R.id.wp_flowsheet_row_reading);
    }

    static void click(Activity activity, String text) {
        await(activity, text).performClick();
    }

    /** Waits until a shown text view ends with the text, and gives it. */
    static View await(Activity activity, String text) {
        View[] found = new View[1];
        AppUser.awaitOnMain(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            found[0] = find(root, text);
            return found[0] != null;
        });
        return found[0];
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().endsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
