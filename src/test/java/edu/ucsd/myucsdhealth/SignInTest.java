package edu.ucsd.myucsdhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.login.activities.LoginActivity;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.ui.MyChartEditTextView;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView;
import com.google.android.material.textfield.TextInputLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Executor;

import epic.mychart.android.library.api.classes.WPAPIAuthentication;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.AuthenticationEndpoints;
import portalserver.PortalServer;

/**
 * The shell's sign-in screen, reached from the home screen, signing in at the portal stand-in
 * (organization 1001, the app's own) through the library.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void pointThePhonebookAtTheStandIn() {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
    }

    @After
    public void signOut() {
        DeviceAuthManager.disableFingerprint(RuntimeEnvironment.getApplication(), "1001");
        DeviceAuthManager.clearStoredData(RuntimeEnvironment.getApplication(), "1001");
        MyChartSession.end();
        WebSessionManager.resetState();
        WebServer.selectServer(null);
    }

    public static MyChartLogin openSignIn() {
        return signInScreen().get();
    }

    private static ActivityController<MyChartLogin> signInScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity(); // the start-up splash
        home.findViewById(R.id.sign_in_button).performClick();
        return Robolectric.buildActivity(MyChartLogin.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    public static Intent signIn(MyChartLogin login, String username, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return awaitStarted(login);
    }

    /**
     * The next screen the sign-in opens (null when it ends in a message instead), after the first
     * sign-in's onboarding steps, which the user declines.
     */
    public static Intent awaitStarted(Activity login) {
        Intent[] started = new Intent[1];
        // Screens only (a permission request is answered where it is asked).
        AppUser.awaitOnMain(() -> ((started[0] = shadowOf(login).getNextStartedActivity()) != null && started[0].getComponent() != null)
                || ShadowToast.getLatestToast() != null);
        if (started[0] == null || !started[0].getComponent().getClassName().contains(".onboarding.views.")) {
            return started[0];
        }
        Activity step = start(started[0]);
        ComposeScreen screen = new ComposeScreen(step);
        if (screen.texts().contains("Not now")) {
            screen.click("Not now");
        } else {
            screen.click("Continue");
            ShadowActivity.PermissionsRequest request = shadowOf(step).getLastRequestedPermission();
            step.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            shadowOf(step).getNextStartedActivity(); // the permission request's screen
        }
        shadowOf(Looper.getMainLooper()).idle();
        return awaitStarted(login);
    }

    private static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home → Log In → username and password → the home page opens. */
    @Test
    public void passwordSignInOpensTheHomePage() {
        Intent homePage = signIn(openSignIn(), "pat", "Sunny-Day-42");
        assertEquals(ComponentActivity.class.getName(), homePage.getComponent().getClassName());
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** A sign-in this screen ended is not taken up again by the organization login screen opened later (it stays open). */
    @Test
    public void aLaterLoginScreenDoesNotReplayTheSignIn() {
        signIn(openSignIn(), "pat", "Sunny-Day-42");
        MyChartSession.end();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
    }

    /** Wrong input gets its message: empty username, wrong password, and a locked account's reset page (the spinner gone). */
    @Test
    public void wrongInputGetsItsMessage() {
        MyChartLogin login = openSignIn();
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.enter_username), ((TextInputLayout) login.findViewById(R.id.usernameLayout)).getError());

        assertNull(signIn(login, "lee", "not-the-password"));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertNull(MyChartSession.getCurrentUser());

        signIn(login, "lee", "not-it-either");
        try {
            Intent reset = signIn(login, "lee", "nor-this");
            assertEquals("epic.mychart.android.library.prelogin.AccountManagementWebViewActivity", reset.getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(login.getSupportFragmentManager().findFragmentByTag("Loading")); // back from it, the sign-in is free
        } finally {
            PortalServer.shared().data().setPassword(PortalServer.shared().data().account("1001", "lee"), "Quiet-River-7");
        }
    }

    /**
     * Lee sets a passcode at the sign-in's set-up step (on the passcode set-up screen); the
     * passcode button then signs in; a wrong one says so.
     */
    @Test
    public void passcodeSetUpAtSignInSignsIn() {
        MyChartLogin first = openSignIn();
        Activity step = secondaryLoginStep(first, false);
        new ComposeScreen(step).click(step.getString(R.string.wp_onboarding_secondary_passcode_positive_button));
        Intent setUpScreen = shadowOf(step).getNextStartedActivity();
        Activity setUp = start(setUpScreen);
        ComposeScreen form = new ComposeScreen(setUp);
        form.enterText("2468");
        form.click(setUp.getString(R.string.wp_generic_finish));
        AppUser.awaitOnMain(setUp::isFinishing);
        shadowOf(step).receiveResult(setUpScreen, shadowOf(setUp).getResultCode(), null);
        assertEquals(ComponentActivity.class.getName(), awaitStarted(first).getComponent().getClassName());
        MyChartSession.end();

        MyChartLogin login = openSignIn();
        View passcode = login.findViewById(R.id.passcode);
        assertEquals(View.VISIBLE, passcode.getVisibility());
        assertNull(enterPasscode(login, "1357"));
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        Intent homePage = enterPasscode(login, "2468");
        assertEquals(ComponentActivity.class.getName(), homePage.getComponent().getClassName());
        assertEquals("lee", MyChartSession.getCurrentUser().getUsername());
    }

    /**
     * Signs Lee (whose account has the home page's secondary-login bit) in on a new device, with or
     * without a biometric sensor, up to the sign-in's step that sets up biometrics or else a passcode.
     */
    private static Activity secondaryLoginStep(MyChartLogin login, boolean biometrics) {
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(biometrics);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        PreferenceStore.remove("epic.mychart.utilities.ThisDevice#viewed_secondary_login_onboarding");
        Activity step = nextScreenOfSignIn(login, "lee", "Quiet-River-7");
        assertEquals(SecondaryLoginSetupView.class, step.getClass());
        return step;
    }

    /**
     * Biometrics turned on at sign-in sign in from the fingerprint button, through the
     * device's prompt (Robolectric's biometric manager shadow and {@link Sensor} stand in for the
     * sensor).
     */
    @Test
    @Config(shadows = Sensor.class)
    public void biometricsSignIn() {
        MyChartLogin login = openSignInWithBiometrics();
        Sensor.recognize();
        Intent homePage = awaitStarted(login);
        assertEquals(ComponentActivity.class.getName(), homePage.getComponent().getClassName());
        assertEquals("lee", MyChartSession.getCurrentUser().getUsername());
    }

    /** Too many unrecognized tries lock the sensor: biometric sign-in is turned off and says so. */
    @Test
    @Config(shadows = Sensor.class)
    public void biometricLockoutTurnsBiometricsOff() {
        MyChartLogin login = openSignInWithBiometrics();
        ShadowToast.reset();
        Sensor.executor.execute(() -> Sensor.callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.findViewById(R.id.fingerprint).getVisibility());
        assertFalse(WPAPIAuthentication.isBiometricEnabled(login));
    }

    /** Lee turns on biometric sign-in at the sign-in's set-up step, signs out, and taps the fingerprint button (the prompt shows). */
    private static MyChartLogin openSignInWithBiometrics() {
        MyChartLogin first = openSignIn();
        Activity step = secondaryLoginStep(first, true);
        new ComposeScreen(step).click(step.getString(R.string.wp_onboarding_secondary_biometrics_positive_button));
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ComponentActivity.class.getName(), awaitStarted(first).getComponent().getClassName());
        MyChartSession.end();

        MyChartLogin login = openSignIn();
        View fingerprint = login.findViewById(R.id.fingerprint);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset(); // a late message of the first sign-in is not this one's answer
        return login;
    }

    private static Intent enterPasscode(MyChartLogin login, String passcode) {
        ShadowToast.reset();
        login.findViewById(R.id.passcode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(passcode);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return awaitStarted(login);
    }

    /** An account that must confirm a code is asked for one; a wrong code is refused, the one sent by email signs in. */
    @Test
    public void twoFactorCodeSignsIn() {
        MyChartLogin login = openSignIn();
        Activity twoFactor = nextScreenOfSignIn(login, "alex", "Bright-Lake-8");
        tap(twoFactor, R.id.wp_send_code_email_button);
        AppUser.awaitOnMain(() -> twoFactor.findViewById(R.id.wp_code_edit_text) != null);
        EditText code = twoFactor.findViewById(R.id.wp_code_edit_text);
        ShadowToast.reset();
        code.setText("000000");
        tap(twoFactor, R.id.wp_authenticate_code_button);
        AppUser.awaitOnMain(() -> ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());

        ShadowToast.reset();
        entersTheSentCode(login, twoFactor, "alex");
    }

    /** Back on the code screen after it was recreated (the phone turned) ends the two-factor step, so the next sign-in goes through. */
    @Test
    public void backAfterTheCodeScreenTurnsLetsTheNextSignInThrough() {
        PortalServer.shared().reset(); // a device trusted by an earlier sign-in skips the code
        MyChartLogin login = openSignIn();
        Activity shown = nextScreenOfSignIn(login, "alex", "Bright-Lake-8");
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(shown, state);
        androidx.activity.ComponentActivity turned = Robolectric.buildActivity(shown.getClass().asSubclass(androidx.activity.ComponentActivity.class), shown.getIntent()).setup(state).get();
        turned.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ComponentActivity.class.getName(), signIn(login, "pat", "Sunny-Day-42").getComponent().getClassName());
    }

    /** An account that must enrol in two-factor is led through it at sign-in: it confirms its email, enters the code sent there, and the home page opens. */
    @Test
    public void twoFactorEnrolmentSignsIn() {
        MyChartLogin login = openSignIn();
        Activity enrol = nextScreenOfSignIn(login, "sam", "Green-Field-4");
        new ComposeScreen(enrol).click(enrol.getString(R.string.wp_onboarding_two_factor_positive_button));
        AppUser.awaitOnMain(() -> enrol.findViewById(R.id.wp_email_edit_text) != null);
        ((MyChartEditTextView) enrol.findViewById(R.id.wp_email_edit_text)).editText.setText("sam@harborvalley.example");
        tap(enrol, R.id.wp_continue_button);
        AppUser.awaitOnMain(() -> AuthenticationEndpoints.lastDeliveredCode(PortalServer.shared(), "1001", "sam") != null
                && enrol.findViewById(R.id.wp_code_edit_text) != null);
        entersTheSentCode(login, enrol, "sam");
    }

    /** The enrolment's text opens the two-factor explanation, its steps shown once the account's information is in. */
    @Test
    public void theEnrolmentExplainsTwoFactor() {
        PortalServer.shared().reset(); // sam, not yet enrolled
        FragmentActivity enrol = (FragmentActivity) nextScreenOfSignIn(openSignIn(), "sam", "Green-Field-4");
        new ComposeScreen(enrol).click(enrol.getString(R.string.wp_onboarding_two_factor_content));
        AppUser.awaitOnMain(() -> enrol.findViewById(R.id.wp_content_view).getVisibility() == View.VISIBLE);
        assertEquals(enrol.getString(R.string.wp_two_factor_onboarding_step_two), ((TextView) enrol.findViewById(R.id.wp_step_two_text_view)).getText().toString());
        // Back to the enrolment, and back again cancels it.
        enrol.getOnBackPressedDispatcher().onBackPressed();
        enrol.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(enrol.isFinishing());
    }

    /** Enters the code the stand-in sent the account on the screen; the sign-in ends on the home page. */
    private static void entersTheSentCode(MyChartLogin login, Activity screen, String username) {
        ((EditText) screen.findViewById(R.id.wp_code_edit_text)).setText(AuthenticationEndpoints.lastDeliveredCode(PortalServer.shared(), "1001", username));
        tap(screen, R.id.wp_authenticate_code_button);
        // The success animation plays before the sign-in goes on.
        AppUser.awaitOnMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            return screen.isFinishing();
        });
        assertEquals(ComponentActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        assertEquals(username, MyChartSession.getCurrentUser().getUsername());
    }

    /** Signs in with an account whose sign-in goes on in a further screen, and opens that screen. */
    private static Activity nextScreenOfSignIn(MyChartLogin login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Intent[] started = new Intent[1];
        AppUser.awaitOnMain(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Taps a portal button (its inner button takes the clicks). */
    private static void tap(Activity screen, int id) {
        ((android.view.ViewGroup) screen.findViewById(id)).getChildAt(0).performClick();
    }

    /** Employee SSO: the identity provider's answer (username and a sign-in token) signs in. */
    @Test
    public void employeeSsoSignsIn() {
        MyChartLogin login = openSignIn();
        login.findViewById(R.id.emp_sso_button).performClick();
        Intent ssoStart = shadowOf(login).getNextStartedActivity();
        SsoActivity sso = Robolectric.buildActivity(SsoActivity.class, ssoStart).setup().get();
        WebView web = sso.findViewById(R.id.WebPageView);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/Saml/Login?IdP=UCSD_EMPLOYEE_AD_LOGIN"));

        answerWithPatsToken(sso);
        assertTrue(sso.isFinishing());
        shadowOf(login).receiveResult(ssoStart, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        Intent homePage = awaitStarted(login);
        assertEquals(ComponentActivity.class.getName(), homePage.getComponent().getClassName());
    }

    /** The sign-in screen recreated (turned) while the SSO page is open gets the SSO answer and signs in. */
    @Test
    public void employeeSsoAnswerReachesTheRecreatedSignInScreen() {
        ActivityController<MyChartLogin> screen = signInScreen();
        screen.get().findViewById(R.id.emp_sso_button).performClick();
        Intent ssoStart = shadowOf(screen.get()).getNextStartedActivity();
        SsoActivity sso = Robolectric.buildActivity(SsoActivity.class, ssoStart).setup().get();
        screen.recreate();

        answerWithPatsToken(sso);
        // The system hands the SSO page's result to the sign-in screen now showing.
        shadowOf(screen.get()).receiveResult(ssoStart, shadowOf(sso).getResultCode(), shadowOf(sso).getResultIntent());
        assertEquals(ComponentActivity.class.getName(), awaitStarted(screen.get()).getComponent().getClassName());
        // Only the sign-in's result releases the screen's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.get().getRequestedOrientation());
    }

    /** The identity provider's answer on the SSO page: pat's username and a sign-in token. */
    private static void answerWithPatsToken(SsoActivity sso) {
        PortalServer server = PortalServer.shared();
        String token = server.data().issueLoginToken(server.data().account("1001", "pat"));
        WebView web = sso.findViewById(R.id.WebPageView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://chart.example/Portal/mobile?username=pat&token=" + token);
    }

    /** Forgot username, forgot password and sign up open the organization's account pages. */
    @Test
    public void accountPagesOpenBeforeSignIn() {
        MyChartLogin login = openSignIn();
        AppUser.awaitOnMain(() -> WebServer.getDefaultServer() != null);
        login.findViewById(R.id.forgot_username_button).performClick();
        assertTrue(accountPage(login).startsWith(PortalServer.shared().baseUrl() + "/1001/web/UsernameRecovery?"));
        login.findViewById(R.id.forgot_password_button).performClick();
        assertTrue(accountPage(login).startsWith(PortalServer.shared().baseUrl() + "/1001/web/PasswordRecovery?"));
        login.findViewById(R.id.signup_button).performClick();
        assertTrue(accountPage(login).startsWith(PortalServer.shared().baseUrl() + "/1001/web/Signup?"));
    }

    /** The address the account page the sign-in screen opened loads. */
    private static String accountPage(MyChartLogin login) {
        Activity page = start(shadowOf(login).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) page.findViewById(epic.mychart.android.library.R.id.WebView_WebView)).getLastLoadedUrl();
    }

    /** The student portal app opens on its organization when installed, else its store page. */
    @Test
    public void studentsButtonOpensTheStudentApp() {
        MyChartLogin login = openSignIn();
        login.findViewById(R.id.students_button).performClick();
        assertEquals("market://details?id=epic.mychart.android", shadowOf(login).getNextStartedActivity().getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "epic.mychart.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        login = openSignIn();
        login.findViewById(R.id.students_button).performClick();
        assertEquals("epicmychart://orgselect?orgID=502-12", shadowOf(login).getNextStartedActivity().getDataString());
    }

    /** Privacy policy and help open their pages. */
    @Test
    public void privacyAndHelpOpenTheirPages() {
        MyChartLogin login = openSignIn();
        login.findViewById(R.id.privacy_policy_button).performClick();
        WebPageActivity privacy = Robolectric.buildActivity(WebPageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("https://mychart-help.example/mobile-privacy-policy.html", shadowOf((WebView) privacy.findViewById(R.id.WebPageView)).getLastLoadedUrl());

        login.findViewById(R.id.get_help_button).performClick();
        WebPageActivity help = Robolectric.buildActivity(WebPageActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("Get Help", help.getTitle().toString());
        assertEquals("https://mychart-help.example/mobile-faq.html", shadowOf((WebView) help.findViewById(R.id.WebPageView)).getLastLoadedUrl());
    }

    /**
     * Stand-in for the device's biometric sensor behind the platform prompt: it recognizes the
     * user on {@link #recognize} and hands back the crypto object the prompt was given, as the
     * platform does (Robolectric's own prompt shadow hands back none).
     */
    @Implements(BiometricPrompt.class)
    public static class Sensor {
        private static BiometricPrompt.CryptoObject crypto;
        private static Executor executor;
        private static BiometricPrompt.AuthenticationCallback callback;

        @Implementation
        protected void authenticate(BiometricPrompt.CryptoObject crypto, CancellationSignal cancel, Executor executor,
                                    BiometricPrompt.AuthenticationCallback callback) {
            Sensor.crypto = crypto;
            Sensor.executor = executor;
            Sensor.callback = callback;
        }

        public static void recognize() {
            BiometricPrompt.AuthenticationResult result = ReflectionHelpers.callConstructor(BiometricPrompt.AuthenticationResult.class,
                    ReflectionHelpers.ClassParameter.from(BiometricPrompt.CryptoObject.class, crypto),
                    ReflectionHelpers.ClassParameter.from(int.class, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
            executor.execute(() -> callback.onAuthenticationSucceeded(result));
        }
    }
}
