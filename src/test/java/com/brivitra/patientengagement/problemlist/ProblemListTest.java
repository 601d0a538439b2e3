package com.brivitra.patientengagement.problemlist;

import static com.brivitra.patientengagement.core.SignedInPortal.awaitOnMain;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivitra.patientengagement.core.SignedInPortal;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.mychartnow.MyChartNowComponentAPI;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.workflowstep.WorkflowStepTest.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import portalserver.PortalServer;

/**
 * B28: the problems of a hospital stay, as MyChartNow loads the stay from the portal stand-in and
 * the problem list component registered at start-up shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemListTest {
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theStaysProblemsShow() {
        PortalServer.shared().reset();
        SignedInPortal portal = new SignedInPortal("1001", "lee");
        MyChartNowComponentAPI now = (MyChartNowComponentAPI) ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        List<NowInfo> stay = new ArrayList<>();
        now.getNowInfo(portal.patientContext, stay::add, error -> fail(String.valueOf(error)));
        awaitOnMain(() -> !stay.isEmpty());

        EncounterContext encounter = new EncounterContext(portal.organization, portal.user, null, portal.patient, stay.get(0).getEncounter());
        IProblemListComponentAPI problems = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, problems.getEDProblemListFragment(encounter, "Problems")).commitNow();
        View screen = host.getWindow().getDecorView();
        awaitOnMain(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return shows(screen, "Pneumonia");
        });
    }
}
