package com.brivitra.patientengagement.core.pdfviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.pdfviewer.PdfViewerFragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.SignedInLibrary;
import epic.mychart.android.library.attachments.DocumentLauncherActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.general.MyChartSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * B30: a record's document opened by its link shows in the PDF viewer screen's PdfFragment, which
 * hands the document's file to the page viewer (Robolectric has no PDF renderer to draw the pages).
 */
@RunWith(RobolectricTestRunner.class)
public class PdfFragmentTest {
    @After
    public void signOut() {
        MyChartSession.end();
    }

    @Test
    public void anAttachmentShowsInThePdfFragment() {
        SignedInLibrary.signIn("1001", "pat");
        Intent link = DeepLinkManager.makeIntent("epichttp://attachment?dcsId=DCS1", RuntimeEnvironment.getApplication());
        Activity launcher = Robolectric.buildActivity(DocumentLauncherActivity.class, link).setup().get();
        SignedInPortal.awaitOnMain(() -> shadowOf(launcher).peekNextStartedActivity() != null);

        FragmentActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Visit summary", viewer.getTitle().toString());
        Fragment shown = viewer.getSupportFragmentManager().findFragmentById(R.id.wp_frame);
        assertTrue(String.valueOf(shown), shown instanceof PdfFragment && shown.isResumed());
        Fragment pages = shown.getChildFragmentManager().findFragmentById(R.id.wp_pdf_viewer);
        assertTrue(String.valueOf(pages), pages instanceof PdfViewerFragment && pages.getView() != null);
    }
}
