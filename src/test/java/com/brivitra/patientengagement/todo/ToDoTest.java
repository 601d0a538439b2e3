package com.brivitra.patientengagement.todo;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CompoundButton;

import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.CovidPatient;
import com.brivitra.patientengagement.onboarding.ComposeScreen;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import portalserver.PortalServer;

/**
 * B29: the to-do of an organization without the web to-do, as the to-do component registered at
 * start-up hands it out: today's tasks from the portal, and a task checked off saved there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ToDoTest {

    @Test
    public void todaysTasksShowAndATaskCheckedOffIsSaved() throws Exception {
        PortalServer.shared().reset();
        CovidPatient patient = new CovidPatient("pat", EnumSet.noneOf(com.brivitra.patientengagement.core.session.SupportedFeature.class), Set.of("TODO"));
        try (SignedInApp app = new SignedInApp(Map.of("getAppContext", RuntimeEnvironment.getApplication()))) {
            checkOff(patient);
        }
    }

    private void checkOff(CovidPatient patient) {
        WorkflowStepTest.HostActivity activity = Robolectric.buildActivity(WorkflowStepTest.HostActivity.class).setup().get();
        IToDoComponentAPI toDo = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, toDo.getToDoFragment(patient.patientContext, activity,
                "", null, false, false, IToDoComponentAPI.ToDoSourceActivity.OTHER)).commitNow();

        ComposeScreen screen = new ComposeScreen(activity);
        awaitOnMain(() -> screen.texts().contains("Walk for 20 minutes"));
        CompoundButton done = row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done);
        assertFalse(done.isChecked());
        done.performClick();

        // Once the server has it, the list loads again and shows the task done.
        awaitOnMain(() -> patient.server.requests().stream().filter(r -> r.path.endsWith("/ToDo/GetToDoItems")).count() == 2);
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
