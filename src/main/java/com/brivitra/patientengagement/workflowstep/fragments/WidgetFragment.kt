/*
 * Shows one workflow-step widget and opens its feature on tap. newInstance stores the widget and
 * encounter context in arguments, and onCreate reads them back into fields and copies the widget's
 * two texts into the public read-only properties. onViewCreated binds the stored widget and sets
 * the tap handler. bindWidget can be called later to swap in another widget, and launch reads
 * whatever the fields hold at tap time, so a rebind changes what a tap opens.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget

/**
 * A button offered with the current step (test results, medications): its icon and title, what
 * is new, and a tap that opens the feature when the patient may see it.
 */
internal class WidgetFragment : Fragment() {
    var newDataText: String = ""
        private set
    var detailsText: String = ""
        private set

    private var widget: WorkflowStepWidget? = null
    private var encounterContext: EncounterContext? = null

    /**
     * A named companion, so Kotlin calls WidgetFragment.newInstance while Java calls
     * WidgetFragment.factory.newInstance.
     */
    companion object factory {
        fun newInstance(widget: WorkflowStepWidget, encounterContext: EncounterContext?): WidgetFragment {
            val fragment = WidgetFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("widget", widget)
                // A null context is stored as null and read back as null, which later makes launch
                // do nothing.
                putParcelable("encounterContext", encounterContext)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            widget = it.getParcelableCompat("widget", WorkflowStepWidget::class.java)
            encounterContext = it.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
        widget?.let { newDataText = it.newDataText; detailsText = it.detailsText }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_workflow_widget, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        widget?.let { bindWidget(it) }
        view.setOnClickListener { launch() }
    }

    fun bindWidget(widget: WorkflowStepWidget) {
        this.widget = widget
        newDataText = widget.newDataText
        detailsText = widget.detailsText
        // Before the view exists only the fields change; onViewCreated later binds the stored
        // widget, so an early call isn't lost.
        val view = view ?: return
        val type = widget.widgetType ?: return
        view.findViewById<ImageView>(R.id.widget_icon).setImageResource(type.widgetIcon)
        view.findViewById<TextView>(R.id.widget_title).setText(type.widgetTitle)
        view.findViewById<TextView>(R.id.widget_new_data_text).apply {
            text = newDataText
            // A blank text hides its row: "" or "  " gives GONE, while "2 new" gives VISIBLE.
            visibility = if (newDataText.isBlank()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.widget_details_text).apply {
            text = detailsText
            visibility = if (detailsText.isBlank()) View.GONE else View.VISIBLE
        }
    }

    private fun launch() {
        val context = encounterContext ?: return
        val type = widget?.widgetType ?: return
        // Without permission for this encounter, the tap is ignored with no message.
        if (!type.hasSecurity(context)) {
            return
        }
        val fragment = type.getLaunchFragment(context, requireContext(), getString(type.widgetTitle)) ?: return
        // Searches for a host from the grandparent fragment outward to the activity and uses the
        // first that implements IComponentHost; with none, the tap does nothing.
        val host = (parentFragment?.parentFragment as? IComponentHost) ?: (parentFragment as? IComponentHost) ?: (activity as? IComponentHost)
        host?.launchComponentFragment(fragment, NavigationType.DRILLDOWN)
    }
}
