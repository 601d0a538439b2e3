package epic.mychart.android.library.letters;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** E24: the letters deep link opens the patient's letters page in the web session. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class LettersTest {
    @After
    public void signOut() {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        MyChartSession.end();
    }

    @Test
    public void theLettersPageOpens() {
        SignedInLibrary.signIn("1001", "pat");
        Application app = RuntimeEnvironment.getApplication();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());

        Activity screen = Robolectric.buildActivity(WebLettersActivity.class, DeepLinkManager.makeIntent("epichttp://letters", app)).setup().get();
        WebView page = screen.findViewById(R.id.WebView_WebView);
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/Letters"));
        assertEquals("Letters", screen.getTitle().toString());
    }
}
