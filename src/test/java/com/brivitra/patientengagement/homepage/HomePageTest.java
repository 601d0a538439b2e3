package com.brivitra.patientengagement.homepage;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import portalserver.PortalServer;

/**
 * B15: the home page of a signed-in account, as the home page component registered at start-up
 * hands it out, shows the account's feed and loads the menus from the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomePageTest {

    @Test
    public void theHomePageShowsTheAccountsFeed() throws Exception {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        try (SignedInApp app = new SignedInApp(Map.of("getAppContext", RuntimeEnvironment.getApplication(),
                "getCurrentUserContext", portal.userContext, "getCurrentPatientContext", portal.patientContext))) {
            showsTheFeed(portal);
        }
    }

    /** The home page of the user, as the registered home page component hands it out, on a screen. */
    public static View showHomePage(UserContext userContext, IHomePageComponentAPI.HomepageOverlayType overlayType) {
        HomePageComponentAPI homePage = (HomePageComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        WorkflowStepTest.HostActivity activity = Robolectric.buildActivity(WorkflowStepTest.HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                homePage.getHomePageFragment(userContext, overlayType, null)).commitNow();
        return activity.getWindow().getDecorView();
    }

    private void showsTheFeed(SignedInPortal portal) {
        ComposeScreen screen = new ComposeScreen(showHomePage(portal.userContext, IHomePageComponentAPI.HomepageOverlayType.NONE));
        awaitOnMain(() -> screen.texts().contains("You have tasks due today"));
        assertTrue(screen.texts().toString(), screen.texts().contains("Your visit with Dr. Lane is on Friday"));
        assertTrue(portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/GetHomePageMenus")));

        // An item's dismiss button takes it off the feed, here and on the server.
        screen.click("Dismiss");
        awaitOnMain(() -> !screen.texts().contains("You have tasks due today"));
        awaitOnMain(() -> portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/PerformFeedItemAction")));
    }

    /**
     * With proxy access the user picks whose record to see first (the proxy splash screen); the
     * home page then shows that person's feed, and the header's person switcher changes it.
     */
    @Test
    public void thePersonPickedOnTheSplashScreenGetsTheirFeed() throws Exception {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        UserContext userContext = portal.withProxySubjects();
        try (SignedInApp app = new SignedInApp(Map.of("getAppContext", RuntimeEnvironment.getApplication(),
                "getCurrentUserContext", userContext, "getCurrentPatientContext", portal.patientContext))) {
            View root = showHomePage(userContext, IHomePageComponentAPI.HomepageOverlayType.USE_DEFAULT_LOGIC);
            ComposeScreen screen = new ComposeScreen(root);
            awaitOnMain(() -> screen.texts().contains("Get started"));
            screen.click("Get started");
            awaitOnMain(() -> screen.texts().contains("Whose record do you want to see?"));
            screen.click("Sam");
            awaitOnMain(() -> screen.texts().contains("Sam has a new test result"));
            assertTrue(screen.texts().toString(), screen.texts().contains("You are viewing Sam's record"));
            assertFalse(screen.texts().contains("You have tasks due today"));

            // The header's switcher goes back to the user's own record.
            root.findViewById(R.id.wp_proxy_switcher).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.texts().toString(), screen.texts().contains("Whose record do you want to see?"));
            screen.click("Pat");
            awaitOnMain(() -> screen.texts().contains("You have tasks due today"));
            assertFalse(screen.texts().contains("Sam has a new test result"));
        }
    }
}
