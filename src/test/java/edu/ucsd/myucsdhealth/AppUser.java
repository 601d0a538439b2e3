package edu.ucsd.myucsdhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.brivitra.patientengagement.authentication.login.fragments.LoginFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * Test support: a user of the app, as a person reaches a feature: MainActivity → Log In
 * (MyChartLogin, at the portal stand-in) → the home page, then the home page's menu or a link run
 * by the app's router (as a tapped link, feed item or quick link runs it).
 */
public final class AppUser {
    /** The screens the user opened: a sign-out closes them, as the app's logout does. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private AppUser() {
    }

    /** Signs in from MainActivity and opens the home page the sign-in leads to (its first-time tour closed). */
    public static ComponentActivity signInToHome(String username, String password) {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        Intent homePage = SignInTest.signIn(SignInTest.openSignIn(), username, password);
        ActivityController<ComponentActivity> opened = Robolectric.buildActivity(ComponentActivity.class, homePage);
        OPENED.add(opened);
        ComponentActivity home = opened.setup().get();
        ComposeScreen screen = new ComposeScreen(home);
        if (screen.texts().contains("Get started")) {
            screen.click("Get started");
        }
        return home;
    }

    /** Opens the home page's menu and taps the item with the text; the screen it opens. */
    public static Activity openFromMenu(Activity home, String item) {
        // The home page's header, with its menu button, comes in once the home page has loaded.
        awaitOnMain(() -> {
            ViewGroup menuButton = home.findViewById(epic.mychart.android.library.R.id.wp_menu_button);
            return new ComposeScreen(home).texts().contains(item)
                    || menuButton != null && menuButton.getChildCount() > 0 && !menuButton.getChildAt(0).performClick();
        });
        new ComposeScreen(home).click(item);
        return next(home);
    }

    /** Runs the link through the app's router from the screen (its access checks included); the screen it opens. */
    public static Activity openLink(Activity from, String link) {
        DeepLinkManager.executeDeepLink(from, link);
        return next(from);
    }

    /**
     * Builds the next screen the activity (or the app) started, with the options it was started
     * with: a scene transition's is handed to the screen as it starts, as Android does.
     */
    public static Activity next(Activity from) {
        Intent[] started = new Intent[1];
        // Screens only (a permission request is answered where it is asked).
        awaitOnMain(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ShadowActivity.IntentForResult last = shadowOf(from).peekNextStartedActivityForResult();
        Bundle options = last != null && last.intent == started[0] ? last.options : null;
        try {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0], options);
            OPENED.add(screen);
            if (options != null) {
                ReflectionHelpers.setField(screen.get(), "mSceneTransitionInfo", ActivityOptions.fromBundle(options).getSceneTransitionInfo());
            }
            return screen.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Ends the session as a test's clean-up. */
    public static void signOut() {
        // A screen left open would go on acting: a home page opening its feed's links, held for the
        // next sign-in, a sign-in screen taking the next sign-in's workflow.
        OPENED.forEach(ActivityController::close);
        OPENED.clear();
        DeepLinkManager.INSTANCE.setDeepLinkPendedForLogin(null);
        DeviceAuthManager.clearStoredData(RuntimeEnvironment.getApplication(), "1001");
        MyChartSession.end();
        WebSessionManager.resetState();
        WebServer.selectServer(null);
    }

    /**
     * Sign-in screens that earlier tests built and never stopped still count as showing (their
     * Application since replaced): none is, as on a device, so a link's workflow opens its own.
     */
    public static void closeLeftSignInScreens() {
        ReflectionHelpers.setStaticField(LoginFragment.class, "activeInstances", 0);
    }

    /** Runs the main thread until the condition holds, failing after 30 s. */
    public static void awaitOnMain(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the main thread");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
