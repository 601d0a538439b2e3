/*
 * Shows one self-registration entry: a title, and a button that opens the entry's URL in another
 * app. The entry arrives as a Parcelable argument read in onCreate, and can later be replaced with
 * updateSelfRegistration. Both paths copy its fields through take and then call bind, which writes
 * them into the views when those exist. The button reads url at tap time, so it opens the latest
 * entry taken.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration

/**
 * Offers the encounter's self-registration (arrival paperwork the patient fills in on the web).
 */
internal class SelfRegistrationFragment : Fragment() {
    var title: String = ""
        private set
    /**
     * Only true shows the continue label; false and null both show the start label.
     */
    var inProgress: Boolean? = false
        private set
    var url: String = ""
        private set

    /**
     * Null until onViewCreated, so a bind before then only leaves the values in the fields.
     */
    private var titleView: TextView? = null
    private var openButton: Button? = null

    companion object factory {
        fun newInstance(selfRegistration: SelfRegistration, encounterContext: EncounterContext?): SelfRegistrationFragment {
            val fragment = SelfRegistrationFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("selfRegistration", selfRegistration)
                putParcelable("encounterContext", encounterContext)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no argument, the fields keep their empty defaults.
        arguments?.getParcelableCompat("selfRegistration", SelfRegistration::class.java)?.let { take(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workflow_self_registration, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        titleView = view.findViewById(R.id.self_registration_title)
        openButton = view.findViewById(R.id.self_registration_button)
        openButton?.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // When no app can open the link, the button is disabled instead of the screen
                // crashing; bind doesn't enable it again, so it stays off until the view is
                // recreated.
                it.isEnabled = false
            }
        }
        // Runs after the views are found, so the values read in onCreate reach the screen.
        bind()
    }

    fun updateSelfRegistration(selfRegistration: SelfRegistration) {
        // Works before the view exists too: take stores the values, and bind skips the null views.
        take(selfRegistration)
        bind()
    }

    private fun take(selfRegistration: SelfRegistration) {
        title = selfRegistration.title
        inProgress = selfRegistration.inProgress
        url = selfRegistration.url
    }

    private fun bind() {
        titleView?.text = title
        openButton?.setText(if (inProgress == true) R.string.wp_workflow_step_self_registration_continue else R.string.wp_workflow_step_self_registration_start)
    }
}
