/*
 * Turns a tap on a health summary row into an in-app web page, addressed by the type fixed at
 * construction and by the row's id.
 */
package epic.mychart.android.library.healthsummary;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.NavigationType;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Collections;

/**
 * Opens a tapped health summary entry: its page on the portal (web mode "healthsummarydetails"
 * with the entry's id), drilled into from the hosting screen.
 */
public class HealthSummaryItemClickHandler {
    private final String type;

    HealthSummaryItemClickHandler(String type) {
        this.type = type;
    }

    public void handleItemClick(String id, PatientContext patientContext, IComponentHost host, FragmentActivity activity) {
        // Without a patient or an id there is no page to address, so the tap does nothing.
        if (patientContext == null || id == null) {
            return;
        }
        // The same patient context fills both patient arguments. The parameters go in the order
        // type, then id: for example, type "healthissue" and the issue's id.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "healthsummarydetails",
                java.util.Arrays.asList(new Parameter("type", type), new Parameter("id", id)));
        host.launchComponentFragment(MyChartWebViewFragment.newInstance(args), NavigationType.DRILLDOWN);
    }
}
