package com.brivitra.patientengagement.authentication.login.activities;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.widget.ViewPager2;

import com.brivitra.patientengagement.authentication.R;
import com.brivitra.patientengagement.authentication.login.fragments.SupportOptionsFragment;
import com.brivitra.patientengagement.authentication.login.utilities.OrgViewPagerAdapter;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionActivity;
import epic.mychart.android.library.prelogin.organizationSelection.OrgSelectionTest;

import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.DeviceAuthManager;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

/**
 * The library's organization login screen (the splash's home for apps not built for one
 * organization), over the stand-in's phonebook, for a user who has seen the prelogin onboarding.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationLoginTest {
    private LoginActivity login;
    private ComposeScreen screen;

    @Before
    public void openTheLoginScreen() {
        // An earlier test's sign-in leaves its organization selected (the app remembers it).
        WebServer.selectServer(null);
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class).setEulaAccepted();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen = new ComposeScreen(login);
        // The first screen of a test JVM takes long to load (phonebook, login information, Compose).
        for (int tries = 1; ; tries++) {
            try {
                awaitOnMain(() -> screen.texts().contains("Staff sign-in"));
                return;
            } catch (AssertionError slow) {
                if (tries == 3) {
                    throw slow;
                }
            }
        }
    }

    @After
    public void signOut() {
        PreferenceStore.remove("Preference_EULAAccepted_01");
        PreferenceStore.remove("epic.mychart.android.library.utilities.MyChartRefComponentAPI#preferredOrgs");
        DeviceAuthManager.disableFingerprint(RuntimeEnvironment.getApplication(), "1001");
        DeviceAuthManager.clearStoredData(RuntimeEnvironment.getApplication(), "1001");
        MyChartSession.end();
        WebSessionManager.resetState();
        WebServer.selectServer(null);
    }

    /**
     * A card for each organization of the phonebook until the user chooses some in organization
     * selection (from the last page): then theirs; one removed in its card's edit mode is gone, also
     * when the screen opens again, and its sign-in on this device is forgotten.
     */
    @Test
    @Config(shadows = OrgSelectionTest.DisplayContext.class)
    public void theCardsAreTheChosenOrganizations() {
        LoginActivity cards = openCardWithDeviceLogin("Use passcode", () -> DeviceAuthManager.setPasscodeFor(RuntimeEnvironment.getApplication(), "2468"));
        assertEquals(List.of("1001", "1002"), orgs(cards));
        choose(cards, "Lakeside Clinics");
        choose(cards, "Harbor Valley Health");
        assertEquals(List.of("1002", "1001"), orgs(cards));

        ComposeScreen card = new ComposeScreen(cards);
        card.click("Edit organizations");
        card.click("Remove");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove Harbor Valley Health from your organizations?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitOnMain(() -> orgs(cards).equals(List.of("1002")));
        assertFalse(DeviceAuthManager.hasPasscode("1001"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitOnMain(() -> orgs(again).equals(List.of("1002")));
    }

    /** Goes to the last page, adds an organization there and taps its name in organization selection. */
    private static void choose(LoginActivity cards, String name) {
        ViewPager2 pager = cards.findViewById(R.id.wp_login_pager);
        pager.setCurrentItem(pager.getAdapter().getItemCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        cards.findViewById(R.id.wp_add_org_button).performClick();
        OrgSelectionActivity selection = Robolectric.buildActivity(OrgSelectionActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ComposeScreen list = new ComposeScreen(selection);
        awaitOnMain(() -> list.texts().contains(name));
        list.click(name);
    }

    /** The organizations of the screen's cards (the last page adds one). */
    private static List<String> orgs(LoginActivity screen) {
        OrgViewPagerAdapter cards = (OrgViewPagerAdapter) ((ViewPager2) screen.findViewById(R.id.wp_login_pager)).getAdapter();
        List<String> orgs = new ArrayList<>();
        for (int page = 0; page < cards.getItemCount() - 1; page++) {
            orgs.add(cards.getOrgAtPosition(page).getOrgId());
        }
        return orgs;
    }

    /** A wrong password typed on the card is refused with the login error; the right one logs in. */
    @Test
    public void passwordOnTheCardLogsIn() {
        // The phonebook's second load rebuilds the cards.
        awaitOnMain(() -> !screen.texts().contains(login.getString(R.string.wp_login_loading)));
        screen.enterText(0, "pat");
        screen.enterText(1, "not-the-password");
        screen.click(login.getString(R.string.wp_login_login_button));
        awaitOnMain(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.wp_login_failed_username_password_default),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        screen.enterText(1, "Sunny-Day-42");
        screen.click(login.getString(R.string.wp_login_login_button));
        assertTrue(SignInTest.awaitStarted(login) != null);
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** Need help lists the organization's support options; the phone one dials it. */
    @Test
    public void needHelpOffersTheOrganizationsSupport() {
        screen.click("Need help?");
        shadowOf(Looper.getMainLooper()).idle();
        SupportOptionsFragment help = find(login.getSupportFragmentManager());
        List<TextView> options = new ArrayList<>();
        texts(help.getDialog().getWindow().getDecorView(), options);
        TextView phone = options.stream().filter(v -> v.getText().toString().equals("555-0100")).findFirst().orElseThrow();
        assertTrue(options.stream().anyMatch(v -> v.getText().toString().equals("help@harborvalley.example")));
        View button = phone;
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        assertEquals("tel:555-0100", shadowOf(login).getNextStartedActivity().getDataString());
    }

    /** The organization's SAML sign-in page hands back a token that logs the user in. */
    @Test
    public void samlSignOnLogsIn() {
        screen.click("Staff sign-in");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SamlLoginActivity sso = Robolectric.buildActivity(SamlLoginActivity.class, started).setup().get();
        WebView web = sso.findViewById(R.id.wp_webview);
        assertEquals("https://sso.harborvalley.example/Authentication/Saml/Login?IdP=STAFF", shadowOf(web).getLastLoadedUrl());
        PortalServer server = PortalServer.shared();
        String token = server.data().issueLoginToken(server.data().account("1001", "pat"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                request("https://sso.harborvalley.example/Authentication/Saml/ShowMobileLoginPage?username=pat&token=" + token));
        // Through the first login's steps to the home screen (a sign-out before that leaves the
        // library's login running, and the next login waits for it forever).
        assertTrue(SignInTest.awaitStarted(login) != null);
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** The organization's OpenID page takes the user's password and hands back an OAuth token that logs in. */
    @Test
    public void openIdSignOnLogsIn() throws Exception {
        screen.click("Patient sign-in");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, started).setup().get();
        WebView web = sso.findViewById(R.id.wp_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(PortalServer.shared().webUrl("1001") + "/openid/authorize", page);
        // The page's sign-in form, posted as the web view would; its redirect goes to the web view's client.
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        form.getOutputStream().write("username=pat&password=Sunny-Day-42".getBytes(StandardCharsets.UTF_8));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(form.getHeaderField("Location"))));
        assertTrue(sso.isFinishing());
        assertTrue(SignInTest.awaitStarted(login) != null);
        assertTrue(PortalServer.shared().requests().stream().anyMatch(r -> r.path.endsWith("/1001/api_2021/oauthtoken/authenticate")));
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** A passcode set up on the device for the organization logs in from its card. */
    @Test
    public void passcodeOnTheCardLogsIn() {
        LoginActivity again = openCardWithDeviceLogin("Use passcode", () -> DeviceAuthManager.setPasscodeFor(RuntimeEnvironment.getApplication(), "2468"));
        ComposeScreen card = new ComposeScreen(again);

        card.click("Use passcode");
        AlertDialog passcode = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.wp_passcode_entry)).setText("2468");
        passcode.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(SignInTest.awaitStarted(again) != null);
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** Biometrics set up on the device for the organization log in from its card, through the device's prompt. */
    @Test
    @Config(shadows = SignInTest.Sensor.class)
    public void biometricsOnTheCardLogIn() {
        ShadowBiometricManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(true);
        sensor.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        LoginActivity again = openCardWithDeviceLogin("Use biometrics", () -> DeviceAuthManager.setFingerprintEnabledForCurrent(RuntimeEnvironment.getApplication()));
        ComposeScreen card = new ComposeScreen(again);

        card.click("Use biometrics");
        SignInTest.Sensor.recognize();
        assertTrue(SignInTest.awaitStarted(again) != null);
        assertEquals("pat", MyChartSession.getCurrentUser().getUsername());
    }

    /** Sets up the device login for organization 1001 (Pat's device token), then opens the login screen again at its card. */
    private static LoginActivity openCardWithDeviceLogin(String button, Runnable setUp) {
        WebServer.selectServer(SignedInLibrary.phonebookEntry(RuntimeEnvironment.getApplication(), "1001"));
        setUp.run();
        DeviceAuthManager.saveUsername("pat");
        DeviceAuthManager.saveAuthToken("pat-device-token-1");
        WebServer.selectServer(null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ComposeScreen card = new ComposeScreen(again);
        awaitOnMain(() -> card.texts().contains(button));
        while (shadowOf(again).getNextStartedActivity() != null) {
            // screens opened before the login
        }
        return again;
    }

    /** The identity provider's redirect, as the web view hands it to its client. */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return true;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Map.of();
            }
        };
    }

    private static SupportOptionsFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            SupportOptionsFragment found = fragment instanceof SupportOptionsFragment ? (SupportOptionsFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void texts(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
