/*
 * Robolectric test that opens the letters link as pat and checks the web view's address and the
 * screen title. The teardown signs out and clears cookies.
 */
package epic.mychart.android.library.letters;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;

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

/** The letters link, run from the home page, opens the patient's letters page in the web session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class LettersTest {
    @After
    public void signOut() {
        AppUser.signOut();
        // Cookies are cleared so that the next test starts without this test's web session.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Test
    public void theLettersPageOpens() {
        Activity screen = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://letters");
        WebView page = screen.findViewById(R.id.WebView_WebView);
        // String.valueOf makes a null URL "null", so the wait keeps going until the page reaches
        // the Letters path instead of throwing.
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/Letters"));
        assertEquals("Letters", screen.getTitle().toString());
    }
}
