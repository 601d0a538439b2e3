package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivitra.patientengagement.core.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import edu.ucsd.myucsdhealth.AppUser;
import portalserver.PortalServer;

/**
 * The linked organizations a feature's data comes from, with their status: signed in through
 * MyChartLogin, the health summary (opened by its link, run by the app's router) shows the
 * sources' refresh status in its banner, whose button opens their refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class H2GDataSourceTest {

    @After
    public void signOut() {
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    /** With the linked organizations loading in the background, the banner tells how their refresh went; its button opens the portal's refresh page. */
    @Test
    public void theHealthSummaryBannerShowsTheSourcesRefreshAndOpensIt() {
        PortalServer server = PortalServer.shared();
        server.reset();
        JsonObject user = server.data().account("1001", "pat").user;
        user.addProperty("Available2019Features", user.get("Available2019Features").getAsLong() | 2097152L);
        server.data().section("portalRecords").getAsJsonObject().getAsJsonObject("healthSummary")
                .getAsJsonObject("A1001").addProperty("IsBannerEnabled", true);
        Activity summary = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://healthsummary");
        AppUser.awaitOnMain(() -> find(summary.getWindow().getDecorView(), "We couldn't update information from Valley Hospital") != null);
        View banner = find(summary.getWindow().getDecorView(), "We couldn't update information from Valley Hospital");
        while (!(banner instanceof CommunityDataSourceRefreshView)) {
            banner = (View) banner.getParent();
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Information from Harbor Clinic was updated.", ((TextView) find(banner, "Information from Harbor Clinic was updated.")).getText().toString());

        find(banner.findViewById(R.id.wp_h2g_refresh_action_button), null).performClick();
        Activity refresh = AppUser.next(summary);
        WebView page = (WebView) find(refresh.getWindow().getDecorView(), "");
        AppUser.awaitOnMain(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/1001/web/Authentication/Login?token="));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&mode=communityrefresh"));
    }

    /** The view showing the text; with null, the first one that takes taps; with "", the web view. */
    private static View find(View view, String text) {
        if (text == null ? view.hasOnClickListeners() : text.isEmpty() ? view instanceof WebView
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
