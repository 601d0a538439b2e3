/*
 * Runs the test results web view's lifecycle callbacks, on top of the shared MyChart web view
 * manager. newInstance stores an encounter context in the manager's args bundle, and onCreateView
 * reads it back to load a tutorial from a raw JSON resource. onResume registers that tutorial with
 * the fragment, and onPause unregisters it, so the two calls bracket each visible period. After
 * each page load and on every pause, patient alert badges and the results feature badge are
 * refreshed through component APIs that are looked up at call time.
 */
package com.brivitra.patientengagement.testresults

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

/**
 * A class derived from MyChartWebViewFragmentManager that manages testResults specific webview logic
 */
class TestResultsWebViewFragmentManager() : MyChartWebViewFragmentManager() {

    /**
     * Read from args in onCreateView, and read again in onResume only while still null; it stays
     * null if the bundle has no entry under the key.
     */
    private var encounterContext: EncounterContext?=null
    /**
     * Stays null when no encounter context was found, and is passed to register and unregister in
     * that state as well.
     */
    private var tutorialModel: PETutorialUIModel?=null

    companion object{
        /**
         * Create a new instance of the test results web view fragment manager for the given encounter context
         */
        @JvmStatic
        fun newInstance(encounterContext: EncounterContext): TestResultsWebViewFragmentManager {
            val args = Bundle()
            // onCreateView and onResume read this same key string back, so all three places must
            // change together.
            args.putParcelable("KEY_ENCOUNTER_CONTEXT", encounterContext)
            val fragment = TestResultsWebViewFragmentManager()
            fragment.args = args
            return fragment
        }
    }

    override fun launchesH2GContextLocally(): Boolean {
        return true
    }

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        encounterContext = args.getParcelableCompat("KEY_ENCOUNTER_CONTEXT",
                EncounterContext::class.java)

        // The tutorial is only loaded when an encounter context exists.
        encounterContext?.let { encounterContext  ->
            tutorialModel = PETutorialController.loadTutorialFromJsonRes(fragment.context,
                    R.raw.testresults_tutorial, encounterContext )
        }
    }

    override fun onPageFinished(fragment: MyChartWebViewFragment) {
        super.onPageFinished(fragment)
        // Badges are refreshed after each finished page load, so changes made inside the web page
        // show up.
        invalidateBadges(fragment)
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        invalidateBadges(fragment)
        // Unregistering here pairs with the registration in onResume.
        PETutorialController.unregisterTutorial(tutorialModel)
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)

        // A detached fragment returns early, before the context is re-read and the tutorial is
        // registered.
        if (fragment.context == null) {
            return
        }

        if (encounterContext==null) {
            encounterContext = args.getParcelableCompat("KEY_ENCOUNTER_CONTEXT",
                    EncounterContext::class.java)
        }
        PETutorialController.registerTutorial(tutorialModel, fragment)
    }

    /**
     * Update patient badges
     */
    private fun invalidateBadges(fragment: MyChartWebViewFragment) {
        val context = fragment.context

        // Either component lookup may return null, and the safe call then skips that refresh.
        if (context != null) {
            (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java))?.
                invalidateAlertsForPatient(context)

            // The encounter context here comes from the fragment's own web args, not from this
            // manager's field; without one, only the alerts refresh runs.
            fragment.args?.encounterContext?.let { encounterContext ->
                (ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI::class.java))?.
                    invalidateFeatureBadge(context, encounterContext, "WB_RESULTS")
            }
        }
    }

}
