/*
 * Shows the current step of an encounter's workflow, fetched from WorkflowStepComponent, plus
 * child fragments for wait time, self-registration and one widget per widget type. onViewCreated
 * makes the first request, and performAutoRefresh repeats it when a WB_RESULTS broadcast arrives,
 * when the host calls it, or on the next resume after requestRefreshOnResume. Results and errors
 * that arrive while the fragment is not resumed are held in pendingDetails or showErrorOnResume
 * and applied in onResume. Each bind queues accessibility announcements, which only an
 * auto-refresh speaks. Whether the details text is expanded is kept in shared preferences.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.StaticLayout
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.LAYOUT_DIRECTION_RTL
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.brivitra.patientengagement.core.compat.getParcelableCompat
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.locales.TextAlignment
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.LocaleUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException
import com.brivitra.patientengagement.workflowstep.R
import com.brivitra.patientengagement.workflowstep.WorkflowStepComponent
import com.brivitra.patientengagement.workflowstep.models.CurrentStep
import com.brivitra.patientengagement.workflowstep.models.CurrentWorkflowStepDetails
import com.brivitra.patientengagement.workflowstep.models.GetCurrentWorkflowStepResponse
import com.brivitra.patientengagement.workflowstep.models.SelfRegistration
import com.brivitra.patientengagement.workflowstep.models.WaitTimeData
import com.brivitra.patientengagement.workflowstep.models.WorkflowStepWidget
import com.brivitra.patientengagement.workflowstep.utilities.HeaderColors

/**
 * Implements AutoRefreshWidgette, so performAutoRefresh can be called from outside as well as from
 * the broadcast receiver and onResume.
 */
class WorkflowStepFragment : Fragment(), IMyChartNowComponentAPI.AutoRefreshWidgette {

    companion object {

        /**
         * NO_TRUNCATE shows all lines and hides the read-more button; collapsed text is cut to 4
         * lines with TRUNCATE and to 3 with TRUNCATE_AND_TRIM.
         */
        enum class TruncationMode { NO_TRUNCATE, TRUNCATE, TRUNCATE_AND_TRIM }

        /**
         * Builds an instance of this fragment.
         * @param context The current encounter context, must not be null.
         */
        fun newInstance(context: EncounterContext): WorkflowStepFragment {
            val frag = WorkflowStepFragment()
            val args = Bundle()

            // The key must match the one onCreate reads; a missing context leaves encounterContext
            // null, and the requests then send empty identifiers.
            args.putParcelable("encounterContext", context)
            frag.arguments = args
            return frag
        }

        /**
         * One preference file and key are shared by every instance, so the expanded state carries
         * across encounters.
         */
        private const val PREFS_NAME = "workflow_step_prefs"
        private const val KEY_EXPANDED = "workflow_step_expanded"
    }

    /**
     * These views are only assigned in onViewCreated, so a method that touches them before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _errorView: FrameLayout
    private lateinit var _errorText: MyChartTextView
    private lateinit var _contentStackView: LinearLayout
    private lateinit var _widgetStack: LinearLayout

    private lateinit var _currentStepGroup: FrameLayout
    private lateinit var _currentStepLayout: LinearLayout
    private lateinit var _titleRow: CardView
    private lateinit var _headerGradient: FrameLayout
    private lateinit var _currentStepIconContainer: CardView
    private lateinit var _currentStepIcon: ImageView
    private lateinit var _currentStepTitleText: MyChartTextView
    private lateinit var _currentStepDetailsText: MyChartTextView
    private lateinit var _currentStepDetailsIcon: ImageView

    private lateinit var detailsContainer: ConstraintLayout
    private lateinit var _readMoreButton: MyChartTextView

    private lateinit var _selfRegContainer: FragmentContainerView
    private lateinit var _loadingIndicator: View

    private var encounterContext: EncounterContext? = null
    /**
     * Created on the first bind that needs them and updated in place after that, so later binds
     * only announce changes.
     */
    private var waitTimesFragment: WaitTimeFragment? = null
    private var selfRegistrationFragment: SelfRegistrationFragment? = null
    /**
     * The map is rebuilt on every bindWidgets pass, so it holds exactly the widget types present
     * in the latest response.
     */
    private var widgetFragments: ArrayList<WidgetFragment> = ArrayList()
    private var widgetFragmentsByButton: HashMap<WorkflowStepWidget.WidgetType, WidgetFragment> = HashMap()
    private var expanded = false

