package com.brivitra.patientengagement.homepage;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.components.ComponentActivity;
import portalserver.PortalServer;

/**
 * The home page a sign-in through MyChartLogin opens. With proxy access the user first picks
 * whose record to see (the proxy splash screen); the page then shows that person's feed, the
 * header's person switcher changes it, and the menus load from the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomePageTest {

    @Test
    public void thePersonPickedGetsTheirFeed() {
        PortalServer.shared().reset();
        ComponentActivity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        ComposeScreen screen = new ComposeScreen(home);
        awaitOnMain(() -> screen.texts().contains("Whose record do you want to see?"));
        screen.click("Sam");
        awaitOnMain(() -> screen.texts().contains("Sam has a new test result"));
        assertTrue(screen.texts().toString(), screen.texts().contains("You are viewing Sam's record"));
        assertFalse(screen.texts().contains("You have tasks due today"));

        // The header's switcher goes back to the user's own record.
        home.findViewById(R.id.wp_proxy_switcher).performClick();
        awaitOnMain(() -> screen.texts().contains("Whose record do you want to see?"));
        screen.click("Pat");
        awaitOnMain(() -> screen.texts().contains("You have tasks due today"));
        assertTrue(screen.texts().toString(), screen.texts().contains("Your visit with Dr. Lane is on Friday"));
        assertFalse(screen.texts().contains("Sam has a new test result"));
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/GetHomePageMenus")));

        // An item's dismiss button takes it off the feed, here and on the server.
        screen.click("Dismiss");
        awaitOnMain(() -> !screen.texts().contains("You have tasks due today"));
        awaitOnMain(() -> PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/PerformFeedItemAction")));
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }
}
