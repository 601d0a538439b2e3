package com.brivitra.patientengagement.homepage;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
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

    private void showsTheFeed(SignedInPortal portal) {
        HomePageComponentAPI homePage = (HomePageComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
        WorkflowStepTest.HostActivity activity = Robolectric.buildActivity(WorkflowStepTest.HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                homePage.getHomePageFragment(portal.userContext, IHomePageComponentAPI.HomepageOverlayType.NONE, null)).commitNow();

        View screen = activity.getWindow().getDecorView();
        awaitOnMain(() -> texts(screen).contains("You have tasks due today"));
        assertTrue(texts(screen).toString(), texts(screen).contains("Your visit with Dr. Lane is on Friday"));
        assertTrue(portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/GetHomePageMenus")));

        // An item's dismiss button takes it off the feed, here and on the server.
        View dismiss = view(screen, "Dismiss");
        while (!dismiss.hasOnClickListeners()) {
            dismiss = (View) dismiss.getParent();
        }
        dismiss.performClick();
        awaitOnMain(() -> !texts(screen).contains("You have tasks due today"));
        awaitOnMain(() -> portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/PerformFeedItemAction")));
    }

    private static View view(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = view(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
