/*
 * Configures a continuing care web view: the encounter context lives as a parcelable in the
 * manager's argument bundle, so it has to be stored through newInstance or setEncounterContext
 * before onCreateView reads it back and loads a tutorial from a raw JSON resource. When a page
 * finishes loading, component APIs fetched from the shared provider refresh patient alerts and,
 * with an encounter present, clear a feature badge. onResume registers the loaded tutorial and
 * onPause unregisters it, with both fields carrying state between these callbacks.
 */
package com.brivitra.patientengagement.continuingcare;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController;
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel;

/**
 * A custom manager class for Continuing Care. The IMyChartWebViewFragmentManager will be used in a
 * MyChartWebViewFragment and allows custom functionality to be used.
 */
public class ContinuingCareWebViewFragmentManager extends MyChartWebViewFragmentManager {

    /**
     * Cached copy of the bundle value, set in onCreateView or lazily in onResume.
     */
    private EncounterContext encounterContext;
    /**
     * Stays null when no encounter context was stored at view creation.
     */
    private PETutorialUIModel tutorialUIModel;

    public ContinuingCareWebViewFragmentManager() {}

    /**
     * Creates a manager that stores the given encounter context in its arguments.
     */
    public static ContinuingCareWebViewFragmentManager newInstance(EncounterContext encounterContext) {
        ContinuingCareWebViewFragmentManager fragment = new ContinuingCareWebViewFragmentManager();
        fragment.setEncounterContext(encounterContext);
        return fragment;
    }

    @Override
    public boolean allowLaunchOutsideApp() {
        return false;
    }

    /**
     * Key shared by the setter and every read of the encounter context from the bundle.
     */
    private static final String KEY_ENCOUNTER_CONTEXT = "ContinuingCareWebViewFragmentManager.KEY_ENCOUNTER_CONTEXT";

    public void setEncounterContext(EncounterContext encounterContext) {
        getArgs().putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
    }

    @Override
    public void onCreateView(MyChartWebViewFragment fragment) {
        super.onCreateView(fragment);

        // The key can be present with a null value, so both checks are needed before loading the
        // tutorial.
        if (getArgs().containsKey(KEY_ENCOUNTER_CONTEXT) && getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT) != null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
            tutorialUIModel = PETutorialController.loadTutorialFromJsonRes(fragment.getContext(), R.raw.continuingcare_tutorial, encounterContext);
        }
    }

    @Override
    public void onPageFinished(MyChartWebViewFragment fragment) {
        super.onPageFinished(fragment);
        Context context = fragment.getContext();
        // Read from the bundle rather than the field, so it works even when onCreateView skipped
        // loading.
        EncounterContext encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        // Without a context neither service is called, leaving alerts and badge untouched.
        if (context != null) {
            IMyChartRefComponentAPI componentAPI = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);
            // A component API may be missing from the provider, in which case its step is skipped.
            if (componentAPI != null) {
                componentAPI.invalidateAlertsForPatient(context);
            }
            if (encounterContext != null) {
                IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider()
                        .get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowComponentAPI != null) {
                    // Clear feature badge
                    myChartNowComponentAPI.invalidateFeatureBadge(context, encounterContext, "WB_CONTINUINGCARE");
                }
            }
        }
    }

    @Override
    public void onPause(MyChartWebViewFragment fragment) {
        super.onPause(fragment);
        PETutorialController.unregisterTutorial(tutorialUIModel);
    }

    @Override
    public void onResume(MyChartWebViewFragment fragment) {
        super.onResume(fragment);
        Context context = fragment.getContext();
        // Falls back to the bundle when onCreateView did not fill the field.
        if (encounterContext == null) {
            encounterContext = getArgs().getParcelable(KEY_ENCOUNTER_CONTEXT);
        }
        if (context != null && encounterContext != null) {
            PETutorialController.registerTutorial(tutorialUIModel, fragment);
        }
    }
}
