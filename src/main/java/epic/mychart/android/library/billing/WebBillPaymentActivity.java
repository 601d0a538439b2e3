/*
 * Builds, through a static factory that has no instances, an intent that opens the portal's
 * CopayPayment page in a web-view fragment inside a component activity. The visit's csn is the
 * page's one parameter, and the signed-in user and current patient come from the session.
 */
package epic.mychart.android.library.billing;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;

/**
 * The portal's copay payment page for a visit (by its csn), for the current patient.
 */
public final class WebBillPaymentActivity {
    private WebBillPaymentActivity() {
    }

    /**
     * Null when no one is signed in.
     */
    public static Intent createIntent(Context context, String csn) {
        UserContext userContext = MyChartSession.getUserContext();
        if (userContext == null) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("csn", csn));
        // Unlike the questionnaires intent, these args take no organization.
        MyChartWebArgs args = new MyChartWebArgs(userContext, MyChartSession.getCurrentPatientContext(), "CopayPayment", parameters);
        // The fragment is titled with the copay string and shows a close button.
        return ComponentActivity.makeIntent(context, MyChartWebViewFragment.newInstance(args, null,
                context.getString(R.string.wp_future_appointment_copay_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true));
    }
}
