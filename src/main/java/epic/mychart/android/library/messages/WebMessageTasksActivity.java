package epic.mychart.android.library.messages;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A message's questionnaire task, as the portal's questionnaire page for the message and task
 * (at the message's organization when it is another one). The page closing ends the screen with
 * its result, so the message reloads its tasks.
 */
public class WebMessageTasksActivity extends ComponentActivity {

    /**
     * The screen for the form ("Questionnaire" or "HistoryQuestionnaire"); null without a form or
     * a signed-in user.
     */
    @Nullable
    public static Intent makeIntent(Context context, @Nullable String formHref, String messageId, String taskId,
                                    @Nullable OrganizationInfo organization) {
        UserContext user = MyChartSession.getUserContext();
        if (formHref == null || user == null) {
            return null;
        }
        ArrayList<Parameter> parameters = new ArrayList<>();
        parameters.add(new Parameter("mid", messageId));
        parameters.add(new Parameter("task", taskId));
        PEOrganizationInfo external = organization != null && organization.isExternal()
                ? new PEOrganizationInfo(organization.getOrganizationID(), organization.getOrganizationName(), organization.getLogoUrl(), 0, true)
                : null;
        MyChartWebArgs args = new MyChartWebArgs(user, MyChartSession.getCurrentPatientContext(), formHref.toLowerCase(Locale.US), parameters, external);
        return makeIntent(context, MyChartWebViewFragment.newInstance(args)).setClass(context, WebMessageTasksActivity.class);
    }
}
