package epic.mychart.android.library.prelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import edu.ucsd.myucsdhealth.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
