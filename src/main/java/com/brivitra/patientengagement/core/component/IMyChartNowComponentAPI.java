package com.brivitra.patientengagement.core.component;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IComponentAPI} for MyChartNow, the hub of a hospital stay or encounter.
 */
public interface IMyChartNowComponentAPI extends IComponentAPI {

    /**
     * A screen that refreshes its widgets on a timer.
     */
    interface AutoRefreshOwner {
        void subscribeToAutoRefresh(AutoRefreshWidgette widgette);
    }

    /**
     * A widget that reloads its data when its owner refreshes.
     */
    interface AutoRefreshWidgette {
        void performAutoRefresh();
    }

    Fragment getMyChartNowFullscreenFragment(PatientContext patientContext, String activityTitle, boolean showHeader);

    /**
     * @return the kinds of encounter (contexts) that MyChartNow is available for
     */
    List<String> getMyChartNowAvailableContexts();

    boolean getMyChartNowHasShownForCurrPatient();

    void setMyChartNowHasShownForCurrPatient(boolean hasShown);

    String getMyChartNowOnboardingURL();

    void setMyChartNowOnboardingURL(String url);

    /**
     * Clears the badge of a feature of the encounter, once the user has seen it.
     */
    void invalidateFeatureBadge(Context context, EncounterContext encounterContext, String featureKey);

    /**
     * @return the problems of the encounter
     */
    ArrayList<?> getListOfProblems(IPEEncounter encounter);
}
