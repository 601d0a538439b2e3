package com.brivitra.patientengagement.onboarding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MyChartLogin;
import edu.ucsd.myucsdhealth.R;
import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.PreferenceStore;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import portalserver.PortalServer;

/**
 * Onboarding steps, as the onboarding component registered at the library's start hands them out.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final IOnboardingComponentAPI onboarding = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
    private final IMyChartRefComponentAPI ref = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Enters the account at MyChartLogin (MainActivity → Log In) and taps Log In; the login screen. */
    static MyChartLogin submitSignIn(String username, String password) {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        MyChartLogin login = SignInTest.openSignIn();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    /** At the first sign-in the push notification step asks for the permission; answered, the sign-in goes on. */
    @Test
    public void thePushNotificationStepOfTheSignInAsksForThePermission() {
        PreferenceStore.remove("epic.mychart.android.library.utilities.MyChartRefComponentAPI#notificationsOnboarding"); // a device where it was not seen yet
        MyChartLogin login = submitSignIn("pat", "Sunny-Day-42");
        Activity step = AppUser.next(login);
        ComposeScreen screen = new ComposeScreen(step);
        assertTrue(screen.texts().toString(), screen.texts().contains("Stay up to date"));

        screen.click("Continue");
        ShadowActivity.PermissionsRequest request = shadowOf(step).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        step.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(step.isFinishing());
        assertTrue(app.getSharedPreferences("OnboardingFlags", Context.MODE_PRIVATE).getBoolean("notificationsSetupComplete", false));
        assertEquals(ComponentActivity.class.getName(), SignInTest.awaitStarted(login).getComponent().getClassName());
    }

    /** On Android 12, which has no notification permission, Continue completes the push notification step and the sign-in goes on. */
    @Test
    public void thePushNotificationStepCompletesBeforeAndroid13() {
        PreferenceStore.remove("epic.mychart.android.library.utilities.MyChartRefComponentAPI#notificationsOnboarding");
        MyChartLogin login = submitSignIn("pat", "Sunny-Day-42");
        Activity step = AppUser.next(login);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S);
        try {
            new ComposeScreen(step).click("Continue");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertTrue(step.isFinishing());
        assertEquals(ComponentActivity.class.getName(), SignInTest.awaitStarted(login).getComponent().getClassName());
    }

    /**
     * Before the first login the onboarding asks for the EULA and the privacy policy;
     * accepting records both, and the login no longer shows it. No way in: the organization card
     * screen that asks for it (LoginActivity) is not reached from this app's start: called as it calls.
     */
    @Test
    public void thePreloginOnboardingRecordsTheAcceptance() {
        assertFalse(ref.hasUserViewedPreLoginOnboarding(app));
        Activity welcome = start(onboarding.getPreloginOnboardingActivityIntent(app));
        ComposeScreen screen = new ComposeScreen(welcome);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("End user license agreement", "Privacy policy")));

        screen.click("Accept");
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertTrue(ref.hasUserViewedPreLoginOnboarding(app));
        assertNotNull(onboarding.getLastEulaConsentInstant());
        assertNotNull(onboarding.getLastPrivacyPolicyConsentInstant());
    }

    /**
     * The document screen asks for the updated EULA and privacy policy and records the new
     * consents. No way in: this app is its organization's own (self-submitted), so its start never
     * asks, however old the consent: opened as the start would open it.
     */
    @Test
    public void theUpdatedDocumentsAreAcceptedAgain() throws InterruptedException {
        ZonedDateTime accepted = ZonedDateTime.now(ZoneOffset.UTC).minusDays(10);
        ref.setEulaAccepted();
        onboarding.setLastEulaConsentInstant(accepted);
        assertNull(documentUpdateIntent());

        Activity update = start(DocumentUpdateActivity.Companion.newIntent(app, DocumentUpdateActivity.DocumentUpdateMode.Both));
        ComposeScreen screen = new ComposeScreen(update);
        assertTrue(screen.texts().toString(), screen.texts().containsAll(List.of("End user license agreement", "Privacy policy")));
        screen.click("Accept");
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertTrue(onboarding.getLastEulaConsentInstant().isAfter(accepted));
        assertNotNull(onboarding.getLastPrivacyPolicyConsentInstant());
    }

    /** What the start asks the onboarding component for (SplashActivity). */
    private Intent documentUpdateIntent() throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> onboarding.getDocumentUpdateIntentIfRequired(app, continuation));
    }

    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
