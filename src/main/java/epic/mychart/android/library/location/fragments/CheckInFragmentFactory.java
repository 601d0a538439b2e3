/*
 * Builds the check-in screen as a MyChart web view that runs the "selfarrival" workflow for one
 * visit, with the visit's csn as its only parameter. An ArrivalCheckInManager built from the same
 * CheckInData goes with the fragment, and the screen gets a close button.
 */
package epic.mychart.android.library.location.fragments;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.location.ArrivalCheckInManager;
import epic.mychart.android.library.location.models.CheckInData;

import java.util.ArrayList;
import java.util.List;

/**
 * The check-in screen for an arrival: the portal's self-arrival web workflow for the visit, run by
 * the {@link ArrivalCheckInManager}.
 */
public class CheckInFragmentFactory {

    private CheckInFragmentFactory() {
    }

    public static Fragment createFragment(PatientContext patientContext, CheckInData checkInData) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("csn", checkInData.getCsn()));
        // The same patient context fills both context arguments of the web args.
        MyChartWebArgs args = new MyChartWebArgs(patientContext, patientContext, "selfarrival", params);
        return MyChartWebViewFragment.newInstance(args, new ArrivalCheckInManager(checkInData), null,
                MyChartWebViewFragment.ButtonStyle.CLOSE);
    }
}
