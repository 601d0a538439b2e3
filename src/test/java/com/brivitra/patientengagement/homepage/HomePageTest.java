package com.brivitra.patientengagement.homepage;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customactivities.ComponentActivity;

/**
 * B15: the home page of a signed-in account, as the registered home page component opens it,
 * loads the feed and the menus from the portal.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void theHomePageShowsTheAccountsFeed() {
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        HomePageComponentAPI homePage = (HomePageComponentAPI) ComponentAPIProvider.get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);

        Activity activity = Robolectric.buildActivity(ComponentActivity.class, ComponentActivity.makeIntent(RuntimeEnvironment.getApplication(),
                homePage.getHomePageFragment(portal.userContext, IHomePageComponentAPI.HomepageOverlayType.NONE, null))).setup().get();

        awaitOnMain(() -> texts(activity.getWindow().getDecorView()).contains("You have tasks due today"));
        System.out.println(texts(activity.getWindow().getDecorView()));
        assertTrue(portal.server.requests().stream().anyMatch(r -> r.path.endsWith("/GetHomePageMenus")));
    }

    static List<String> texts(View view) {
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
