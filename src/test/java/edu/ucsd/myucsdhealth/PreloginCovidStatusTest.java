package edu.ucsd.myucsdhealth;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static edu.ucsd.myucsdhealth.SignInTest.openSignIn;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.authentication.models.RestrictedAccessToken;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI.RestrictedAccessTokenType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * U6 + B10: the COVID status a patient chose to show before login (the restricted-access token
 * created for it while signed in) shows on the shell's sign-in screen, signed in with that token.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloginCovidStatusTest {
    private final IAuthenticationComponentAPI auth =
            ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Authentication, IAuthenticationComponentAPI.class);

    @Before
    public void pointThePhonebookAtTheStandIn() {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
    }

    @After
    public void signOut() {
        auth.removeRestrictedAccessTokenFromDevice(RestrictedAccessTokenType.PreloginCovidStatus);
        MyChartSession.end();
        WebServer.selectServer(null);
    }

    /** Signs pat in on the sign-in screen and turns on the status before login (the token). */
    private void allowStatusBeforeLogin() {
        MyChartLogin login = openSignIn();
        assertEquals(View.GONE, login.findViewById(R.id.prelogin_covid_holder).getVisibility());
        SignInTest.signIn(login, "pat", "Sunny-Day-42");
        List<Boolean> created = new ArrayList<>();
        auth.createRestrictedAccessToken(RuntimeEnvironment.getApplication(), MyChartSession.getCurrentPatientContext(),
                RestrictedAccessTokenType.PreloginCovidStatus, "pat", new IAuthenticationComponentAPI.ICreateRestrictedAccessTokenListener() {
                    @Override
                    public void onSuccess() {
                        created.add(true);
                    }

                    @Override
                    public void onError(String message) {
                        created.add(false);
                    }
                });
        awaitOnMain(() -> !created.isEmpty());
        assertEquals(List.of(true), created);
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
