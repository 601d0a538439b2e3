package epic.mychart.android.library.attachments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;


import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.customviews.PdfViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * A document of the record (its link run from the home page) opens in the PDF viewer (its
 * content fetched by blob ticket), a TIFF is saved to the file the user chooses, and a document the
 * portal doesn't have ends in the load error.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    /**
     * Each test has its own app data folder, but FileProvider keeps the roots it read first for the
     * whole test run: it forgets them here.
     */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void signOut() {
        AppUser.signOut();
    }

    /** Signs pat in and runs the link from the home page; the screen it opens, of the class. */
    static Activity open(Class<? extends Activity> screen, String link) {
        Activity opened = AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), link);
        assertEquals(screen, opened.getClass());
        return opened;
    }

    /** The PDF viewer the screen started: its title and the bytes it shows. */
    public static byte[] startedPdf(Activity activity, String title) throws Exception {
        AppUser.awaitOnMain(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(title, viewer.getStringExtra("pdfNameExtra"));
        Uri shared = viewer.getParcelableExtra("pdfURIExtra");
        return Files.readAllBytes(new File(new File(activity.getCacheDir(), "shared"), shared.getLastPathSegment()).toPath());
    }

    /** Taps the button of the dialog on top (its listener runs from the main looper). */
    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anAttachmentOpensInThePdfViewer() throws Exception {
        Activity activity = open(DocumentLauncherActivity.class, "epichttp://attachment?dcsId=DCS1");
        assertTrue(new String(startedPdf(activity, "Visit summary")).startsWith("%PDF"));
    }

    @Test
    public void aTiffIsSavedToTheChosenFile() throws Exception {
        Activity activity = open(TiffLauncherActivity.class, "epichttp://previewtiff?dcsId=DCS2");
        click(DialogInterface.BUTTON_POSITIVE);
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Yes"));
        click(DialogInterface.BUTTON_POSITIVE);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        assertEquals("Referral scan.tif", picker.getStringExtra(Intent.EXTRA_TITLE));

        File chosen = File.createTempFile("chosen", ".tif");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        byte[] saved = Files.readAllBytes(chosen.toPath());
        assertArrayEquals(new byte[]{'I', 'I', 42, 0}, java.util.Arrays.copyOf(saved, 4));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDocumentThePortalDoesNotHaveEndsInTheLoadError() {
        Activity activity = open(DocumentLauncherActivity.class, "epichttp://attachment?dcsId=NOPE");
        // Waits for the load error itself: on a slow machine a dialog without a message can show first.
        AppUser.awaitOnMain(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.valueOf(((android.widget.TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()).startsWith("The document could not be loaded."));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
