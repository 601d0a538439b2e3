package com.brivitra.patientengagement.core.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import edu.ucsd.myucsdhealth.AppUser;
import epic.mychart.android.library.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A record's document opened by its link (run by the app's router, signed in through
 * MyChartLogin) shows in the PDF viewer screen's PdfFragment, which hands the document's file to
 * the page viewer (Robolectric has no PDF renderer to draw the pages).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfFragmentTest {
    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void anAttachmentShowsInThePdfFragment() {
        FragmentActivity viewer = (FragmentActivity) AppUser.next(
                AppUser.openLink(AppUser.signInToHome("pat", "Sunny-Day-42"), "epichttp://attachment?dcsId=DCS1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Visit summary", viewer.getTitle().toString());
        Fragment shown = viewer.getSupportFragmentManager().findFragmentById(R.id.wp_frame);
        assertTrue(String.valueOf(shown), shown instanceof PdfFragment && shown.isResumed());
        Fragment pages = shown.getChildFragmentManager().findFragmentById(R.id.wp_pdf_viewer);
        assertTrue(String.valueOf(pages), pages instanceof PdfViewerFragment && pages.getView() != null);
    }
}
