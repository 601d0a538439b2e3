package com.brivitra.patientengagement.education;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;


/**
 * B25: a book assigned to the patient, opened from the home page's feed item (the education link
 * with the book's titleId, which the book's own screen answers): the book opens to its page, the
 * portal's page of its education point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = PortalWebEngine.class)
public class EducationTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    @Test
    public void aBookOfTheFeedOpensToItsPage() {
        ComponentActivity home = PatAtHome.signIn();
        ComposeScreen feed = new ComposeScreen(home);
        awaitOnMain(() -> feed.texts().contains("Preventing falls is ready for you to read"));
        feed.click("Read");

        Activity book = AppUser.next(home);
        TextView pageIndex = book.findViewById(R.id.wp_education_book_pageindex);
        awaitOnMain(() -> "1 of 1".equals(pageIndex.getText().toString()));
        assertEquals("Education", book.getTitle().toString());
        PortalWebEngine page = Shadow.extract(((MyChartWebViewFragment) ((ComponentActivity) book).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment)).getWebView());
        awaitOnMain(() -> String.valueOf(page.page()).contains("<h1>IED-504</h1>"));
    }
}
