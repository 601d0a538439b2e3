package com.brivitra.patientengagement.todo;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInApp;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.infectioncontrol.CovidPatient;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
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

        View screen = activity.getWindow().getDecorView();
        awaitOnMain(() -> texts(screen).contains("Walk for 20 minutes"));
        CompoundButton done = row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done);
        assertFalse(done.isChecked());
        done.performClick();

        // Once the server has it, the list loads again and shows the task done.
        awaitOnMain(() -> patient.server.requests().stream().filter(r -> r.path.endsWith("/ToDo/GetToDoItems")).count() == 2);
        awaitOnMain(() -> texts(screen).contains("Walk for 20 minutes"));
        done = row(screen, "Walk for 20 minutes").findViewById(R.id.wp_todo_task_done);
        assertTrue(done.isChecked());
        assertFalse(done.isEnabled());
    }

    private static View row(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (texts(child).contains(text) && child.findViewById(R.id.wp_todo_task_done) != null) {
                    View inner = row(child, text);
                    return inner != null ? inner : child;
                }
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
