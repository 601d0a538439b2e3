package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.MainActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** E1: the library's splash screen routes the launch and incoming links. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private static SplashActivity start(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static List<String> started(SplashActivity splash) {
        List<String> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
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
}
