package com.brivitra.patientengagement.education;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest.HostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * B25: the books of a hospital stay, as the education component registered at start-up hands them
 * to MyChartNow; a book opens to its pages (each the portal's page of its education point), and the
 * responses the pages give are saved on the portal when the book is left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class EducationTest {
    private final List<AutoCloseable> open = new ArrayList<>();

    @After
    public void signOut() throws Exception {
        WebSessionManager.resetState();
        // Last opened first, so each puts back what was there before it.
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).close();
        }
    }

    private EncounterContext signedInStay(String csn) throws Exception {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "pat");
        open.add(new SignedInApp());
        WebSessionManager.resetState();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(RuntimeEnvironment.getApplication(), portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        IPEEncounter stay = (IPEEncounter) Proxy.newProxyInstance(IPEEncounter.class.getClassLoader(), new Class<?>[]{IPEEncounter.class},
                (self, method, args) -> method.getName().equals("getIdentifier") || method.getName().equals("getUniversalIdentifier") ? csn : null);
        return new EncounterContext(portal.organization, portal.user, null, portal.patient, stay);
    }

    private static boolean received(Predicate<PortalRequest> match) {
        return PortalServer.shared().requests().stream().anyMatch(match);
    }

    /** The page's answer, as the web view hands its epichttp link to the page's manager. */
    private static void pageAnswers(Fragment book, String link) {
        MyChartWebViewFragment page = (MyChartWebViewFragment) book.getChildFragmentManager().findFragmentById(R.id.wp_education_book_webviewfragment);
        IDeepLink deepLink = (IDeepLink) Proxy.newProxyInstance(IDeepLink.class.getClassLoader(), new Class<?>[]{IDeepLink.class},
                (self, method, args) -> method.getName().equals("getUrl") ? link : null);
        page.getManager().onEpicHttpRequest(page, deepLink, null);
    }

    @Test
    public void aBookOfTheStayOpensToItsPagesAndTheResponsesAreSaved() throws Exception {
        EncounterContext stay = signedInStay("CSN-7001");
        IEducationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.hasAccessForInpatientEducation(stay));
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, api.getInpatientEducationTitlesFragment(stay, "Education", true)).commitNow();
        ViewGroup titles = host.findViewById(R.id.wp_education_titles_list);
        awaitOnMain(() -> titles.getChildCount() == 2);
        assertEquals("Going home after pneumonia", ((TextView) titles.getChildAt(0)).getText().toString());

        titles.getChildAt(0).performClick();
        Fragment book = host.launched.get(0);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, book).commitNow();
        TextView pageIndex = host.findViewById(R.id.wp_education_book_pageindex);
        awaitOnMain(() -> "1 of 3".equals(pageIndex.getText().toString()));
        awaitOnMain(() -> received(r -> r.path.contains("GetMyChart") && r.body.contains("patienteducation") && r.body.contains("IED-501")));

        host.findViewById(R.id.wp_education_book_pageflipforwardbutton).performClick();
        assertEquals("2 of 3", pageIndex.getText().toString());
        awaitOnMain(() -> received(r -> r.path.contains("GetMyChart") && r.body.contains("IED-502") && r.body.contains("K112")));
        // An answer for a page not on screen is dropped; the one this page's Done button gives is kept.
        pageAnswers(book, "epichttp://educationpoint?iedID=IED-501&PointStatus=4");
        PortalWebEngine page = Shadow.extract(((MyChartWebViewFragment) book.getChildFragmentManager()
                .findFragmentById(R.id.wp_education_book_webviewfragment)).getWebView());
        awaitOnMain(() -> String.valueOf(page.page()).contains("<h1>IED-502</h1>"));
        Matcher done = Pattern.compile("href=\"([^\"]*)\">Done<").matcher(page.page());
        assertTrue(page.page(), done.find());
        page.tapLink(done.group(1));

        host.getSupportFragmentManager().beginTransaction().remove(book).commitNow();
        awaitOnMain(() -> received(r -> r.path.endsWith("/Education/UpdateStatuses")));
        PortalRequest saved = PortalServer.shared().requests().stream().filter(r -> r.path.endsWith("/Education/UpdateStatuses")).findFirst().get();
        assertEquals("[{\"Key\":\"K112\",\"Status\":\"2\"}]", saved.json().get("Updates").toString());
        assertTrue(saved.body, saved.body.contains("CSN-7001"));
    }

    @Test
    public void aStayWithNoBooksSaysSoAndOneTheServerDoesNotKnowShowsTheError() throws Exception {
        for (String csn : new String[]{"CSN-7002", "CSN-0000"}) {
            EncounterContext stay = signedInStay(csn);
            HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Education, IEducationComponentAPI.class).getInpatientEducationTitlesFragment(stay, "Education", false)).commitNow();
            TextView message = host.findViewById(R.id.wp_education_titles_message);
            awaitOnMain(() -> message.getVisibility() == android.view.View.VISIBLE);
            assertEquals(csn.equals("CSN-7002") ? "No education has been assigned to you for this visit."
                    : host.getString(R.string.wp_generic_servererror), message.getText().toString());
        }
    }
}
