/*
 * Drives the paperless billing form through the running app as a signed-in patient and checks what
 * the portal then reports. Each test signs in, opens the form by its link and waits for the form's
 * main button before touching any field. The first test signs up by email, then reopens the form
 * from the same home screen to cancel. The second test submits a phone number the portal refuses.
 * Every test ends by signing out and resetting the shared portal server.
 */
package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;


import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portalserver.PortalServer;

/**
 * Signing up for paperless billing (its link run from the home page) is what the portal then
 * has, so the screen next offers the cancellation; a text sign-up with a phone number the portal
 * refuses keeps the form open.
 */
@RunWith(RobolectricTestRunner.class)
public class PaperlessBillingTest {

    /**
     * The reset matters because a sign-up changes what the portal holds, so a later test would
     * open on the cancellation instead of the sign-up.
     */
    @After
    public void signOut() {
        AppUser.signOut();
        PortalServer.shared().reset();
    }

    /** The paperless billing form, opened by its link from the home page. */
    private static Activity open(Activity home) {
        Activity activity = AppUser.openLink(home, "epichttp://paperless");
        // Waits for the button to be visible so callers act on a form that has finished loading;
        // the same button reads as the cancellation once the patient is signed up.
        AppUser.awaitOnMain(() -> activity.findViewById(R.id.PaperlessSignup_SignupButton).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aSignUpIsWhatThePortalThenHas() {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        Activity form = open(home);
        // The email field starts out filled with the account's own address, so the sign-up needs
        // only the notify and terms boxes.
        assertEquals("pat@example.org", ((EditText) form.findViewById(R.id.PaperlessSignup_Email)).getText().toString());
        ((CheckBox) form.findViewById(R.id.PaperlessSignup_EmailNotify)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).setChecked(true);
        form.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        AppUser.awaitOnMain(form::isFinishing);
        // A sign-up finishes the form with result code 100 and PaperlessStatus "1"; the
        // cancellation below reports "2".
        assertEquals(100, shadowOf(form).getResultCode());
        assertEquals("1", shadowOf(form).getResultIntent().getStringExtra("PaperlessStatus"));

        // Reopening reads the portal's updated status, which is why the button now offers the
        // cancellation.
        Activity next = open(home);
        assertEquals("Cancel paperless billing", ((TextView) next.findViewById(R.id.PaperlessSignup_SignupButton)).getText().toString());
        next.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        AppUser.awaitOnMain(next::isFinishing);
        assertEquals("2", shadowOf(next).getResultIntent().getStringExtra("PaperlessStatus"));
    }

    @Test
    public void aPhoneNumberThePortalRefusesKeepsTheFormOpen() {
        Activity form = open(AppUser.signInToHome("pat", "Sunny-Day-42"));
        ((EditText) form.findViewById(R.id.PaperlessSignup_PhoneNumber)).setText("555 01");
        ((CheckBox) form.findViewById(R.id.PaperlessSignup_TextNotify)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).setChecked(true);
        form.findViewById(R.id.PaperlessSignup_SignupButton).performClick();
        // The last dialog is the sign-in's progress dialog until the portal's answer shows.
        TextView[] message = new TextView[1];
        // The one-element array lets the lambda keep the message view it found while the wait
        // polls, and the length check skips a dialog whose message is still empty.
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null
                && (message[0] = ShadowDialog.getLatestDialog().findViewById(android.R.id.message)) != null && message[0].length() > 0);
        assertEquals("The phone number is not valid.", message[0].getText().toString());
        // After the refusal the form stays open with its terms box still checked, so only the
        // number has to be corrected.
        assertFalse(form.isFinishing());
        assertTrue(((CheckBox) form.findViewById(R.id.PaperlessBilling_TermsAndConditions)).isChecked());
    }
}
