package epic.mychart.android.library.customactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
import org.robolectric.shadows.ShadowToast;

/** E41: the svg_theme_library debug link opens the SVG library, which needs a theme that has one. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @After
    public void signOut() {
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
}
