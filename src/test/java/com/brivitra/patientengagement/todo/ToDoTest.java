package com.brivitra.patientengagement.todo;

import static edu.ucsd.myucsdhealth.AppUser.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;

import com.brivitra.patientengagement.core.PortalWebEngine;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;
import edu.ucsd.myucsdhealth.PatAtHome;
import epic.mychart.android.library.api.enums.WPAPIDeepLinkExecuteResult;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.DeepLinkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

/**
 * The to-do of an organization without the web to-do, opened from the home page's menu (the
 * todo link, which the to-do component's screen answers): today's tasks from the portal, and a task
 * checked off saved there; the to-do's other links open its other views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp", shadows = PortalWebEngine.class)
public class ToDoTest {

    @After
    public void signOut() {
        AppUser.signOut();
    }

    @Test
    public void todaysTasksShowAndATaskCheckedOffIsSaved() {
        PortalServer.shared().reset();
        Activity activity = AppUser.openFromMenu(AppUser.signInToHome("pat", "Sunny-Day-42"), "To Do");

        ComposeScreen screen = new ComposeScreen(activity);
        awaitOnMain(() -> screen.texts().contains("Walk for 20 minutes"));
        CompoundButton done = row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done);
        assertFalse(done.isChecked());
        done.performClick();

        // Once the server has it, the list loads again and shows the task done.
        awaitOnMain(() -> PortalServer.shared().data().section("homeFeatures").getAsJsonObject().getAsJsonObject("todo").getAsJsonObject("A1001")
                .getAsJsonArray("Tasks").get(1).getAsJsonObject().getAsJsonArray("Occurrences").get(0).getAsJsonObject().get("Status").getAsInt() == 1
                && screen.texts().contains("Walk for 20 minutes") && !row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done).isEnabled());
        assertTrue(((CompoundButton) row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done)).isChecked());
    }

    /** Opens the link from the screen, as a feed item or notification does, and waits for the text to show. */
    private static ComposeScreen open(Activity from, String link, String text) {
        ComposeScreen screen = new ComposeScreen(AppUser.openLink(from, link));
        awaitOnMain(() -> screen.texts().contains(text));
        return screen;
    }

    @Test
    public void theToDosOtherLinksOpenItsOtherViews() {
        Activity home = PatAtHome.signIn();
        assertFalse(open(home, "epichttp://todo?overdue=true", "Check your blood pressure").texts().contains("Walk for 20 minutes"));
        open(home, "epichttp://todo/progress", "Today's progress");
        open(home, "epichttp://todo/managereminders", "Medication reminders");
        open(home, "epichttp://todo/changes", "Your care team added a task: Walk for 20 minutes");

        // A change's details are the portal's page of the change.
        ComponentActivity details = (ComponentActivity) AppUser.openLink(home, "epichttp://app/todo/change?changeId=CH1&changeDAT=64000");
        WebView page = ((MyChartWebViewFragment) details.getSupportFragmentManager().getFragments().get(0)).getWebView();
        awaitOnMain(() -> String.valueOf(page.getUrl()).endsWith("/web/todochangedetails"));
        // A linked task is a page of the web to-do, which this organization does not offer: the component refuses it.
        assertEquals(WPAPIDeepLinkExecuteResult.ExecuteFailedUnableToExecute, DeepLinkManager.executeDeepLink(home, "epichttp://linktask?ltkID=L1&ltkInstant=1"));
    }

    /** The task row that shows the text: the nearest parent of the text that holds a done box. */
    private static View row(ComposeScreen screen, String text) {
        View view = screen.view(text);
        while (view.findViewById(R.id.wp_todo_task_done) == null) {
            view = (View) view.getParent();
        }
        return view;
    }
}
