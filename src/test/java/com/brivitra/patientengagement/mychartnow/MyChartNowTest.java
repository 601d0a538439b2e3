package com.brivitra.patientengagement.mychartnow;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import portalserver.PortalServer;

/**
 * The patient in a hospital stay, signed in, gets the MyChartNow hub of the stay at once; back
 * home, the feed item that names the stay opens it again (with its scene transition). Both show the
 * stay's features, and its custom feature's tile opens the feature's page for the stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyChartNowTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void theHubOpensWithTheStaysFeatures() {
        PortalServer.shared().reset();
        ComponentActivity home = AppUser.signInToHome("lee", "Quiet-River-7");
        ComposeScreen shown = showsTheStay(home, AppUser.next(home));
        shown.click("Return home");

        ComposeScreen feed = new ComposeScreen(home);
        awaitOnMain(() -> {
            home.getWindow().getDecorView().requestLayout();
            return feed.texts().contains("You are staying at Harbor Valley Medical Center");
        });
        feed.click("You are staying at Harbor Valley Medical Center");
        Activity hub = AppUser.next(home);
        showsTheStay(home, hub).click("Hospital cafeteria");

        // The custom feature's tile opens its page in the app, asked for the stay.
        Activity launcher = AppUser.next(hub);
        awaitOnMain(() -> {
            Intent started = shadowOf(launcher).getNextStartedActivity();
            return started != null && new ComponentName(launcher, TitledWebViewActivity.class).equals(started.getComponent());
        });
        assertTrue(PortalServer.shared().requests().stream().anyMatch(request ->
                request.path.endsWith("GetCustomFeatureLaunchInfo") && request.body.contains("FDI-WEB") && request.body.contains("CSN-7001")));
    }

    /**
     * The hub on screen once it shows the stay's features from the stand-in (its workflow step and
     * care team widgets, its activities); Robolectric draws no frames, so each round lays the
     * screens out anew, as a display's next frame would.
     */
    private static ComposeScreen showsTheStay(Activity home, Activity hub) {
        ComposeScreen screen = new ComposeScreen(hub);
        awaitOnMain(() -> {
            home.getWindow().getDecorView().requestLayout();
            hub.getWindow().getDecorView().requestLayout();
            return screen.texts().containsAll(List.of("Waiting for a provider", "Dana Whitfield, MD", "Hospital cafeteria"));
        });
        return screen;
    }
}
