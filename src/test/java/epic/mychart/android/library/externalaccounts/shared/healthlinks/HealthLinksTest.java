/*
 * Robolectric tests that sign a user in, open the health links or Health Connect onboarding deep
 * links through AppUser, and check the outcome. They cover the scheduled sync's link id and
 * enabled rows, the refusal dialog when every permission is denied, the error message when the
 * organization offers no link, and the thirty-day snooze. open resets the shadow Health Connect
 * client before each link, and link taps the link button and answers the permission request it
 * raises. signOut clears the user, the shared server and the two preference entries that outlive a
 * test.
 */
package epic.mychart.android.library.externalaccounts.shared.healthlinks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.health.connect.client.permission.HealthPermission;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.WeightRecord;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.externalaccounts.shared.healthdata.HealthDataSyncScheduler;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import epic.mychart.android.library.trackmyhealth.enums.FlowsheetReadingExternalSource;
import epic.mychart.android.library.trackmyhealth.supportclasses.FlowsheetHelper;
import epic.mychart.android.library.utilities.PreferenceStore;
import healthconnect.ShadowHealthConnectClient;
import kotlin.jvm.JvmClassMappingKt;
import portalserver.PortalServer;

/**
 * From the health links deep link the patient links Health Connect and, in its permission
 * request, chooses which readings the app may read; the organization records the link and the
 * background sync takes exactly the chosen readings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowHealthConnectClient.class, instrumentedPackages = "androidx.health.connect.client")
public class HealthLinksTest {
    /**
     * Password used with the user "pat" at sign-in.
     */
    private static final String PAT = "Sunny-Day-42";
    /**
     * Key under which the onboarding's snooze date is stored; it is read through DeviceAuthManager
     * and removed after each test.
     */
    private static final String SNOOZE_DATE = "epic.mychart.android.library.healthlinks#SNOOZE_DATE";
    private final PortalServer server = PortalServer.shared();

    @After
    public void signOut() {
        AppUser.signOut();
        server.reset();
        // The preference store outlives a test's application: forget the link this device made.
        PreferenceStore.remove(FlowsheetHelper.getLinkedAccountKey(FlowsheetReadingExternalSource.HEALTH_CONNECT));
        PreferenceStore.remove(SNOOZE_DATE);
    }

    /** Runs the link from the signed-in screen through the app's router, Health Connect as just installed. */
    private static Activity open(Activity from, String link) {
        // The shadow client is static, so this clears grants and records left by earlier tests
        // before the link runs.
        ShadowHealthConnectClient.reset();
        return AppUser.openLink(from, link);
    }

    /** Taps the link button and answers Health Connect's permission request with the granted ones. */
    private void link(Activity activity, String... granted) {
        View linkButton = activity.findViewById(R.id.wp_link_health_connect_button);
        // The tap is made only once the button is visible; the test then waits for the permission
        // request that the tap raises.
        AppUser.awaitOnMain(() -> linkButton.isShown());
        // The button view itself may not hold the click listener, so the tap goes to the first
        // view inside it that does.
        clickable(linkButton).performClick();
        AppUser.awaitOnMain(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission: granted when it is among the given strings, denied
        // otherwise. With no strings given, every permission is denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Hands the results back to the activity, as the system does when the permission dialog
        // closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The view inside a button that takes the tap. */
    private static View clickable(View view) {
        // Depth-first search: returns this view if it has a listener, else the first match among
        // its children in order, else null. A plain view without a listener gives null.
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void linkingHealthConnectSyncsTheReadingsThePatientAllowed() {
        Activity activity = open(AppUser.signInToHome("pat", PAT), "epichttp://healthlinks");
        link(activity, HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(WeightRecord.class)),
                HealthPermission.getReadPermission(JvmClassMappingKt.getKotlinClass(BloodPressureRecord.class)));

        HealthDataSyncScheduler scheduler = new HealthDataSyncScheduler(activity);
        // hasActiveLink becomes true once the link is saved and the job scheduled; the checks
        // below then read the first link the server stored.
        AppUser.awaitOnMain(scheduler::hasActiveLink);
        JsonElement link = server.data().section("healthData").getAsJsonObject().getAsJsonArray("links").get(0);
        assertEquals("HealthConnect", link.getAsJsonObject().get("Platform").getAsString());
        assertEquals(link.getAsJsonObject().get("LinkID").getAsString(), scheduler.getLinkedId());
        // Sorted before comparing because only which rows are enabled matters. Granting weight and
        // blood pressure read access yields these four rows.
        int[] enabled = scheduler.getEnabledRows();
        Arrays.sort(enabled);
        assertArrayEquals(new int[]{32001, 32007, 32008, 32105}, enabled);
    }

    @Test
    public void refusingEveryReadingLinksNothingAndSaysHowToShareThem() {
        Activity activity = open(AppUser.signInToHome("pat", PAT), "epichttp://healthlinks");
        // No permission strings are passed, so every requested permission is denied.
        link(activity);
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals("No readings shared from Health Connect", ((TextView) refusal.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("You didn't allow any readings from Health Connect. Open Health Connect to choose the readings to share.",
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The server's links array stays empty after the refusal.
        assertEquals(0, server.data().section("healthData").getAsJsonObject().getAsJsonArray("links").size());
    }

    @Test
    public void nothingCanBeLinkedWhenTheOrganizationOffersNoLink() {
        // Lee is in a hospital stay: its hub opens by itself after sign-in.
        Activity activity = open(AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7")), "epichttp://healthlinks");
        // For lee, the screen ends on its loading view with the generic cannot-be-loaded message,
        // and the link button never shows.
        TextView loading = activity.findViewById(R.id.wp_loading_message);
        String cannotLoad = activity.getString(R.string.wp_generic_data_cannot_be_loaded_message);
        AppUser.awaitOnMain(() -> loading.isShown() && cannotLoad.equals(loading.getText().toString()));
        assertTrue(!activity.findViewById(R.id.wp_link_health_connect_button).isShown());
    }

    @Test
    public void skippingTheHealthConnectOnboardingSnoozesItForThirtyDays() {
        Activity home = AppUser.signInToHome("pat", PAT);
        Activity first = open(home, "epichttp://healthconnectonboarding");
        // Taps the negative button, which is found by its text.
        new ComposeScreen(first).click(first.getString(R.string.wp_health_connect_onboarding_negative_button_text));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(first).getResultCode());
        String snoozedUntil = DeviceAuthManager.readValue(SNOOZE_DATE, false);
        // Whole days between the stored date and now, rounded down by toDays. A date thirty days
        // out, minus the time the test has taken, gives 29, so both 29 and 30 pass.
        long days = TimeUnit.MILLISECONDS.toDays(DateUtil.parseDate(snoozedUntil, DateUtil.DateFormatType.SERVER).getTime() - System.currentTimeMillis());
        assertTrue("snoozed for " + days + " days", days >= 29 && days <= 30);

        // While snoozed the screen only offers to dismiss it, which keeps the date.
        Activity second = AppUser.openLink(home, "epichttp://healthconnectonboarding");
        new ComposeScreen(second).click(second.getString(R.string.wp_generic_dismiss));
        assertTrue(second.isFinishing());
        // The dismiss leaves the stored date exactly as the first screen wrote it.
        assertEquals(snoozedUntil, DeviceAuthManager.readValue(SNOOZE_DATE, false));
    }
}
