/*
 * Enumerates the three health summary sections and gives each one a fragment factory, a
 * security-point check, an icon, a title and a URL query value. Declaration order matters because
 * the activity's start-tab logic compares ordinals. getOrderedValues returns that order, or its
 * mirror for right-to-left layouts. getFromQueryParameter maps a launch "tab" value back to a
 * constant.
 */
package epic.mychart.android.library.healthsummary;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.authentication.login.models.MyChartUser;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.general.MyChartSession;
import epic.mychart.android.library.prelogin.WebServer;

public enum HealthSummaryType {
    Allergies {
        @Override
        HealthSummaryBaseFragment makeFragment(Context context) {
            return new AllergiesFragment();
        }

        @Override
        boolean isEnabled() {
            // Enabled only when the session's security points include "ALLERGIES". The activity
            // uses this check to decide which tabs to build and where to start.
            return MyChartUser.hasSecurityPoint("ALLERGIES", MyChartSession.getSecurityPoints());
        }

        @Override
        int getIcon() {
            return R.drawable.wp_allergies_icon;
        }

        @Override
        public String getURLQueryParameter() {
            return "allergies";
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_allergiestitle);
        }

    },
    Immunizations {
        // Returns UnavailableFragment when the current server lacks the MO_IMMUNIZATIONS feature,
        // or when either the user context or the patient context cannot be found. Otherwise it
        // returns a web view fragment in immunizations mode with no buttons, whose print title is
        // the tab text.
        @Override
        Fragment makeFragment(Context context) {
            if (!WebServer.currentServer.isFeatureAvailable(SupportedFeature.MO_IMMUNIZATIONS)) {
                return new UnavailableFragment();
            }
            UserContext userContext = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getUser());
            // The patient context is for the patient at the session's current patient index.
            PatientContext patientContext = ContextProvider.get().getContext(WebServer.currentServer, MyChartSession.getUser(), MyChartSession.getPatientList().getPatient(MyChartSession.getCurrentPatientIndex()));
            if (patientContext == null || userContext == null) {
                return new UnavailableFragment();
            } else {
                MyChartWebArgs args = new MyChartWebArgs(userContext, patientContext, IMMUNIZATIONS_MO_MODE, null);
                args.setOverridePrintTitle(getText(context));
                return MyChartWebViewFragment.newInstance(args, null, null, MyChartWebViewFragment.ButtonStyle.NONE);
            }
        }

        @Override
        boolean isEnabled() {
            return MyChartUser.hasSecurityPoint("IMMUNIZATIONS", MyChartSession.getSecurityPoints());
        }

        @Override
        int getIcon() {
            return R.drawable.wp_immunizations_icon;
        }

        @Override
        public String getURLQueryParameter() {
            return "immunizations";
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_immunizationstitle);
        }

        // Mode value handed to MyChartWebArgs for the immunizations web view.
        private static final String IMMUNIZATIONS_MO_MODE = "immunizations";
    },
    HealthIssues {
        @Override
        HealthSummaryBaseFragment makeFragment(Context context) {
            return new HealthIssuesFragment();
        }

        @Override
        boolean isEnabled() {
            return MyChartUser.hasSecurityPoint("HEALTHISSUES", MyChartSession.getSecurityPoints());
        }

        @Override
        int getIcon() {
            return R.drawable.wp_health_issues_icon;
        }

        @Override
        public String getURLQueryParameter() {
            return "healthissues";
        }

        @Override
        String getText(Context context) {
            return context.getString(R.string.wp_healthsummary_healthissuestitle);
        }

    };

    abstract Fragment makeFragment(Context context);

    abstract boolean isEnabled();

    abstract int getIcon();

    abstract String getText(Context context);

    public abstract String getURLQueryParameter();

    /**
     * Matches the input exactly and case-sensitively against each constant's query value. Null or
     * unknown input returns null, which callers must handle; for example, "allergies" gives
     * Allergies but "Allergies" gives null.
     */
    public static HealthSummaryType getFromQueryParameter(String query) {
        if (Allergies.getURLQueryParameter().equals(query)) {
            return Allergies;
        }
        if (Immunizations.getURLQueryParameter().equals(query)) {
            return Immunizations;
        }
        if (HealthIssues.getURLQueryParameter().equals(query)) {
            return HealthIssues;
        }
        return null;

    }

    /**
     * values() returns a fresh array on every call, so reversing it in place leaves the enum
     * untouched. With three constants the loop runs once and swaps the ends: Allergies,
     * Immunizations, HealthIssues becomes HealthIssues, Immunizations, Allergies.
     */
    public static HealthSummaryType[] getOrderedValues(boolean rightToLeft) {

        HealthSummaryType[] values = HealthSummaryType.values();
        if (rightToLeft) {
            HealthSummaryType temp;
            for (int i = 0; i < values.length / 2; ++i) {
                temp = values[i];
                values[i] = values[values.length - i - 1];
                values[values.length - i - 1] = temp;
            }
        }
        return values;
    }
}
