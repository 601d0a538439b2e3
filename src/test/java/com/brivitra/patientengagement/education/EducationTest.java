package com.brivitra.patientengagement.education;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;
import epic.mychart.android.library.components.ComponentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * A book assigned to the patient, opened from the home page's feed item (the education link
 * with the book's titleId, which the book's own screen answers): the book opens to its page, the
 * portal's page of its education point. The books of a hospital stay, from the Education feature
 * of the MyChartNow hub that opens for the patient in the stay (lee, signed in through
 * MyChartLogin): a book opens to its pages and the responses the pages give are saved on the portal
 * when the book is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = PortalWebEngine.class)
public class EducationTest {

    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        AppUser.signOut();
    }

    /** The web engine of the book's page on screen. */
    private static PortalWebEngine page(Activity book) {
        return Shadow.extract(((MyChartWebViewFragment) ((ComponentActivity) book).getSupportFragmentManager()
                .getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment)).getWebView());
    }

    /** lee signs in; the hub of lee's stay opens and its Education feature is tapped: the stay's books. */
    private static Activity staysBooks() {
        return tap(AppUser.next(AppUser.signInToHome("lee", "Quiet-River-7")), "Education", "Education");
    }

    /** Once the screen shows the text, taps what shows the other: the screen that opens. */
    private static Activity tap(Activity screen, String shown, String tapped) {
        ComposeScreen texts = new ComposeScreen(screen);
        awaitOnMain(() -> texts.texts().contains(shown));
        texts.click(tapped);
        return AppUser.next(screen);
    }

    /** The book the tap opens, once it is at its first page of the given count. */
    private static Activity book(Activity screen, String shown, String tapped, int pages) {
        Activity book = tap(screen, shown, tapped);
        TextView pageIndex = book.findViewById(R.id.wp_education_book_pageindex);
        awaitOnMain(() -> ("1 of " + pages).equals(pageIndex.getText().toString()));
        return book;
    }

    private static boolean received(Predicate<PortalRequest> match) {
        return PortalServer.shared().requests().stream().anyMatch(match);
    }

    @Test
    public void aBookOfTheFeedOpensToItsPage() {
        Activity book = book(PatAtHome.signIn(), "Preventing falls is ready for you to read", "Read", 1);
        assertEquals("Education", book.getTitle().toString());
        awaitOnMain(() -> String.valueOf(page(book).page()).contains("<h1>IED-504</h1>"));
    }

    @Test
    public void aBookOfTheStayOpensToItsPagesAndTheResponsesAreSaved() {
        PortalServer.shared().reset();
        Activity book = book(staysBooks(), "Going home after pneumonia", "Going home after pneumonia", 3);
        TextView pageIndex = book.findViewById(R.id.wp_education_book_pageindex);
        awaitOnMain(() -> received(r -> r.path.contains("GetMyChart") && r.body.contains("patienteducation") && r.body.contains("IED-501")));

        book.findViewById(R.id.wp_education_book_pageflipforwardbutton).performClick();
        assertEquals("2 of 3", pageIndex.getText().toString());
        PortalWebEngine page = page(book);
        awaitOnMain(() -> String.valueOf(page.page()).contains("<h1>IED-502</h1>"));
        // An answer for a page not on screen is dropped; the one this page's Done button gives is kept.
        page.tapLink("epichttp://educationpoint?iedID=IED-501&PointStatus=4");
        Matcher done = Pattern.compile("href=\"([^\"]*)\">Done<").matcher(page.page());
        assertTrue(page.page(), done.find());
        page.tapLink(done.group(1));

        // The patient leaves the book.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(book);
        awaitOnMain(() -> received(r -> r.path.endsWith("/Education/UpdateStatuses")));
        PortalRequest saved = PortalServer.shared().requests().stream().filter(r -> r.path.endsWith("/Education/UpdateStatuses")).findFirst().get();
        assertEquals("[{\"Key\":\"K112\",\"Status\":\"2\"}]", saved.json().get("Updates").toString());
        assertTrue(saved.body, saved.body.contains("CSN-7001"));
    }

    @Test
    public void aStayWithNoBooksSaysSoAndOneTheServerDoesNotKnowShowsTheError() {
        for (boolean known : new boolean[]{true, false}) {
            PortalServer.shared().reset();
            JsonObject stays = PortalServer.shared().data().section("education").getAsJsonObject().getAsJsonObject("encounters");
            if (known) {
                stays.getAsJsonObject("CSN-7001").add("Titles", new JsonArray());
            } else {
                stays.remove("CSN-7001");
            }
            Activity titles = staysBooks();
            TextView message = titles.findViewById(R.id.wp_education_titles_message);
            awaitOnMain(() -> message.getVisibility() == View.VISIBLE);
            assertEquals(known ? "No education has been assigned to you for this visit." : titles.getString(R.string.wp_generic_servererror),
                    message.getText().toString());
            AppUser.signOut();
            // What this hub started (its welcome) is not what the next sign-in opens.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
    }
}
