package epic.mychart.android.library.customactivities;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.UserContext;

import epic.mychart.android.library.general.MyChartSession;

/**
 * A library screen for the signed-in user; it closes when no one is signed in.
 */
public abstract class PostLoginMyChartActivity extends TitledMyChartActivity {
    @Override
    protected void onResume() {
        super.onResume();
        if (MyChartSession.getInstance() == null) {
            finish();
        }
    }

    /**
     * The signed-in user at their organization, or null.
     */
    @Nullable
    public UserContext getUserContext() {
        return MyChartSession.getUserContext();
    }
}
