package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInPortal;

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
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * E31: signing up for paperless billing is what the portal then has, so the screen next offers
 * the cancellation; a text sign-up with a phone number the portal refuses keeps the form open.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperlessBillingTest {

    @After
    public void signOut() {
        MyChartSession.end();
        PortalServer.shared().reset();
    }

    private static Activity open() {
        Intent intent = DeepLinkManager.makeIntent("epichttp://paperless", RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(PaperlessSignupActivity.class, intent).setup().get();
        SignedInPortal.awaitOnMain(() -> activity.findViewById(R.id.PaperlessSignup_SignupButton).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aSignUpIsWhatThePortalThenHas() {
        SignedInLibrary.signIn("1001", "pat");
        Activity form = open();
        assertEquals("pat@example.org", ((EditText) form.findViewById(R.id.PaperlessSignup_Email)).getText().toString());
        ((CheckBox) form.findViewById(R.id.PaperlessSignup_EmailNotify)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).setChecked(true);
        form.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        SignedInPortal.awaitOnMain(form::isFinishing);
        assertEquals(100, shadowOf(form).getResultCode());
        assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("PaperlessStatus"));

        Activity next = open();
        assertEquals("Cancel paperless billing", ((TextView) next.findViewById(R.id.PaperlessSignup_SignupButton)).getText().toString());
        next.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        SignedInPortal.awaitOnMain(next::isFinishing);
        assertEquals("2", shadowOf(next).getResultIntent().getStringExtra("PaperlessStatus"));
    }

    @Test
    public void aPhoneNumberThePortalRefusesKeepsTheFormOpen() {
        SignedInLibrary.signIn("1001", "pat");
        Activity form = open();
        ((EditText) form.findViewById(R.id.PaperlessSignup_PhoneNumber)).setText("555 01");
        ((CheckBox) form.findViewById(R.id.PaperlessSignup_TextNotify)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).setChecked(true);
        form.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        SignedInPortal.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The phone number is not valid.", message.getText().toString());
        assertFalse(form.isFinishing());
        assertTrue(((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).isChecked());
    }
}
