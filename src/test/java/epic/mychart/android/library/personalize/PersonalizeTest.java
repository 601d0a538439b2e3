package epic.mychart.android.library.personalize;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.google.gson.JsonObject;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;
import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import portalserver.PortalServer;

/**
 * The Personalize screen, opened by its link through the app's router after signing in through
 * MyChartLogin, changes a person's nickname and colour; the home page's pencil opens the portal's
 * page that changes a person's shortcuts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class PersonalizeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ComponentActivity home;

    @Before
    public void signIn() {
        home = PatAtHome.signIn();
    }

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    /** The Personalize screen, as its link opens it through the app's router. */
    private ComponentActivity open() {
        ComponentActivity screen = (ComponentActivity) AppUser.openLink(home, "epichttp://mobilepersonalize");
        RecyclerView list = screen.findViewById(R.id.wp_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return screen;
    }

    /** The entry of the person now named so. */
    private static View entry(ComponentActivity screen, String nickname) {
        RecyclerView list = screen.findViewById(R.id.wp_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            EditText name = list.getChildAt(i).findViewById(R.id.wp_personalize_nickname);
            if (name.getText().toString().equals(nickname)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(nickname + " not listed");
    }

    /** A new nickname and colour are saved at the portal, given to the person and shown when the screen opens again. */
    @Test
    public void aNewNicknameAndColourAreKept() {
        ComponentActivity screen = open();
        View pat = entry(screen, "Pat");
        ((EditText) pat.findViewById(R.id.wp_personalize_nickname)).setText("Patty");
        View swatch = ((android.view.ViewGroup) pat.findViewById(R.id.wp_personalize_colors)).getChildAt(2);
        assertEquals(app.getString(R.string.wp_personalize_color_accessibility_text, 3), swatch.getContentDescription());
        swatch.performClick();

        shadowOf(screen).clickMenuItem(R.id.wp_menu_personalize_save);
        awaitOnMain(screen::isFinishing);

        JsonObject record = PortalServer.shared().data().account("1001", "pat").user;
        assertEquals("Patty", record.get("DisplayName").getAsString());
        assertEquals(2, record.get("ColorIndex").getAsInt());
        IPEPerson person = MyChartSession.getUserContext().getPersonList().stream()
                .filter(p -> p.getIdentifier().equals("A1001")).findFirst().orElseThrow(AssertionError::new);
        assertEquals("Patty", person.getNickname());

        View shown = entry(open(), "Patty");
        assertTrue(((android.view.ViewGroup) shown.findViewById(R.id.wp_personalize_colors)).getChildAt(2).isSelected());
    }

    /** The home page header's pencil opens the portal's page that changes the person's shortcuts, in the patient's web session. */
    @Test
    public void theHeadersPencilOpensThePortalsShortcutsPage() {
        ((android.view.ViewGroup) home.findViewById(com.brivitra.patientengagement.homepage.R.id.wp_shortcut_settings_button)).getChildAt(0).performClick();

        ComponentActivity web = (ComponentActivity) AppUser.next(home);
        WebView page = ((MyChartWebViewFragment) web.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/menu/changeshortcuts"));
    }
}
