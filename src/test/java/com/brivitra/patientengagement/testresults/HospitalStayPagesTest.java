/*
 * Every test starts from lee's hub after a fresh sign-in against the reset portal server, with the
 * hub's "1 new result" widget already shown. tap clicks a hub item and returns the activity it
 * opens. show waits until that activity's web fragment has loaded the page, then finds the portal
 * request that asked for it. tutorialTitle reads the first visible text of the latest dialog.
 * Cookies are cleared with the sign-out, so one test's web session never reaches the next.
 */
package com.brivitra.patientengagement.testresults;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * The portal pages of a hospital stay, opened from the MyChartNow hub of
 * the patient in the stay (signed in through MyChartLogin; the hub opens by itself) and from its
 * workflow step widget, shown in the patient's web session for the stay, with the tutorials of
 * their first visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class, qualifiers = "h1600dp")
public class HospitalStayPagesTest {
    /**
     * Set anew by openTheStaysHub before each test; tap and the widget test both act on it.
     */
    private FragmentActivity hub;

    @Before
    public void openTheStaysHub() {
        PortalServer.shared().reset();
        hub = (FragmentActivity) AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7"));
        // Waiting for the widget's text means the hub has loaded the stay before any test clicks
        // on it.
        awaitOnMain(() -> new ComposeScreen(hub).texts().contains("1 new result"));
    }

    @After
    public void signOut() {
        // Passing null means no callback is told when the removal finishes.
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    /** Taps the hub's item with the text; the screen it opens. */
    private FragmentActivity tap(String item) {
        new ComposeScreen(hub).click(item);
        return (FragmentActivity) AppUser.next(hub);
    }

    /** Waits for the screen to show the page; returns the address asked of the portal for it. */
    private static String show(FragmentActivity screen, String page) {
        // Holds only once the container holds a MyChartWebViewFragment whose web view exists and
        // whose URL ends in /web/ plus the page, e.g. /web/checklist; String.valueOf turns a null
        // URL into "null", so endsWith just fails.
        awaitOnMain(() -> screen.getSupportFragmentManager().findFragmentById(R.id.wp_general_fragment_container) instanceof MyChartWebViewFragment web
                && web.getWebView() != null && String.valueOf(web.getWebView().getUrl()).endsWith("/web/" + page));
        PortalRequest asked = null;
        // Keeps the last GetMyChart request whose body names the page, so when Checklist opens
        // twice the second request is the one checked.
        for (PortalRequest request : PortalServer.shared().requests()) {
            if (request.path.contains("GetMyChart") && request.body != null && request.body.contains(page)) {
                asked = request;
            }
        }
        assertNotNull(page, asked);
        // The body must also contain CSN-7001, or the assertion fails with the body as its
        // message.
        assertTrue(asked.body, asked.body.contains("CSN-7001"));
        return asked.body;
    }

    /** The title of the tutorial showing over the page; null when none shows. */
    private static String tutorialTitle() {
        // Idling the main looper first lets a dialog posted by the page be created and shown
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A latest dialog that was already dismissed counts as none, which is how the checklist
        // test sees the tutorial end.
        return dialog == null || !dialog.isShowing() ? null : firstText(dialog.getWindow().getDecorView());
    }

    private static String firstText(View view) {
        // Depth-first in child order, the first visible non-empty TextView wins; only the view's
        // own visibility is checked, not its parents'.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        // For a view that is not a ViewGroup the loop stops at once, so such a view without text
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void theTestResultsWidgetOfTheWorkflowStepOpensTheStaysResultsWithTheirTutorial() {
        // The widget is clicked on the hub itself, and the page is expected in the hub's own
        // fragment container, not in a new screen.
        new ComposeScreen(hub).click("1 new result");
        show(hub, "testresults");
        assertEquals("Your test results", tutorialTitle());
    }

    @Test
    public void theChecklistTutorialShowsOnceFinished() {
        show(tap("Checklist"), "checklist");
        assertEquals("Your checklist", tutorialTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the positive button on the first card brings up the second.
        assertEquals("Check them off", tutorialTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(tutorialTitle());

        // Opening the checklist again shows no tutorial, so having finished it is remembered.
        show(tap("Checklist"), "checklist");
        assertNull(tutorialTitle());
    }

    @Test
    public void continuingCareMessagesAndTheAfterVisitSummaryOpenTheStaysPages() {
        show(tap("Continuing care"), "continuingcare");
        assertEquals("Continuing care", tutorialTitle());
        // No tutorial is checked for these two items; only their pages must load.
        show(tap("Messages"), "commcenter");
        show(tap("Visit summary"), "bedsideavs");
    }
}
