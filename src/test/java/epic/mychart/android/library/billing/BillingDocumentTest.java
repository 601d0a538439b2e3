package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;


import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.attachments.DocumentsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A billing statement (fetched from the blob service by its file key) and a receipt (inline,
 * titled with its document ID), their links run from the home page, open in the PDF viewer; a
 * document of another account ends in the load error.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingDocumentTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        new DocumentsTest().forgetFileProviderRoots();
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Runs the billing document's link from the home page; the screen it opens. */
    private static Activity open(Activity home, String id, String type) {
        return AppUser.openLink(home, "epichttp://billingdocument?id=" + id + "&fileKey=K&type=" + type + "&billSys=HB&earId=EAR1");
    }

    @Test
    public void aStatementAndAReceiptOpenInThePdfViewer() throws Exception {
        Activity home = AppUser.signInToHome("pat", "Sunny-Day-42");
        assertTrue(new String(DocumentsTest.startedPdf(open(home, "ST1", "1"), "Statement")).contains("March statement"));
        assertTrue(new String(DocumentsTest.startedPdf(open(home, "RC1", "3"), "Receipt R-77")).contains("Payment receipt"));
    }

    @Test
    public void aDocumentOfAnotherAccountEndsInTheLoadError() {
        Activity activity = open(AppUser.signInToHome("pat", "Sunny-Day-42"), "XX9", "1");
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("The document could not be loaded."));
        DocumentsTest.click(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
