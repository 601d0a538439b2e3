package com.brivitra.patientengagement.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.community.WebCommunityUpdateMyAccountsActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import portalserver.PortalServer;

/**
 * B32: the linked organizations a feature's data comes from, each with its status, as the server
 * describes them; through the app, the health summary's banner shows the sources' refresh status
 * and opens their refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class H2GDataSourceTest {
    private static final String ORGS = "[{\"OrganizationID\":\"1002\",\"OrganizationName\":\"Lakeside Clinics\",\"LinkStatus\":1000,\"OrganizationLinkType\":2},"
            + "{\"OrganizationID\":\"1003\",\"OrganizationName\":\"Hilltop Hospital\",\"LinkStatus\":1,\"OrganizationLinkType\":1}]";

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void eachSourceShowsItsStatus() {
        assertEquals(List.of("Your account at Lakeside Clinics is inactive.", "We couldn't connect to Hilltop Hospital."),
                shownSources(H2GDataSourceFragment.newInstance(organizations(), "Missing data")));
        // Merged records: a source with a refresh date shows it, another is up to date.
        assertEquals(List.of("Lakeside Clinics\n" + activity.getString(R.string.wp_community_organization_out_of_date_missing), "Hilltop Hospital\nUp to date"),
                shownSources(H2GDataSourceFragment.newInstance(organizations(), "Sources", true)));
    }

    private static ArrayList<PEOrganizationInfo> organizations() {
        ArrayList<PEOrganizationInfo> list = new ArrayList<>();
        for (PEOrganizationInfo org : new Gson().fromJson(ORGS, PEOrganizationInfo[].class)) {
            list.add(org);
        }
        return list;
    }

    private List<String> shownSources(H2GDataSourceFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.wp_community_datasource_listroot);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wp_community_datasource_name)).getText().toString());
        }
        dialog.dismiss();
        return names;
    }

    /** With the linked organizations loading in the background, the banner tells how their refresh went; its button opens the portal's refresh page. */
    @Test
    public void theHealthSummaryBannerShowsTheSourcesRefreshAndOpensIt() {
        PortalServer server = PortalServer.shared();
        try {
            JsonObject user = server.data().account("1001", "pat").user;
            user.addProperty("Available2019Features", user.get("Available2019Features").getAsLong() | 2097152L);
            server.data().section("portalRecords").getAsJsonObject().getAsJsonObject("healthSummary")
                    .getAsJsonObject("A1001").addProperty("IsBannerEnabled", true);
            SignedInLibrary.signIn("1001", "pat");
            Activity summary = Robolectric.buildActivity(HealthSummaryActivity.class,
                    DeepLinkManager.makeIntent("epichttp://healthsummary", RuntimeEnvironment.getApplication())).setup().get();
            SignedInPortal.awaitOnMain(() -> find(summary.getWindow().getDecorView(), "We couldn't update information from Valley Hospital") != null);
            View banner = find(summary.getWindow().getDecorView(), "We couldn't update information from Valley Hospital");
            while (!(banner instanceof CommunityDataSourceRefreshView)) {
                banner = (View) banner.getParent();
            }
            assertEquals(View.VISIBLE, banner.getVisibility());
            assertEquals("Information from Harbor Clinic was updated.", ((TextView) find(banner, "Information from Harbor Clinic was updated.")).getText().toString());

            find(banner.findViewById(R.id.wp_h2g_refresh_action_button), null).performClick();
            Activity refresh = Robolectric.buildActivity(WebCommunityUpdateMyAccountsActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
            WebView page = (WebView) find(refresh.getWindow().getDecorView(), "");
            SignedInPortal.awaitOnMain(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/1001/web/Authentication/Login?token="));
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&mode=communityrefresh"));
        } finally {
            MyChartSession.end();
            server.reset();
        }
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
