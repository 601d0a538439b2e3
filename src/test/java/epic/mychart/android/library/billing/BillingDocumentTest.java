package epic.mychart.android.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInPortal;

import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.attachments.DocumentsTest;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * E32: a billing statement (fetched from the blob service by its file key) and a receipt (inline,
 * titled with its document ID) open in the PDF viewer; a document of another account ends in the
 * load error.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingDocumentTest {

    @Before
    public void forgetFileProviderRoots() throws Exception {
        new DocumentsTest().forgetFileProviderRoots();
    }

    @After
    public void signOut() {
        MyChartSession.end();
    }

    private static Activity open(String id, String type) {
        Intent intent = DeepLinkManager.makeIntent("epichttp://billingdocument?id=" + id + "&fileKey=K&type=" + type
                + "&billSys=HB&earId=EAR1", RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(BillingDocumentLauncherActivity.class, intent).setup().get();
    }

    @Test
    public void aStatementAndAReceiptOpenInThePdfViewer() throws Exception {
        SignedInLibrary.signIn("1001", "pat");
        assertTrue(new String(DocumentsTest.startedPdf(open("ST1", "1"), "Statement")).contains("March statement"));
        assertTrue(new String(DocumentsTest.startedPdf(open("RC1", "3"), "Receipt R-77")).contains("Payment receipt"));
    }

    @Test
    public void aDocumentOfAnotherAccountEndsInTheLoadError() {
        SignedInLibrary.signIn("1001", "pat");
        Activity activity = open("XX9", "1");
        SignedInPortal.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("The document could not be loaded."));
        DocumentsTest.click(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
