package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import edu.ucsd.myucsdhealth.SignInTest;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.utilities.PreferenceStore;
import portalserver.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's splash screen routes the launch and incoming links. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static List<String> started(Activity screen) {
        List<String> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) {
            intents.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
        }
        return intents;
    }

    /** A plain launch opens the app's home (this app is built for its organization), and the splash goes away. */
    @Test
    public void launchOpensTheAppsHome() {
        SplashActivity splash = start(null);
        assertEquals(List.of(MainActivity.class.getName()), started(splash));
        assertTrue(splash.isFinishing());
    }

    /** A link to an outside page is routed out of the app through the deep-link manager, then home opens below it. */
    @Test
    public void outsideLinkLeavesTheApp() {
        SplashActivity splash = start(new Intent(Intent.ACTION_VIEW, Uri.parse("epichttp://openurl?url=https://news.example/a")));
        assertEquals(List.of("https://news.example/a", MainActivity.class.getName()), started(splash));
        assertTrue(splash.isFinishing());
    }

    /** The orgselect link from outside opens the card of the organization it names; a sign-in there ends on that organization's home page. */
    @Test
    public void anotherOrganizationsSignInEndsOnItsHomePage() {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        AppUser.closeLeftSignInScreens();
        Activity cards = AppUser.next(start(new Intent(Intent.ACTION_VIEW, Uri.parse("epichttp://orgselect?orgID=1002"))));
        ComposeScreen card = new ComposeScreen(cards);
        AppUser.awaitOnMain(() -> card.texts().contains("Lakeside Chart"));
        // Lakeside is live on MyChart Central: its card takes the ID first, then the username's password.
        card.enterText(1, "morgan");
        card.click("Continue");
        AppUser.awaitOnMain(() -> card.texts().contains("Log in"));
        card.enterText(-1, "Green-Hill-19");
        card.click("Log in");

        ComposeScreen home = new ComposeScreen(AppUser.next(Robolectric.buildActivity(MainActivity.class, SignInTest.awaitStarted(cards)).setup().get()));
        AppUser.awaitOnMain(() -> home.texts().contains("Hi Morgan, this is your home page"));
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** A feature link that a browser hands on (or a link to the organization's site) reaches the splash, which opens the feature for the signed-in user. */
    @Test
    public void aBrowsersFeatureLinkOpensTheFeature() {
        AppUser.signInToHome("pat", "Sunny-Day-42");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("epichttp://healthsummary")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), resolved.activityInfo.name);
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://mychart.example/")).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);

        SplashActivity splash = start(link.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        assertEquals(List.of(HealthSummaryActivity.class.getName(), MainActivity.class.getName()), started(splash));
    }

    /** A feature link that arrives while no one is signed in opens its feature right after the sign-in (over the home page), and not again at a later start. */
    @Test
    public void aLinkSentWhileSignedOutOpensAfterTheSignIn() {
        PreferenceStore.putString(MyChartManager.sPrefKeyCustomServerUrl, PortalServer.shared().phonebookUrl());
        assertEquals(List.of(MainActivity.class.getName()), started(start(new Intent(Intent.ACTION_VIEW, Uri.parse("epichttp://allergies")))));
        Intent main = SignInTest.signIn(SignInTest.openSignIn(), "pat", "Sunny-Day-42");

        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(List.of(SplashActivity.class.getName(), ComponentActivity.class.getName(), HealthSummaryActivity.class.getName()), started(signedIn));
        assertEquals(List.of(MainActivity.class.getName()), started(start(null)));
    }
}
