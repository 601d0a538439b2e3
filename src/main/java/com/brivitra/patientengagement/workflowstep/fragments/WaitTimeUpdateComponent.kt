/*
 * Shows a wait-time update. build packs the encounter context and the wait data into the
 * fragment's arguments. onCreateView inflates the layout. onViewCreated then reads the wait data
 * back and writes its range, delay message and step explanation into three text views.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData

/**
 * The wait in full: the expected range, the latest delay message and what the current step means.
 */
class WaitTimeUpdateComponent : Fragment() {
    companion object {
        /**
         * Lets Java callers write WaitTimeUpdateComponent.build(...) without going through
         * Companion.
         */
        @JvmStatic
        fun build(encounterContext: EncounterContext, waitTimeData: WaitTimeData): WaitTimeUpdateComponent {
            val fragment = WaitTimeUpdateComponent()
            // The data travels in arguments because the framework restores them when it recreates
            // the fragment; these keys must match the one read in onViewCreated.
            fragment.arguments = Bundle().apply {
                putParcelable("encounterContext", encounterContext)
                putParcelable("waitTimeData", waitTimeData)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wait_time_update, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no wait data the method stops before touching the views, so the layout keeps its
        // own text.
        val data = requireArguments().getParcelableCompat("waitTimeData", WaitTimeData::class.java) ?: return
        view.findViewById<TextView>(R.id.wait_time_update_range).text = data.waitTimeRange
        view.findViewById<TextView>(R.id.wait_time_update_delay).text = data.delayMessage
        view.findViewById<TextView>(R.id.wait_time_update_explanation).text = data.stepExplanation
    }
}
