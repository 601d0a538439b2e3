package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The debug links, run from the home page: the SVG library needs a theme that has one; the test error page opens in the web session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class DebugScreensTest {

    @After
    public void signOut() {
        AppUser.signOut();
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * The organization's plain theme has no SVG library: the screen says so and closes. The test
     * error link opens the portal's error test page through its handleepichttp page.
     */
    @Test
    public void theSvgLibraryNeedsAThemeWithOneAndTheTestErrorPageOpens() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        Activity library = AppUser.openLink(home, "epichttp://svg_theme_library");
        assertEquals("Current theme does not support SVG Library", ShadowToast.getTextOfLatestToast());
        assertTrue(library.isFinishing());

        Activity errors = AppUser.openLink(home, "epichttp://home/testerror");
        WebView page = errors.findViewById(R.id.WebView_WebView);
        AppUser.awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/handleepichttp"));
        assertEquals("Old MO Test Errors", errors.getTitle().toString());
    }
}
