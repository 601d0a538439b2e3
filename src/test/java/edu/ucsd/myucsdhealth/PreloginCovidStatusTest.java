package edu.ucsd.myucsdhealth;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static edu.ucsd.myucsdhealth.SignInTest.openSignIn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;
import com.brivitra.patientengagement.infectioncontrol.CovidStatusTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.general.MyChartSession;
import portalserver.PortalServer;

/**
 * The COVID status a patient chose to show before login (the switch of the COVID screen,
 * which creates the restricted-access token while signed in) shows on the shell's sign-in screen,
 * signed in with that token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class PreloginCovidStatusTest {
    private final IAuthenticationComponentAPI auth =
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

    @After
    public void signOut() {
        auth.removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType.PreloginCovidStatus);
        AppUser.signOut();
    }

    /** Signs pat in, turns on the status before login on the COVID screen (the token) and signs out. */
    private void allowStatusBeforeLogin() {
        Activity status = CovidStatusTest.openStatus("pat", "Sunny-Day-42");
        status.findViewById(com.brivitra.patientengagement.infectioncontrol.R.id.wp_covid_status_prelogin_switch).performClick();
        AppUser.next(status).findViewById(com.brivitra.patientengagement.infectioncontrol.R.id.wp_covid_onboarding_enable_button).performClick();
        // The screen shows the status again once it has reloaded it.
        View holder = status.findViewById(com.brivitra.patientengagement.infectioncontrol.R.id.wp_covid_status_details_holder);
        awaitOnMain(() -> auth.hasRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus, null) && holder.isShown());
        MyChartSession.end();
    }

    /** The texts the status widget shows once it has loaded (more than its loading line). */
    private static List<String> widgetTexts(View holder) {
        List<String> shown = new ArrayList<>();
        awaitOnMain(() -> {
            shown.clear();
            texts(holder, shown);
            return shown.size() > 1 || !shown.isEmpty() && !shown.get(0).startsWith("Loading");
        });
        return shown;
    }

    private static void texts(View view, List<String> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }

    @Test
    public void theStatusChosenForBeforeLoginShowsOnTheSignInScreen() {
        allowStatusBeforeLogin();
        View holder = openSignIn().findViewById(R.id.prelogin_covid_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        List<String> shown = widgetTexts(holder);
        assertTrue(shown.toString(), shown.contains("COVID-19 status of Pat Rivera"));
        assertTrue(shown.toString(), shown.contains("You are fully vaccinated"));
    }

    /** A token the server no longer accepts says so and is removed from the device. */
    @Test
    public void aTokenTheServerRevokedIsDropped() {
        allowStatusBeforeLogin();
        PortalServer.shared().data().revokeDeviceToken(((RestrictedAccessToken) auth.getRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus)).getToken());
        MyChartLogin login = openSignIn();
        List<String> shown = widgetTexts(login.findViewById(R.id.prelogin_covid_holder));
        assertEquals(List.of(login.getString(com.brivitra.patientengagement.authentication.R.string.wp_rat_covid_login_error_secondary_login)), shown);
        assertFalse(auth.hasRestrictedAccessToken(RestrictedAccessTokenType.PreloginCovidStatus, null));
    }
}
