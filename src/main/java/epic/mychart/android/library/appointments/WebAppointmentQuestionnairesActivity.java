/*
 * Builds, through a static factory that has no instances, an intent that opens the portal's
 * Questionnaires page in a web-view fragment hosted by a component activity. The page gets the
 * visit's ecsn as its only parameter, the signed-in user and current patient from the session, and
 * the organization the visit belongs to. The fragment shows a close button and the questionnaires
 * title.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.UserContext;

import java.util.ArrayList;
import java.util.List;

import epic.mychart.android.library.R;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * The portal's questionnaires page for a visit (by its encrypted csn), for the current patient.
 */
public final class WebAppointmentQuestionnairesActivity {
    private WebAppointmentQuestionnairesActivity() {
    }

    /**
     * Null when no one is signed in.
     */
    public static Intent createIntent(Context context, String ecsn, OrganizationInfo organization) {
        UserContext userContext = MyChartSession.getUserContext();
        if (userContext == null) {
            return null;
        }
        List<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("ecsn", ecsn));
        // A null organization gives an empty PEOrganizationInfo. Otherwise the organization's ID,
        // name, image URL, link status and external flag are copied one by one into the core type
        // that the web args take.
        PEOrganizationInfo peOrganization = organization == null ? new PEOrganizationInfo()
                : new PEOrganizationInfo(organization.getOrganizationID(), organization.getOrganizationName(), organization.getImageURL(),
                organization.getLinkStatus(), organization.isExternal());
        MyChartWebArgs args = new MyChartWebArgs(userContext, MyChartSession.getCurrentPatientContext(), "Questionnaires", parameters, peOrganization);
        return ComponentActivity.makeIntent(context, MyChartWebViewFragment.newInstance(args, null,
                context.getString(R.string.wp_future_appointment_questionnaires_title), MyChartWebViewFragment.ButtonStyle.CLOSE, true));
    }
}
