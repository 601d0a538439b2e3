/*
 * Signs in, opens the preferences through the home screen's options menu and taps About in the
 * Compose preferences screen. It then checks the dialog's message, presses its neutral button and
 * checks the URL last loaded by the first WebView found in the page opened next.
 */
package epic.mychart.android.library.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** A signed-in screen's menu opens the app's preferences; About there shows the version and opens the privacy policy in the app. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        // The home activity returned here is the one whose options menu is used on the next line.
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        shadowOf(home).getOptionsMenu().performIdentifierAction(R.id.Menu_Preferences, 0);
        Activity preferences = AppUser.next(home);
        new ComposeScreen(preferences).click("About");

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected text is built from the current calendar year, so the check holds in any
        // year.
        assertEquals("Version 11.5.3\n© " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the work the button click queued on the main looper, so the page's activity
        // has been started before it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Activity page = AppUser.next(preferences);
        WebView web = findWebView(page.getWindow().getDecorView());
        // The loaded URL doubles as the failure message, so a failed prefix check shows what was
        // loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("https://mychart.example/privacy"));
    }

    /**
     * Searches the view tree depth first: the view itself, then each child in index order,
     * returning the first WebView it meets.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when neither this view nor any view below it is a WebView.
        return null;
    }
}
