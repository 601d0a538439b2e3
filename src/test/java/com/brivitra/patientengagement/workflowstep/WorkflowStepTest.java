package com.brivitra.patientengagement.workflowstep;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IWorkflowStepComponentAPI;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.infectioncontrol.CovidPatient;
import com.brivitra.patientengagement.workflowstep.fragments.WaitTimeUpdateComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import portalserver.WorkflowStepEndpoints;

/**
 * B27: the workflow step widget of a visit in progress, as the workflow step component registered
 * at start-up hands it to MyChartNow, over the portal stand-in's encounter.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowStepTest {
    /** A screen that hosts component fragments, as MyChartNow's host does. */
    public static class HostActivity extends AppCompatActivity implements IComponentHost {
        public final List<Fragment> launched = new ArrayList<>();

        @Override
        public void launchComponentFragment(Fragment fragment, NavigationType navigationType) {
            launched.add(fragment);
        }

        @Override
        public boolean handleWebServiceTaskFailed(WebServiceFailedException exception) {
            return false;
        }

        @Override
        public boolean handleWebServiceTaskFailedAndClose(WebServiceFailedException exception) {
            return false;
        }
    }

    private static EncounterContext encounter(String csn) {
        PatientContext patient = new CovidPatient("pat", EnumSet.noneOf(com.brivitra.patientengagement.core.session.SupportedFeature.class), Set.of()).patientContext;
        IPEEncounter encounter = (IPEEncounter) Proxy.newProxyInstance(IPEEncounter.class.getClassLoader(), new Class<?>[]{IPEEncounter.class},
                (self, method, args) -> method.getName().equals("getIdentifier") || method.getName().equals("getUniversalIdentifier") ? csn : null);
        return new EncounterContext(patient.getOrganization(), patient.getUser(), null, patient.getPatient(), encounter);
    }

    @Test
    public void theCurrentStepItsWaitAndItsButtonsShowAndTheDelayMessageIsMarkedSeen() {
        IWorkflowStepComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
        assertNotNull("registered at start-up", api);
        EncounterContext context = encounter("CSN-7001");
        assertEquals(ComponentAccessResult.ACCESS_ALLOWED, api.hasAccessForWorkflowStep(context));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, api.getWorkflowStepWidgetteFragment(context)).commitNow();
        TextView title = activity.findViewById(R.id.current_step_title_text);
        awaitOnMain(() -> "Waiting for a provider".equals(title.getText().toString()) && activity.findViewById(R.id.wait_times_range_text) != null
                && activity.findViewById(R.id.widget_title) != null);
        assertEquals("A provider will see you soon.", ((TextView) activity.findViewById(R.id.current_step_details_text)).getText().toString());
        assertEquals("20-40 minutes", ((TextView) activity.findViewById(R.id.wait_times_range_text)).getText().toString());
        assertEquals("Test results", ((TextView) activity.findViewById(R.id.widget_title)).getText().toString());
        assertEquals("1 new result", ((TextView) activity.findViewById(R.id.widget_new_data_text)).getText().toString());

        // The unread delay message opens the wait in full and tells the server it was seen.
        TextView update = activity.findViewById(R.id.wait_times_update_text);
        assertEquals(View.VISIBLE, update.getVisibility());
        assertEquals("Updated 10:15 AM", update.getText().toString());
        update.performClick();
        assertTrue(activity.launched.get(0) instanceof WaitTimeUpdateComponent);
        awaitOnMain(() -> WorkflowStepEndpoints.current().delayMessageSeen("CSN-7001"));
    }

    @Test
    public void anEncounterTheServerDoesNotKnowShowsTheServerError() {
        EncounterContext context = encounter("CSN-0000");
        IWorkflowStepComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.WorkflowStep, IWorkflowStepComponentAPI.class);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, api.getWorkflowStepWidgetteFragment(context)).commitNow();
        View error = activity.findViewById(R.id.error_view);
        awaitOnMain(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.current_step_group).getVisibility());
    }
}
