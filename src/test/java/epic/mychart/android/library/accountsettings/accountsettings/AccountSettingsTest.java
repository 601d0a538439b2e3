/*
 * Exercises the account settings hub for a signed-in account against the shared portal server,
 * checking outcomes both in the app's state and in the portal's stored JSON sections. Each test
 * signs in to the home page and opens the hub through a deep link with open. Rows are found by
 * their accessibility descriptions through ComposeScreen. A row that starts a new screen is
 * followed by taking the application's next started intent and building a ComponentActivity from
 * it. Device settings changed here (push status, biometric enrollment) are undone after every test
 * alongside the portal reset.
 */
package epic.mychart.android.library.accountsettings.accountsettings;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.enums.TwoFactorWorkflow;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.authentication.fragments.TwoFactorVerifyInformationFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.Device;
import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.pushnotifications.PushNotificationSettings;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * The account settings hub, opened by its deep links for the signed-in account; biometric
 * sign-in; its rows that lead to portal pages and two-factor; detailed push notifications; the preview features toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this captures the device's push status before
     * the test runs; signOut puts it back after detailedPushNotificationsTurnOff forces it ON.
     */
    private final Device.PnStatus pushBefore = DeviceAuthManager.getDevice().getPnStatus();

    private Activity home;

    @Before
    public void signIn() {
        // Reset before signing in so settings changed by an earlier test do not show in the hub.
        PortalServer.shared().reset();
        home = AppUser.signInToHome("pat", "Sunny-Day-42");
    }

    @After
    public void signOut() {
        // Device-level state is restored before signing out, and any biometric token for account
        // 1001 is removed, so one test's enrollment or push change cannot carry into the next.
        DeviceAuthManager.getDevice().setPnStatus(pushBefore);
        DeviceAuthManager.disableFingerprint(app, "1001");
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    /** Opens the hub by the link (through the app's router, from the home page) and waits until its loads are done. */
    private ComponentActivity open(String link) {
        // openLink routes the link from the home page; the cast fails if the link opened any other
        // screen type.
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(home, link);
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) instanceof AccountSettingsFragment);
        // Waiting for the sign-in group heading is how open knows the hub's loads are done, so
        // callers can read rows as soon as it returns.
        awaitOnMain(() -> new ComposeScreen(screen).texts().contains(app.getString(R.string.wp_account_settings_group_sign_in)));
        return screen;
    }

    private static String describedAs(ComposeScreen screen, String label) {
        // A row's description is its label, a newline, then its details, so matching on label plus
        // newline keeps a label from matching another that merely starts with it. For example, the
        // device management description has "1 device" after its label line. With no match, it
        // throws and lists every description on screen.
        return screen.descriptions().stream().filter(d -> d.startsWith(label + "\n")).findFirst()
                .orElseThrow(() -> new AssertionError(label + " not in " + screen.descriptions()));
    }

    /** Every settings link opens the hub with the account's groups and its own data. */
    @Test
    public void theHubOpensFromItsLinksWithTheAccountsGroups() {
        // All three links must behave the same; each gets a fresh hub and identical checks.
        for (String link : new String[] {"epichttp://accountsettings", "epichttp://mobileaccountsettings", "epichttp://security"}) {
            ComposeScreen screen = new ComposeScreen(open(link));
            List<String> texts = screen.texts();
            for (int group : new int[] {R.string.wp_account_settings_group_sign_in, R.string.wp_account_settings_group_preferences,
                    R.string.wp_account_settings_preview_features, R.string.wp_account_settings_group_notifications,
                    R.string.wp_account_settings_group_device_management}) {
                assertTrue(app.getString(group) + " in " + texts, texts.contains(app.getString(group)));
            }
            // Both detail lines come from the account's portal data: one registered device, and
            // when the password was last changed.
            assertTrue(describedAs(screen, app.getString(R.string.wp_account_settings_device_management_title)).contains("1 device"));
            assertTrue(describedAs(screen, app.getString(R.string.wp_custom_string_password_reset_title)).contains("Last changed Mar 2, 2026"));
        }
    }

    /** The passcode row sets up a passcode: the portal registers the device and both are kept for the next sign-in. */
    @Test
    public void aPasscodeIsSetUpForTheNextSignIn() {
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        // Robolectric records the started setup screen instead of launching it, so it is built
        // from the recorded intent.
        screen.clickDescribed(app.getString(R.string.wp_account_settings_use_passcode_title));

        ComponentActivity setup = Robolectric.buildActivity(ComponentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ComposeScreen form = new ComposeScreen(setup);
        form.enterText("2468");
        form.click(app.getString(R.string.wp_generic_finish));
        // The save runs asynchronously; waiting for the setup to finish orders the read-back after
        // it.
        awaitOnMain(setup::isFinishing);
        // The passcode is kept on the device for the current account and organization, ready for
        // the next sign-in.
        assertEquals("2468", DeviceAuthManager.getPasscodeForCurrent());
        assertTrue(DeviceAuthManager.hasPasscodeForCurrentOrg());
    }

    /** While a set passcode is being changed, the screen shows a back button, and back returns to the passcode's screen. */
    @Test
    public void backFromChangingThePasscodeReturnsToItsScreen() {
        // Runs the setup test first so a passcode exists; with one set, the same row opens the
        // screen that offers the change button.
        aPasscodeIsSetUpForTheNextSignIn();
        new ComposeScreen(open("epichttp://accountsettings")).clickDescribed(app.getString(R.string.wp_account_settings_use_passcode_title));
        ComponentActivity manage = Robolectric.buildActivity(ComponentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ComposeScreen form = new ComposeScreen(manage);
        String change = app.getString(R.string.wp_account_settings_change_passcode_button);
        form.click(change);
        String back = app.getString(com.brivitra.patientengagement.core.R.string.wp_core_back);
        assertTrue(back + " in " + form.descriptions(), form.descriptions().contains(back));
        // Back goes through the activity's back dispatcher; the change step must consume it, so
        // the activity stays open and the change button shows again.
        manage.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(manage.isFinishing());
        assertTrue(form.texts().contains(change));
    }

    /**
     * The biometrics row turns biometric sign-in on (the portal registers this device, whose
     * token the next sign-in hands it after the prompt) and off again (the token is gone).
     */
    @Test
    public void biometricSignInTurnsOnAndOff() {
        // The shadow makes the device report a strong biometric sensor that can authenticate.
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        String label = app.getString(R.string.wp_account_settings_use_biometrics_title);

        screen.clickDescribed(label);
        // The first click turns biometrics on; confirm accepts the dialog that follows.
        confirm();
        // Registration completes asynchronously; it is done once a token is stored for account
        // 1001.
        awaitOnMain(() -> DeviceAuthManager.hasBiometricToken("1001"));
        // Decrypting the stored token with the account's cipher and looking it up at the portal
        // shows the token the device kept belongs to the signed-in account.
        String token = DeviceAuthManager.decryptBiometricToken("1001", DeviceAuthManager.getBiometricCipher("1001"));
        assertEquals("pat", PortalServer.shared().data().deviceTokenAccount(token).username);
        // The device's id must also appear in the portal's device list for A1001.
        assertTrue(PortalServer.shared().data().section("accountSettings").getAsJsonObject().getAsJsonObject("devices")
                .getAsJsonArray("A1001").toString().contains(DeviceAuthManager.getDevice().getId()));
        assertTrue(WPAPIAuthentication.isBiometricEnabled(app));

        screen.clickDescribed(label);
        // No wait follows this confirm: turning off completes while confirm idles the main looper.
        confirm();
        assertFalse(DeviceAuthManager.hasBiometricToken("1001"));
        assertFalse(WPAPIAuthentication.isBiometricEnabled(app));
    }

    private static void confirm() {
        // Idling first lets the pending dialog show. Idling again after the press runs whatever it
        // posted. This throws if no dialog has been shown, since getLatestDialog is then null.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the row opens, with the address of its page (its fragment's arguments). */
    private ComponentActivity openedBy(ComposeScreen screen, int label) {
        screen.clickDescribed(app.getString(label));
        // Building the activity from the recorded intent runs its creation, so its fragment is
        // attached before the caller reads it.
        return Robolectric.buildActivity(ComponentActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static Fragment shown(ComponentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container);
    }

    /** The account rows open their portal pages, the authenticator app's row its set-up. */
    @Test
    public void accountRowsOpenTheirPortalPages() {
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        // The authenticator row can appear after open returns, so it is waited for separately.
        awaitOnMain(() -> screen.descriptions().toString().contains(app.getString(R.string.wp_account_settings_two_factor_authenticator_title)));
        // Each label maps to a path that must appear in the arguments of the fragment its row
        // opens; Map.of keeps no order, so the rows are visited in any order.
        Map<Integer, String> pages = Map.of(R.string.wp_account_settings_deactivate_account_title, "deactivate-account",
                R.string.wp_custom_string_password_reset_title, "security/changepassword",
                R.string.wp_account_settings_communication_preferences_title, "communicationpreferences",
                R.string.wp_account_settings_two_factor_authenticator_title, "two-factor-authentication/totp-setup");
        pages.forEach((label, page) -> {
            // The arguments Bundle is turned to text, so the path is found wherever it sits among
            // the extras.
            String arguments = String.valueOf(shown(openedBy(screen, label)).getArguments());
            assertTrue(page + " in " + arguments, arguments.contains(page));
        });
    }

    /** The two-factor row names the account's way (email) and opens the opt-in for it. */
    @Test
    public void theTwoFactorRowOpensTheOptIn() {
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        // The row carries the email-only title, matching the account's two-factor data.
        awaitOnMain(() -> screen.descriptions().toString().contains(app.getString(R.string.wp_account_settings_two_factor_email_only_title)));
        Fragment optIn = shown(openedBy(screen, R.string.wp_account_settings_two_factor_email_only_title));
        assertEquals(TwoFactorVerifyInformationFragment.class, optIn.getClass());
        // The workflow arrives as a serializable argument under the twoFactorWorkflow key.
        assertEquals(TwoFactorWorkflow.OPT_IN, optIn.requireArguments().getSerializable("twoFactorWorkflow"));
    }

    /** In the opt-in, a third wrong code signs the user out: the alert says so, and its OK leaves the opt-in. */
    @Test
    public void tooManyWrongCodesEndTheOptIn() {
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        awaitOnMain(() -> screen.descriptions().toString().contains(app.getString(R.string.wp_account_settings_two_factor_email_only_title)));
        ComponentActivity optIn = openedBy(screen, R.string.wp_account_settings_two_factor_email_only_title);
        ((MyChartEditTextView) optIn.findViewById(R.id.wp_email_edit_text)).editText.setText("pat@harborvalley.example");
        ((MyChartEditTextView) optIn.findViewById(R.id.wp_password_edit_text)).editText.setText("Sunny-Day-42");
        // Continuing with the account's email and password leads to the code step, whose field
        // appears once the portal has answered.
        tap(optIn, R.id.wp_continue_button);
        awaitOnMain(() -> optIn.findViewById(R.id.wp_code_edit_text) != null);
        // Three wrong codes in a row. Each submission clears the field, which tells the loop the
        // answer arrived before the next try; the field is looked up again on every pass.
        for (int tries = 0; tries < 3; tries++) {
            EditText code = optIn.findViewById(R.id.wp_code_edit_text);
            code.setText("000000");
            tap(optIn, R.id.wp_authenticate_code_button);
            awaitOnMain(() -> code.length() == 0);
        }
        // After the third failure the sign-out alert shows; accepting it leaves the opt-in, so the
        // activity finishes.
        confirm();
        assertTrue(optIn.isFinishing());
    }

    /** Taps a portal button (its inner button takes the clicks). */
    private static void tap(ComponentActivity screen, int id) {
        ((ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
    }

    /** With push notifications on, detailed notifications are turned off on their screen and the device keeps that. */
    @Test
    public void detailedPushNotificationsTurnOff() {
        // The test relies on push being on; the original status is restored in signOut.
        DeviceAuthManager.setPnStatus(Device.PnStatus.ON);
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        screen.clickDescribed(app.getString(R.string.wp_account_settings_detailed_push_notifications_title));

        Intent confirm = shadowOf(app).getNextStartedActivity();
        ComponentActivity confirmation = Robolectric.buildActivity(ComponentActivity.class, confirm).setup().get();
        // The row opens a confirmation screen; its disable action turns the detailed notifications
        // off and closes that screen.
        new ComposeScreen(confirmation).click(app.getString(R.string.wp_account_settings_disable_appointment_arrival_action));
        assertTrue(confirmation.isFinishing());
        // Read back from the signed-in user's context, where the device keeps the setting.
        assertFalse(PushNotificationSettings.isDetailedNotificationsEnabled(MyChartSession.getUserContext()));
    }

    /** The preview features toggle turns them on at the portal, and the row says so. */
    @Test
    public void previewFeaturesTurnOnAtThePortal() {
        ComposeScreen screen = new ComposeScreen(open("epichttp://accountsettings"));
        String label = app.getString(R.string.wp_account_settings_preview_features_title);
        // The toggle state sits on its own line inside the description (label, newline, off text,
        // newline), so the surrounding newlines keep the match exact.
        assertTrue(describedAs(screen, label).contains("\n" + app.getString(R.string.wp_account_settings_toggle_off_ax) + "\n"));

        screen.clickDescribed(label);
        // The change is saved asynchronously, so the description is polled until it reads on.
        awaitOnMain(() -> describedAs(screen, label).contains("\n" + app.getString(R.string.wp_account_settings_toggle_on_ax) + "\n"));
        // Reads the portal's preferences for A1001 directly, showing the value reached the server.
        JsonObject stored = PortalServer.shared().data().section("accountSettings").getAsJsonObject()
                .getAsJsonObject("preferences").getAsJsonObject("A1001");
        assertTrue(stored.get("PreviewFeatures").getAsBoolean());
    }
}