    /**
     * Deferred state: a response that arrives before the fragment is resumed is parked here and
     * applied by onResume.
     */
    private var pendingDetails: CurrentWorkflowStepDetails? = null
    private var showErrorOnResume = false
    private var refreshOnResume = false
    /**
     * Buffer filled by announce() during a bind and emptied by flushAnnouncements; entries are
     * joined with no separator, so each one carries its own trailing space or ". ".
     */
    private val announcements: ArrayList<String> = java.util.ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            encounterContext = it.getParcelableCompat<EncounterContext>("encounterContext", EncounterContext::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered for each view lifetime and paired with the unregister in onDestroyView, so a
        // recreated view gets its own registration.
        BroadcastManager.registerLocalReceiver(requireContext(), autoRefreshReceiver, "com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED")
        return inflater.inflate(R.layout.fragment_workflow_step, container, false)
    }

    override fun onDestroyView() {
        BroadcastManager.unregisterReceiver(requireContext(), autoRefreshReceiver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // An error takes priority over parked details. The refresh runs afterwards and is
        // asynchronous, so clearing the flags below does not lose its result.
        if (showErrorOnResume) {
            showError()
        } else {
            pendingDetails?.let{bindDetails(it)}
        }
        if (refreshOnResume) {
            performAutoRefresh()
        }
        showErrorOnResume = false
        pendingDetails = null
        refreshOnResume = false
    }

    /**
     * A one-shot request: onResume runs the refresh once and then resets the flag.
     */
    fun requestRefreshOnResume() {
        refreshOnResume = true
    }

    private val autoRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both extras must be present, but only the activity value is compared, ignoring case.
            // The encounter-context extra is checked for presence only, so an invalidation for any
            // encounter triggers the refresh.
            if (intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")
                && intent.hasExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT")) {
                val activity = intent.getStringExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY")
                if (activity != null &&
                    activity.equals("WB_RESULTS", ignoreCase = true)) {
                    performAutoRefresh()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _errorView = view.findViewById(R.id.error_view)
        _errorText = view.findViewById(R.id.error_text)
        _contentStackView = view.findViewById(R.id.content_stack_view)
        _widgetStack = view.findViewById(R.id.widget_stack)
        _currentStepGroup = view.findViewById(R.id.current_step_group)
        _currentStepLayout = view.findViewById(R.id.current_step_layout)
        _titleRow = view.findViewById(R.id.title_row)
        _headerGradient = view.findViewById(R.id.header_gradient)
        _currentStepIconContainer = view.findViewById(R.id.current_step_icon_container)
        _currentStepIcon = view.findViewById(R.id.current_step_icon)
        _currentStepTitleText = view.findViewById(R.id.current_step_title_text)
        _currentStepDetailsText = view.findViewById(R.id.current_step_details_text)
        _currentStepDetailsIcon = view.findViewById(R.id.current_step_details_icon)
        detailsContainer = view.findViewById(R.id.details_container)
        _readMoreButton = view.findViewById(R.id.read_more_button)
        _selfRegContainer = view.findViewById(R.id.ed_self_reg_fragment)
        _loadingIndicator = view.findViewById(R.id.workflow_step_loading)

        encounterContext?.organization?.theme?.let { theme ->
            _contentStackView.setBackgroundColor(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR))
        }
        // The indicator stays visible until the complete or error listener hides it.
        showLoading()
        setupTitleHeader()

        // When there is no encounter, empty identifiers are sent rather than skipping the request.
        val csn = encounterContext?.encounter?.identifier ?: ""
        val uid = encounterContext?.encounter?.universalIdentifier ?: ""

        // In the first load, a null response counts as an error. A response whose details are null
        // binds nothing, but it still hides the loading indicator and reveals the step layout.
        WorkflowStepComponent.getInstance()
            .getCurrentWorkflowStep(encounterContext, csn, uid)
            .setCompleteListener { response ->
                val resp = response as GetCurrentWorkflowStepResponse?
                if (resp != null) {
                    resp.details?.let {
                        // Binding waits for RESUMED so that fragment transactions and layout work
                        // run only on a visible fragment; otherwise onResume applies the result.
                        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                            bindDetails(it)
                        } else {
                            pendingDetails = it
                        }
                    }
                }
                else if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    showError()
                } else {
                    showErrorOnResume = true
                }
                hideLoading()
                // Only the success path reveals the step layout; after an error it stays as
                // inflated.
                _currentStepLayout.visibility = VISIBLE
            }
            .setErrorListener { _ ->
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    showError()
                } else {
                    showErrorOnResume = true
                }
                hideLoading()
            }
            .run()
    }

    /**
     * Unlike the first load, this shows no loading indicator, ignores null responses and service
     * errors (the screen keeps its last data), and speaks the announcements the bind produced.
     */
    override fun performAutoRefresh() {
        val csn = encounterContext?.encounter?.identifier ?: ""
        val uid = encounterContext?.encounter?.universalIdentifier ?: ""

        WorkflowStepComponent.getInstance()
            .getCurrentWorkflowStep(encounterContext, csn, uid)
            .setCompleteListener { response ->
                val resp = response as GetCurrentWorkflowStepResponse?
                resp?.details?.let {
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        // Entries queued by earlier binds, including the first load and parked
                        // binds from onResume, are discarded, so only changes from this refresh
                        // are spoken.
                        announcements.clear()
                        bindDetails(it)
                        flushAnnouncements()
                    } else {
                        // When parked, the details are bound in onResume without being flushed, so
                        // their announcements are not spoken there.
                        pendingDetails = it
                    }
                }
        }
            .setErrorListener(this::ignoreError).run()
    }

    private fun showLoading() {
        _loadingIndicator.visibility = VISIBLE
    }

    private fun hideLoading() {
        _loadingIndicator.visibility = GONE
    }

    /**
     * Hides the current step group. Nothing in this class hides the error view again, so a later
     * successful bind shows content alongside it.
     */
    private fun showError(){
        _errorView.visibility = VISIBLE
        _errorText.text = context?.resources?.getString(R.string.wp_generic_servererror)
        _currentStepGroup.visibility = GONE
    }

    private fun setupTitleHeader() {
        _titleRow.cardElevation = 6f
        _readMoreButton.text = getString( R.string.wp_workflow_step_additional_information)
        _readMoreButton.setOnClickListener { toggleExpanded() }
        // Only the gradient strip is mirrored for right-to-left locales; the rest of the layout
        // keeps its direction.
        if (LocaleUtil.currentPELocale().textAlignment === TextAlignment.RIGHTTOLEFT) {
            _headerGradient.layoutDirection = LAYOUT_DIRECTION_RTL

        }
        val headerRes = HeaderColors.getHeaderColorRes()
        _titleRow.setCardBackgroundColor(resources.getColor(headerRes, activity?.theme))
        // Each of the three known header colours gets its matching gradient; any other resource
        // leaves the gradient background as inflated.
        when (headerRes){
            R.color.header_background_morning -> _headerGradient.setBackgroundResource(R.drawable.header_gradient_morning)
            R.color.header_background_afternoon -> _headerGradient.setBackgroundResource(R.drawable.header_gradient_day)
            R.color.header_background_evening -> _headerGradient.setBackgroundResource(R.drawable.header_gradient_evening)
        }

        // Read before any details are bound, so the first updateReadMoreButton uses the stored
        // expanded state.
        expanded = readExpandedPreference()

    }

    /**
     * A rotation or similar change alters the text width, so truncation is recomputed after the
     * next layout pass. The listener removes itself so it runs only once per change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        _currentStepDetailsText.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                updateReadMoreButton()
                _currentStepDetailsText.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Sets maxLines, the chevron and the button's content description from the truncation mode and
     * expanded, reading the view's current width, so it is only accurate after layout.
     */
    private fun updateReadMoreButton() {
        val truncation = computeTruncation(_currentStepDetailsText)
        if (truncation == TruncationMode.NO_TRUNCATE) {
            _currentStepDetailsText.maxLines = Integer.MAX_VALUE
            _readMoreButton.visibility = GONE
        } else {
            _readMoreButton.visibility = VISIBLE
            if (expanded) {
                _currentStepDetailsText.maxLines = Integer.MAX_VALUE
                // The expanded arrow is the down chevron drawn onto a new bitmap rotated 180
                // degrees about its centre.
                val original = BitmapFactory.decodeResource(resources, R.drawable.chevrondown)
                val rotated = Bitmap.createBitmap(original.width, original.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(rotated)
                canvas.rotate(180f, original.width / 2f, original.height / 2f)
                canvas.drawBitmap(original, 0f, 0f, null)
                val arrowDrawable = BitmapDrawable(resources, rotated)
                // 24 dp in pixels; at density 2.0 this gives 48 px square bounds, needed because
                // setCompoundDrawables uses the bounds as set.
                val px = (24 * resources.displayMetrics.density).toInt()
                arrowDrawable.setBounds(0, 0, px, px)
                arrowDrawable.setTint(_readMoreButton.currentTextColor)
                _readMoreButton.setCompoundDrawables(null, null, arrowDrawable, null)
                // Appends the localized expanded state so screen readers announce the section's
                // state along with the label.
                _readMoreButton.contentDescription = "${_readMoreButton.text}, ${context?.resources?.getString(R.string.wp_core_ax_section_expanded)}"
            } else {
                if (truncation == TruncationMode.TRUNCATE) {
                    _currentStepDetailsText.maxLines = 4
                } else if (truncation == TruncationMode.TRUNCATE_AND_TRIM) {
                    _currentStepDetailsText.maxLines = 3
                }
                // Without a context the chevron and content description are left unchanged,
                // although maxLines is already set.
                context?.let { ctx ->
                    val chevronRes = R.drawable.chevrondown
                    val drawable = ContextCompat.getDrawable(ctx, chevronRes)
                    val px = (24 * resources.displayMetrics.density).toInt()

                    if (drawable != null) {
                        drawable.setBounds(0, 0, px, px)
                        drawable.setTint(_readMoreButton.currentTextColor)
                    }

                    _readMoreButton.setCompoundDrawables(null, null, drawable, null)
                    _readMoreButton.contentDescription = "${_readMoreButton.text}, ${ctx.resources.getString(R.string.wp_core_ax_section_collapsed)}"
                }
            }
        }
        // Forces the step group to redraw and re-measure after maxLines and the drawable change.
        _currentStepGroup.invalidate()
        _currentStepGroup.requestLayout()
    }


    private fun toggleExpanded() {
        expanded = !expanded
        // Persisted before the UI update, so the choice survives view recreation and applies to
        // later instances.
        saveExpandedPreference(expanded)
        updateReadMoreButton()
    }

    /**
     * Lays the text out off-screen with the view's text size and current width; no other paint
     * attributes are copied from the view.
     */
    private fun computeTruncation(view: TextView): TruncationMode {
        val paint = TextPaint().apply {
            isAntiAlias = true
            textSize = view.textSize
        }
        val width = view.width
        val layout = StaticLayout.Builder
            .obtain(view.text, 0, view.text.length, paint, width)
            .build()
        // For example, text laid out to 10 lines gives TRUNCATE, or TRUNCATE_AND_TRIM if its
        // fourth line is blank; 8 lines or fewer gives NO_TRUNCATE and no button.
        if (layout.lineCount > 8) {
            // Index 3 is the fourth line, the last one shown under TRUNCATE. If it is blank,
            // collapsing to 3 lines avoids ending the preview on an empty line.
            val start = layout.getLineStart(3)
            val end = layout.getLineEnd(3)
            val line4 = layout.text.subSequence(start, end)
            if (line4.toString().isBlank()) {
                return TruncationMode.TRUNCATE_AND_TRIM
            }
            return TruncationMode.TRUNCATE
        }
        return TruncationMode.NO_TRUNCATE
    }

    private fun saveExpandedPreference(isExpanded: Boolean) {
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            ?.edit()?.run {
                putBoolean(KEY_EXPANDED, isExpanded)
                // apply() writes to disk in the background and returns immediately.
                apply()
            }
    }

    private fun readExpandedPreference(): Boolean {
        val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Defaults to collapsed when there is no context or no stored value.
        return prefs?.getBoolean(KEY_EXPANDED, false) == true
    }

    /**
     * Error callback for auto-refresh: failures are dropped and the current content stays.
     */
    private fun ignoreError(exception: WebServiceFailedException) {}

    private fun bindDetails(details: CurrentWorkflowStepDetails) {
        // Any non-empty wait-time label both shows the clipboard icon beside the step details and
        // creates or shows the wait-time fragment.
        val showWaitTime = !details.waitTimeData?.waitTimeLabelText.isNullOrEmpty()
        bindCurrentStep(details.currentStep, showWaitTime)
        bindWaitTime(details.waitTimeData)
        bindSelfRegistration(details.selfRegistration)
        bindWidgets(details.widgets)

    }

    /**
     * A null step or empty title hides the whole group and returns before updateReadMoreButton.
     */
    private fun bindCurrentStep(step: CurrentStep?, showWaitTime: Boolean) {
        if (step == null || step.titleText.isNullOrEmpty()){
            _currentStepGroup.visibility = GONE
            return
        }
        // Any title that differs from the displayed one is announced, including on the first bind
        // unless the view already shows that text.
        if (step.titleText != _currentStepTitleText.text) {
            announce(getString(R.string.wp_workflow_step_care_progressed, step.titleText) + " ")
        }
        _currentStepGroup.visibility = VISIBLE
        _currentStepTitleText.text = step.titleText
        _currentStepTitleText.setTextColor(requireContext().getColor(R.color.wp_White))
        _currentStepTitleText.typeface = Typeface.DEFAULT_BOLD
        _currentStepDetailsText.text = step.detailsText
        if(showWaitTime){
            _currentStepDetailsIcon.visibility = VISIBLE
            _currentStepDetailsIcon.setImageResource(R.drawable.clipboard_with_heart)
            val headerRes = HeaderColors.getHeaderColorRes()
            // Tints the icon with the same colour resource used for the header card, so both
            // follow HeaderColors.
            _currentStepDetailsIcon.setColorFilter(resources.getColor(headerRes, activity?.theme))
        }
        else{
            _currentStepDetailsIcon.visibility = GONE
        }

        // The icon and its background colour come from the step category, which must be non-null
        // here.
        _currentStepIcon.setImageResource(step.stepCategory!!.workflowStepIcon)
        val backgroundRes = step.stepCategory!!.iconBackgroundColor
        _currentStepIconContainer.setCardBackgroundColor(resources.getColor(backgroundRes, activity?.theme))
        // Called after the new details text is set, so truncation reflects the new content.
        updateReadMoreButton()
    }

    /**
     * Three cases: an existing fragment is hidden, shown or updated; with no fragment, one is
     * added only when there is label text; with neither, nothing happens.
     */
    private fun bindWaitTime(waitTime: WaitTimeData?) {
        val hasText = !waitTime?.waitTimeLabelText.isNullOrEmpty()
        val existingFragment = waitTimesFragment
        if (existingFragment != null) {
            if (!hasText) {
                existingFragment.setLayoutVisibility(GONE)
            } else {
                existingFragment.setLayoutVisibility(VISIBLE)
                // The data is pushed and announced only when the fragment reports a change, so an
                // identical refresh stays silent.
                if (existingFragment.hasWaitTimeChanged(waitTime!!)) {
                    existingFragment.setWaitTimeData(waitTime)
                    announce(getString(R.string.wp_workflow_step_waittime_updated_announcement))
                }
            }
        } else if (hasText) {
            // Created once; later binds reach it through waitTimesFragment rather than by
            // replacing it.
            val waitTimesTransaction: FragmentTransaction = childFragmentManager.beginTransaction()
            val fragment = WaitTimeFragment.newInstance(waitTime!!, encounterContext)
            waitTimesTransaction.replace(R.id.wait_times_fragment, fragment, null)
            waitTimesFragment = fragment
            waitTimesTransaction.commit()
            announce(getString(R.string.wp_workflow_step_waittime_added_announcement))
        }
    }

    private fun bindSelfRegistration(selfReg: SelfRegistration?) {
        val selfRegistration = selfReg
        val fragment = selfRegistrationFragment

        // A missing entry or empty URL hides the container but keeps the existing child fragment,
        // so it can be shown again without being recreated.
        if (selfRegistration == null || selfRegistration.url.isNullOrEmpty()) {
            _selfRegContainer.visibility = GONE
            return
        }

        if (fragment != null) {
            // A change to any of title, inProgress or URL counts as an update.
            val dataChanged = fragment.title != selfRegistration.title || fragment.inProgress != selfRegistration.inProgress || fragment.url != selfRegistration.url
            if (dataChanged) {
                fragment.updateSelfRegistration(selfRegistration)
                announce(getString(R.string.wp_workflow_step_sef_reg_updated_announcement))
            }
        } else {
            val transaction = childFragmentManager.beginTransaction()
            val newFragment = SelfRegistrationFragment.factory.newInstance(selfRegistration, encounterContext)
            transaction.replace(R.id.ed_self_reg_fragment, newFragment, null)
            selfRegistrationFragment = newFragment
            transaction.commit()
            announce(getString(R.string.wp_workflow_step_sef_reg_added_announcement))
        }

        _selfRegContainer.visibility = VISIBLE
    }

    /**
     * Reconciles the widget stack with the response: existing fragments are rebound, new types are
     * added, and types no longer present are removed, all in one transaction.
     */
    private fun bindWidgets(widgetList: ArrayList<WorkflowStepWidget>?) {
        val newFragmentsByType = HashMap<WorkflowStepWidget.WidgetType, WidgetFragment>()
        val transaction = childFragmentManager.beginTransaction()

        widgetList?.forEach { widget ->
            val widgetType = widget.widgetType ?: return@forEach
            widgetFragmentsByButton[widgetType].let { existingFragment ->
                if (existingFragment != null) {
                    var statusChanged = ""
                    val newDataText = widget.newDataText
                    // Only non-blank text that differs from the fragment's current value is
                    // announced; a cleared value produces no announcement.
                    if (!newDataText.isNullOrBlank() && existingFragment.newDataText != newDataText) {
                        statusChanged = newDataText + ". "
                    }
                    val detailsText = widget.detailsText
                    if (!detailsText.isNullOrBlank() && existingFragment.detailsText != detailsText) {
                        statusChanged += detailsText + ". "
                    }
                    if (statusChanged.isNotBlank()) {
                        announce(getString(R.string.wp_workflow_step_button_updated_announcement, getString(widgetType.widgetTitle)) + " " + statusChanged)
                    }
                    existingFragment.bindWidget(widget)
                    newFragmentsByType[widgetType] = existingFragment
                }
                else{
                    // A new widget is announced by title, followed by its new-data and details
                    // text when present.
                    var announcement = getString(R.string.wp_workflow_step_button_added_announcement, getString(widgetType.widgetTitle)) + " "
                    val newDataText = widget.newDataText
                    if (!newDataText.isNullOrBlank()) {
                        announcement += newDataText + ". "
                    }
                    val detailsText = widget.detailsText
                    if (!detailsText.isNullOrBlank()) {
                        announcement += detailsText + ". "
                    }
                    announce(announcement)

                    val fragment = WidgetFragment.factory.newInstance(widget, encounterContext)
                    transaction.add(R.id.widget_stack, fragment, null)
                    // Inserted at the count of types handled so far in this pass. With response [A
                    // existing, B new], B goes in at index 1, after A.
                    widgetFragments.add(newFragmentsByType.size, fragment)
                    newFragmentsByType[widgetType] = fragment

                }
            }
        }

        // Types missing from this response lose their view right away, and the fragment removal is
        // queued in the same transaction as the additions.
        widgetFragmentsByButton.keys.forEach { key ->
            if (newFragmentsByType[key] == null) {
                val oldFragment = widgetFragmentsByButton[key]
                _widgetStack.removeView(oldFragment?.view)
                if (oldFragment != null) {
                    transaction.remove(oldFragment)
                    widgetFragments.remove(oldFragment)
                }
            }
        }
        // Swapped in after the removal loop, which still needs the previous map to find stale
        // fragments.
        widgetFragmentsByButton = newFragmentsByType
        // All additions and removals from this pass are committed together in a single transaction.
        transaction.commit()
    }

    private fun announce(announcement: String){
        announcements.add(announcement)
    }

    private fun flushAnnouncements(){
        if(announcements.isEmpty()){
            return
        }
        val baseAnnouncement = announcements.joinToString(separator = "")
        val announcement = getString(R.string.wp_workflow_step_section_updated_announcement) + " " + baseAnnouncement
        // The combined text is prefixed with the section-updated string. With no view nothing is
        // spoken, but the buffer is still cleared.
        view?.announceForAccessibility(announcement)
        announcements.clear()

    }
}
