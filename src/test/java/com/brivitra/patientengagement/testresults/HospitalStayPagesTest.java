package com.brivitra.patientengagement.testresults;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IChecklistComponentAPI;
import com.brivitra.patientengagement.core.component.IComponentAPI;
import com.brivitra.patientengagement.core.component.IContinuingCareComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.WebSessionManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.infectioncontrol.CovidPatient;
import com.brivitra.patientengagement.workflowstep.R;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest.HostActivity;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import portalserver.PortalRequest;
import portalserver.PortalServer;

/**
 * B17, B18, B19, B21, B22: the portal pages of a hospital stay that the registered components hand
 * to MyChartNow (and the workflow step widget), shown in the web session of the signed-in patient
 * for the encounter, with the tutorials of their first visit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalWebEngine.class)
public class HospitalStayPagesTest {
    private SignedInPortal portal;
    private EncounterContext encounter;
    private SignedInApp app;

    @Before
    public void signIn() throws Exception {
        PortalServer.shared().reset();
        // The organization as the app holds it, with its theme, which the workflow step draws with.
        IPEOrganization organization = new CovidPatient("pat", EnumSet.noneOf(SupportedFeature.class), Set.of()).patientContext.getOrganization();
        portal = new SignedInPortal("1001", "pat");
        app = new SignedInApp();
        WebSessionManager.resetState();
        List<Boolean> ready = new ArrayList<>();
        WebSessionManager.onLoginComplete(RuntimeEnvironment.getApplication(), portal.userContext, portal.patientContext);
        WebSessionManager.addWebSessionQueueCompleteListener(true, ready::add);
        awaitOnMain(() -> !ready.isEmpty());
        IPEEncounter stay = (IPEEncounter) Proxy.newProxyInstance(IPEEncounter.class.getClassLoader(), new Class<?>[]{IPEEncounter.class},
                (self, method, args) -> method.getName().equals("getIdentifier") || method.getName().equals("getUniversalIdentifier") ? "CSN-7001" : null);
        encounter = new EncounterContext(organization, portal.user, null, portal.patient, stay);
    }

    @After
    public void signOut() throws Exception {
        WebSessionManager.resetState();
        CookieManager.getInstance().removeAllCookies(null);
        app.close();
    }

    private static <T extends IComponentAPI> T api(ComponentAPIKey key, Class<T> type) {
        return ComponentAPIProvider.getComponentAPIProvider().get(key, type);
    }

    /** Shows the page in a host screen; returns the address asked of the portal for it. */
    private String show(HostActivity host, Fragment fragment, String page) {
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        WebView webView = ((MyChartWebViewFragment) fragment).getWebView();
        awaitOnMain(() -> String.valueOf(webView.getUrl()).endsWith("/web/" + page));
        PortalRequest asked = null;
        for (PortalRequest request : portal.server.requests()) {
            if (request.path.contains("GetMyChart") && request.body != null && request.body.contains(page)) {
                asked = request;
            }
        }
        assertNotNull(page, asked);
        assertTrue(asked.body, asked.body.contains("CSN-7001"));
        return asked.body;
    }

    /** The title of the tutorial showing over the page; null when none shows. */
    private static String tutorialTitle() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : firstText(dialog.getWindow().getDecorView());
    }

    private static String firstText(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void theTestResultsWidgetOfTheWorkflowStepOpensTheStaysResultsWithTheirTutorial() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                api(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class).getWorkflowStepWidgetteFragment(encounter)).commitNow();
        awaitOnMain(() -> host.findViewById(R.id.widget_title) != null);
        View widget = host.findViewById(R.id.widget_title);
        while (!widget.hasOnClickListeners()) {
            widget = (View) widget.getParent();
        }
        widget.performClick();
        show(host, host.launched.get(0), "testresults");
        assertEquals("Your test results", tutorialTitle());
    }

    @Test
    public void theChecklistTutorialShowsOnceFinished() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        IChecklistComponentAPI checklist = api(ComponentAPIKey.Checklist, IChecklistComponentAPI.class);
        show(host, checklist.getChecklistFragment(encounter, "Checklist", MyChartWebViewFragment.ButtonStyle.CLOSE), "checklist");
        assertEquals("Your checklist", tutorialTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Check them off", tutorialTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(tutorialTitle());

        show(host, checklist.getChecklistFragment(encounter, "Checklist", MyChartWebViewFragment.ButtonStyle.CLOSE), "checklist");
        assertNull(tutorialTitle());
    }

    @Test
    public void continuingCareMessagesAndTheAfterVisitSummaryOpenTheStaysPages() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        show(host, api(ComponentAPIKey.ContinuingCare, IContinuingCareComponentAPI.class).getContinuingCareFragment(encounter, host, "Continuing care"), "continuingcare");
        assertEquals("Continuing care", tutorialTitle());
        show(host, api(ComponentAPIKey.Messages, IMessagingComponentAPI.class).getInpatientMessageListFragment(encounter, host, "Messages"), "commcenter");
        show(host, api(ComponentAPIKey.Visits, IVisitsComponentAPI.class).getBedsideAfterVisitSummaryFragment(encounter, false, "Visit summary"), "bedsideavs");
    }
}
