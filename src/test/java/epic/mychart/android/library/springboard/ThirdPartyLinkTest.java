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

import com.brivitra.patientengagement.core.SignedInPortal;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E38: an FDI link asks the portal how the organization's custom feature opens; an outside page
 * leaves the app through the launch prompt, which asks first when TalkBack is on.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLinkTest {

    @After
    public void signOut() {
        MyChartSession.end();
    }

    private static Activity launch(String featureId) {
        SignedInLibrary.signIn("1001", "pat");
        Intent intent = DeepLinkManager.makeIntent("epichttp://fdiredirect?androidid=" + featureId, RuntimeEnvironment.getApplication());
        FDILauncherActivity launcher = Robolectric.buildActivity(FDILauncherActivity.class, intent).setup().get();
        SignedInPortal.awaitOnMain(() -> shadowOf(launcher).peekNextStartedActivity() != null || launcher.isFinishing());
        if (launcher.isFinishing()) {
            return launcher;
        }
        return Robolectric.buildActivity(ExternalJumpPromptActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    @Test
    public void anOutsideFeatureOpensItsPageInTheBrowser() {
        Activity prompt = launch("FDI-EXT");

        Intent browser = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://partner.example/portal", browser.getDataString());
        assertTrue(prompt.isFinishing());
    }

    /** With TalkBack on the user is asked before leaving; declining stays in the app. */
    @Test
    public void withTalkBackTheUserMayStayInTheApp() {
        AccessibilityManager accessibility = (AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE);
        shadowOf(accessibility).setTouchExplorationEnabled(true);
        Activity prompt = launch("FDI-EXT");

        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(prompt).getNextStartedActivity());
        assertTrue(prompt.isFinishing());
    }

    /** A feature the organization doesn't have is refused. */
    @Test
    public void anUnknownFeatureIsNotSupported() {
        Activity launcher = launch("FDI-NONE");

        assertEquals(launcher.getString(R.string.wp_deeplink_notsupported), ShadowToast.getTextOfLatestToast());
        assertTrue(launcher.isFinishing());
    }
}
