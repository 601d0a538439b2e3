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
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.authentication.login.models.LoginTheme;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Onboarding steps, as the onboarding component registered at the library's start hands them out.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private static final String SETUP_COMPLETE =
            "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_PUSH_NOTIFICATION_SETUP_COMPLETE";

    private final Context app = RuntimeEnvironment.getApplication();
    private final IOnboardingComponentAPI onboarding = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Onboarding, IOnboardingComponentAPI.class);
    private final IMyChartRefComponentAPI ref = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

    /** Mid-login onboarding runs signed in to an organization, whose theme the steps draw with. */
    @Before
    public void signIn() {
        LoginTheme theme = new LoginTheme();
        IPEOrganization organization = (IPEOrganization) Proxy.newProxyInstance(IPEOrganization.class.getClassLoader(),
                new Class<?>[]{IPEOrganization.class}, (self, method, args) -> switch (method.getName()) {
                    case "getTheme" -> theme;
                    case "getIdentifier" -> "1001";
                    case "hashCode" -> 1;
                    case "equals" -> self == args[0];
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
        ContextProvider.get().updateUsers(organization, Collections.emptyList());
    }

    /** B12: the push notification step asks for the permission and ends, telling the login. */
    @Test
    public void thePushNotificationStepAsksForThePermission() {
        List<Intent> received = new ArrayList<>();
        BroadcastManager.INSTANCE.registerLocalReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, SETUP_COMPLETE);
        Activity step = start(onboarding.getPushNotificationSetupActivityIntent(app));
        ComposeScreen screen = new ComposeScreen(step);
        assertTrue(screen.texts().toString(), screen.texts().contains("Stay up to date"));

        screen.click("Continue");
        ShadowActivity.PermissionsRequest request = shadowOf(step).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        step.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(step.isFinishing());
        assertEquals(10000, shadowOf(step).getResultCode());
        assertEquals(1, received.size());
        assertTrue(app.getSharedPreferences("OnboardingFlags", Context.MODE_PRIVATE).getBoolean("notificationsSetupComplete", false));
    }

    /**
     * B13: without biometrics or passkeys the secondary login step offers a passcode; skipping it
     * ends the step and tells the login the workflow is complete.
     */
    @Test
    public void theSecondaryLoginStepOffersAPasscodeAndCanBeSkipped() {
        List<Intent> received = new ArrayList<>();
        BroadcastManager.INSTANCE.registerLocalReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, "com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE");
        ((org.robolectric.shadows.ShadowBiometricManager) org.robolectric.shadow.api.Shadow.extract(
                app.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        Activity step = start(onboarding.getSecondaryLoginSetupActivityIntent(app));
        ComposeScreen screen = new ComposeScreen(step);
        assertTrue(screen.texts().toString(), screen.texts().contains("Log in with a passcode"));

        screen.click("Not now");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(step.isFinishing());
        assertEquals(1, received.size());
        assertTrue(received.get(0).getBooleanExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", false));
    }

    /**
     * B14: before the first login the onboarding asks for the EULA and the privacy policy;
     * accepting records both, and the login no longer shows it.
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
     * B11: the document screen asks for the updated EULA and privacy policy and records the new
     * consents. This app is its organization's own (self-submitted), so its start never asks,
     * however old the consent.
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

    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
