package com.brivitra.patientengagement.todo;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.brivitra.patientengagement.onboarding.ComposeScreen;

import edu.ucsd.myucsdhealth.AppUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import portalserver.PortalServer;

/**
 * B29: the to-do of an organization without the web to-do, opened from the home page's menu (the
 * todo link, which the to-do component's screen answers): today's tasks from the portal, and a task
 * checked off saved there; the to-do's other links open its other views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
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
        awaitOnMain(() -> PortalServer.shared().requests().stream().filter(r -> r.path.endsWith("/ToDo/GetToDoItems")).count() == 2);
        awaitOnMain(() -> screen.texts().contains("Walk for 20 minutes"));
        done = row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done);
        assertTrue(done.isChecked());
        assertFalse(done.isEnabled());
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
