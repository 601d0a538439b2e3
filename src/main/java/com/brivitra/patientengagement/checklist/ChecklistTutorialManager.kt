/*
 * Ties a checklist tutorial to the lifecycle of a MyChartWebViewFragment. newInstance stores the
 * EncounterContext in args. onCreateView reads it back and, only when it is present, loads the
 * tutorial model from a raw JSON resource. onResume registers that model with PETutorialController
 * for the fragment, and onPause unregisters it, so each resume is paired with a pause.
 */
package com.brivitra.patientengagement.checklist

import android.os.Bundle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialController
import com.brivitra.patientengagement.core.ui.tutorials.PETutorialUIModel

class ChecklistTutorialManager : MyChartWebViewFragmentManager() {
    private var tutorialUIModel: PETutorialUIModel? = null
    private var encounterContext: EncounterContext? = null

    override fun onCreateView(fragment: MyChartWebViewFragment) {
        super.onCreateView(fragment)
        // The key must match the one written in newInstance.
        encounterContext = args.getParcelableCompat("KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java)
        if (encounterContext != null) {
            // Without an encounter context, tutorialUIModel stays null and that null is what
            // register and unregister receive.
            tutorialUIModel = PETutorialController.loadTutorialFromJsonRes(fragment.context, R.raw.checklist_tutorial, encounterContext)
        }
    }

    override fun onResume(fragment: MyChartWebViewFragment) {
        super.onResume(fragment)
        // A detached fragment skips registration.
        if (fragment.context == null) {
            return
        }
        if (encounterContext == null) {
            encounterContext = args.getParcelableCompat("KEY_ENCOUNTER_CONTEXT", EncounterContext::class.java)
        }
        PETutorialController.registerTutorial(tutorialUIModel, fragment)
    }

    override fun onPause(fragment: MyChartWebViewFragment) {
        super.onPause(fragment)
        PETutorialController.unregisterTutorial(tutorialUIModel)
    }

    companion object Factory {
        fun newInstance(encounterContext: EncounterContext): ChecklistTutorialManager {
            val args = Bundle()
            args.putParcelable("KEY_ENCOUNTER_CONTEXT", encounterContext)
            val fragment = ChecklistTutorialManager()
            fragment.args = args
            return fragment
        }
    }
}
