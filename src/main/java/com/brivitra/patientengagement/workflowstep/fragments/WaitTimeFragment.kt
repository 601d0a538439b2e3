/*
 * Shows a wait-time card for a workflow step. The card has a label, an optional range, an
 * "updated" notice with an unread dot, and a learn-more button. newInstance packs the data into
 * fragment arguments, onCreate reads them back, and onViewCreated finds the views and binds them;
 * setWaitTimeData can rebind later. Both buttons run launchUpdateFlow, which clears the unread
 * styling, reports the delay as seen, asks the parent step to refresh on resume and opens the
 * update component. waitTimeData must be set before hasWaitTimeChanged is called, and the view
 * fields exist only after onViewCreated.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.NavigationType
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.workflowstep.IWaitTimeDelaySeenWebServiceAPI
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.WorkflowServiceLocator
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData
import com.brivitra.patientengagement.workflowstep.utilities.HeaderColors

class WaitTimeFragment : Fragment() {

    private lateinit var waitTimeLayout: ConstraintLayout
    private lateinit var labelText: MyChartTextView
    private lateinit var rangeText: MyChartTextView
    private lateinit var learnMoreButton: Button
    private lateinit var updateText: Button
    private lateinit var icon: ImageView
    private lateinit var bar: View
    private lateinit var waitTimeData: WaitTimeData
    private var encounterContext: EncounterContext? = null

    /**
     * Compares the stored data with the candidate field by field, using equals, and returns true
     * at the first of the six fields that differs. Two nulls count as equal; a null against a
     * value counts as a change.
     */
    fun hasWaitTimeChanged(waitTimeData: WaitTimeData): Boolean{
        if(this.waitTimeData.delayMessage != waitTimeData.delayMessage)
            return true
        if(this.waitTimeData.delayMessageSeen != waitTimeData.delayMessageSeen)
            return true
        if(this.waitTimeData.lastUpdateTime != waitTimeData.lastUpdateTime)
            return true
        if(this.waitTimeData.waitTimeLabelText != waitTimeData.waitTimeLabelText)
            return true
        if(this.waitTimeData.waitTimeRange != waitTimeData.waitTimeRange)
            return true
        if(this.waitTimeData.stepExplanation != waitTimeData.stepExplanation)
            return true

        return false
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The non-null assertion throws if the "waitTimeData" key is absent or null.
            // newInstance always puts it, so the arguments must come from there.
            waitTimeData = it.getParcelableCompat("waitTimeData", WaitTimeData::class.java)!!
            // May be null. Then launchUpdateFlow returns at once and no branded colors are
            // applied.
            encounterContext = it.getParcelableCompat("encounterContext", EncounterContext::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wait_times, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waitTimeLayout = view.findViewById(R.id.wait_times_layout)
        labelText = view.findViewById(R.id.wait_times_label_text)
        rangeText = view.findViewById(R.id.wait_times_range_text)
        learnMoreButton = view.findViewById(R.id.learn_more_button)
        updateText = view.findViewById(R.id.wait_times_update_text)
        icon = view.findViewById(R.id.wait_time_icon)
        bar = view.findViewById(R.id.wait_time_bar)
        // Binding comes last because bindWaitTimeData and applyThemeColors use every view field
        // assigned above.
        bindWaitTimeData(waitTimeData)
    }

    private fun launchUpdateFlow() {
        // Without an encounter context, a click changes nothing: no styling reset, no service call
        // and no navigation.
        val encounterContext = this.encounterContext ?: return
        // Undoes the unread dot and bold typeface that bindWaitTimeData sets, so the notice reads
        // as seen before any server reply.
        updateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        updateText.typeface = Typeface.DEFAULT
        
        // Call the web service to acknowledge we've seen the wait time update
        val identifier = encounterContext.encounter?.identifier ?: ""
        val universalIdentifier = encounterContext.encounter?.universalIdentifier ?: ""
        val apiService = WorkflowServiceLocator.getWaitTimeDelaySeenWebService()
        // The completion goes to onWebServiceResponse, which ignores it. The cleared styling and
        // the navigation below therefore happen whatever the call returns.
        apiService.setWaitTimeDelaySeen(encounterContext, identifier, universalIdentifier).setCompleteListener { onWebServiceResponse(it) }.run()
        (parentFragment as? WorkflowStepFragment)?.requestRefreshOnResume()
        
        // Launch the wait time update component fragment
        val waitTimeUpdateComponent = WaitTimeUpdateComponent.build(encounterContext, waitTimeData)

        // This is let, not ?.let, so a null parent reaches the else branch. The hosting context is
        // then tried instead, and if neither implements IComponentHost nothing is launched.
        parentFragment.let {
            if (it is IComponentHost) {
                it.launchComponentFragment(
                    waitTimeUpdateComponent,
                    NavigationType.NEW_WORKFLOW
                )
            } else {
                context.let { ctx ->
                    if (ctx is IComponentHost) {
                        ctx.launchComponentFragment(
                            waitTimeUpdateComponent,
                            NavigationType.NEW_WORKFLOW
                        )
                    }
                }
            }
        }
    }

    /**
     * Needs the view to exist. The next bind resets this, setting VISIBLE, or GONE when the label
     * is empty.
     */
    fun setLayoutVisibility(visibility: Int) {
        waitTimeLayout.visibility = visibility
    }

    /**
     * An empty or null label hides the whole card and skips all other binding. That includes the
     * listeners and the theme colors.
     */
    private fun bindWaitTimeData(waitTimeData: WaitTimeData) {
        val waitTimeDataLabel = waitTimeData.waitTimeLabelText
        if (waitTimeDataLabel == null || waitTimeDataLabel.isEmpty()) {
            waitTimeLayout.visibility = View.GONE
            return
        }
        waitTimeLayout.visibility = View.VISIBLE;

        val waitTimeRange = waitTimeData.waitTimeRange
        // Without a range, the learn-more button carries the full text at 18sp. With a range, it
        // shows no text but keeps the same string as its content description.
        if (waitTimeRange == null || waitTimeRange.isEmpty()) {
            rangeText.visibility = View.GONE
            learnMoreButton.text = getString(R.string.wp_workflow_step_waittime_learn_more)
            learnMoreButton.textSize = 18f
            learnMoreButton.typeface = Typeface.DEFAULT
        } else {
            rangeText.text = waitTimeData.waitTimeRange
            rangeText.setTextColor(resources.getColor(R.color.wp_Black, activity?.theme))
            rangeText.typeface = Typeface.DEFAULT_BOLD
            rangeText.visibility = View.VISIBLE
            learnMoreButton.text = ""
            learnMoreButton.contentDescription = getString(R.string.wp_workflow_step_waittime_learn_more)
        }

        labelText.text = waitTimeData.waitTimeLabelText

        val waitTimeRangeCheck = waitTimeData.waitTimeRange
        val lastUpdateTimeCheck = waitTimeData.lastUpdateTime
        val delayMessageCheck = waitTimeData.delayMessage
        // The notice shows only when range, lastUpdateTime and delayMessage are all non-empty and
        // delayMessageSeen is not true; null counts as unseen. For example, range "20-30 min",
        // lastUpdateTime "2:15 PM", a delay message and seen null show it. The same data with seen
        // true hides it.
        val hasUpdatedCondition = waitTimeRangeCheck != null && !waitTimeRangeCheck.isEmpty() && lastUpdateTimeCheck != null && !lastUpdateTimeCheck.isEmpty() && delayMessageCheck != null && !delayMessageCheck.isEmpty() && waitTimeData.delayMessageSeen != true

        if (hasUpdatedCondition) {
            // The formatted string takes lastUpdateTime as its argument.
            updateText.text = getString(R.string.wp_workflow_step_waittime_updated, waitTimeData.lastUpdateTime)
            updateText.visibility = View.VISIBLE
            updateText.textSize = 18f
            val drawable = ResourcesCompat.getDrawable(resources, R.drawable.unread_indicator_dot, activity?.theme)
            if (drawable != null) {
                // The dot is tinted only when encounterContext and its organization are non-null;
                // newInstance accepts a null context, and the dot then keeps its default color.
                encounterContext?.organization?.theme?.let { drawable.setTint(it.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR)) }
            }
            // If the drawable failed to load, passing null leaves the text without a leading dot.
            updateText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            updateText.typeface = Typeface.DEFAULT_BOLD
        } else {
            updateText.visibility = View.GONE
        }

        icon.setImageResource(R.drawable.clock)

        // Setting the listeners on every bind replaces the earlier ones, so each click runs
        // launchUpdateFlow only once.
        learnMoreButton.setOnClickListener { this@WaitTimeFragment.onLearnMoreClick(it) }
        updateText.setOnClickListener { this@WaitTimeFragment.onUpdateTextClick(it) }
        // Runs after the branches above because it overrides updateText's color and replaces
        // learnMoreButton's compound drawable with the tinted info icon.
        applyThemeColors()
        // view is null before onCreateView returns, and then nothing is invalidated.
        view?.invalidate()
    }

    /**
     * Stores the new data first, so later hasWaitTimeChanged calls compare against it. It then
     * rebinds, which requires the view to have been created.
     */
    fun setWaitTimeData(waitTimeData: WaitTimeData) {
        this.waitTimeData = waitTimeData
        bindWaitTimeData(waitTimeData)
    }


    /**
     * The icon and the bar always take the header color. The link color goes to the update text,
     * the learn-more text and the info icon only when the organization has a theme. The bar's
     * background alpha is then set to 64 out of 255, about a quarter opacity, whether or not a
     * theme is present.
     */
    private fun applyThemeColors() {
        val colorResId = HeaderColors.getHeaderColorResId()

        icon.setColorFilter(resources.getColor(colorResId,activity?.theme))
        bar.setBackgroundColor(resources.getColor(colorResId,activity?.theme))
        val theme = encounterContext?.organization?.theme
        theme?.let {
            updateText.setTextColor(it.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR))


            learnMoreButton.setTextColor(it.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR))
            val learnMoreIcon = ResourcesCompat.getDrawable(
                resources,
                R.drawable.wp_icon_info,
                activity?.theme
            )
            learnMoreIcon?.setTint(it.getBrandedColor(context, IPETheme.BrandedColor.LINK_COLOR))

            learnMoreButton.setCompoundDrawablesWithIntrinsicBounds(learnMoreIcon, null, null, null)

        }
        (bar.background).alpha = 64
    }

    private fun onLearnMoreClick(view: View) {
        launchUpdateFlow()
    }

    private fun onUpdateTextClick(view: View) {
        launchUpdateFlow()
    }

    private fun onWebServiceResponse(singleWebServiceResponse: IWaitTimeDelaySeenWebServiceAPI.SingleWebServiceResponse) {
        // The response needs no handling
    }

    companion object {
        /**
         * The two keys here must match those read in onCreate. A null context is stored as is and
         * gives a card with no update flow and no branded tint.
         */
        fun newInstance(
            waitTimeData: WaitTimeData,
            context: EncounterContext?
        ): WaitTimeFragment {
            val fragment = WaitTimeFragment()
            val bundle = Bundle()
            bundle.putParcelable("waitTimeData", waitTimeData)
            bundle.putParcelable("encounterContext", context)
            fragment.arguments = bundle
            return fragment
        }
    }

}
