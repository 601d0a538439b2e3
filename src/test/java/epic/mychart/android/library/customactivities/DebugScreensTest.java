package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.general.SVGLibraryViewerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** E41: the debug links: the SVG library needs a theme that has one; the test error page opens in the web session. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        MyChartSession.end();
    }

    /** The organization's plain theme has no SVG library: the screen says so and closes. */
    @Test
    public void theSvgLibraryNeedsAThemeWithOne() {
        SignedInLibrary.signIn("1001", "pat");
        Activity library = Robolectric.buildActivity(SVGLibraryViewerActivity.class,
                DeepLinkManager.makeIntent("epichttp://svg_theme_library", RuntimeEnvironment.getApplication())).setup().get();

        assertEquals("Current theme does not support SVG Library", ShadowToast.getTextOfLatestToast());
        assertTrue(library.isFinishing());
    }

    /** The test error link opens the portal's error test page through its handleepichttp page. */
    @Test
    @Config(shadows = PortalWebEngine.class)
    public void theTestErrorPageOpens() {
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        SignedInPortal.awaitOnMain(() -> !ready.isEmpty());

        Activity errors = Robolectric.buildActivity(MyChartTestErrorsActivity.class,
                DeepLinkManager.makeIntent("epichttp://home/testerror", app)).setup().get();
        WebView page = errors.findViewById(R.id.WebView_WebView);
        SignedInPortal.awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/handleepichttp"));
        assertEquals("Old MO Test Errors", errors.getTitle().toString());
    }
}
