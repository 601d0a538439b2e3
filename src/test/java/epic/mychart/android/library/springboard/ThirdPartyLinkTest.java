package epic.mychart.android.library.springboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import androidx.appcompat.app.AlertDialog;


import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;
import epic.mychart.android.library.general.FDILauncherActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An FDI link, run from the home page, asks the portal how the organization's custom feature
 * opens; an outside page leaves the app through the launch prompt, which asks first when TalkBack is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLinkTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** The launch prompt the feature's link leads to, or the launcher when it leads nowhere. */
    private static Activity launch(Activity home, String featureId) {
        FDILauncherActivity launcher = (FDILauncherActivity) AppUser.openLink(home, "epichttp://fdiredirect?androidid=" + featureId);
        AppUser.awaitOnMain(() -> shadowOf(launcher).peekNextStartedActivity() != null || launcher.isFinishing());
        return launcher.isFinishing() ? launcher : AppUser.next(launcher);
    }

    /** An outside feature opens its page in the browser; a feature the organization doesn't have is refused. */
    @Test
    public void anOutsideFeatureOpensItsPageInTheBrowser() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        Activity prompt = launch(home, "FDI-EXT");

        Intent browser = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://partner.example/portal", browser.getDataString());
        assertTrue(prompt.isFinishing());

        Activity launcher = launch(home, "FDI-NONE");
        assertEquals(launcher.getString(R.string.wp_deeplink_notsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }

    /** With TalkBack on the user is asked before leaving; declining stays in the app. */
    @Test
    public void withTalkBackTheUserMayStayInTheApp() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        Activity prompt = launch(home, "FDI-EXT");

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertTrue(prompt.isFinishing());
    }
}
