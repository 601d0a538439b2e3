/*
 * Shows an encounter's list of problems in a RecyclerView, tinted with the organization's branded
 * background color. newInstance stores an encounter context and a title in the arguments bundle.
 * onCreate reads the context into a field, onCreateView inflates the layout and builds the list
 * through setupList, and onResume pushes the title to a component host or to the activity. The
 * problems come from a component API looked up each time the list is set up.
 */
package com.brivitra.patientengagement.problemlist.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IComponentHost
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.viewadapters.ProblemListAdapter

class ProblemListFragment : Fragment() {
    private var encounterContext: EncounterContext? = null
    private var adapter: ProblemListAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var emptyView: View? = null
    /**
     * Stays null when the component API lookup returns null, and that null is handed to the
     * adapter as is.
     */
    private var problems: ArrayList<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        encounterContext = getEncounterContext()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root =
            inflater.inflate(R.layout.wp_problemlist_edproblem_fragment, container, false)
        // Captured so setupList can tint the list as well; it stays null when there is no
        // encounter context or no organization, and then no branded color is applied anywhere.
        var theme: IPETheme? = null
        encounterContext?.organization?.let { org ->
            val orgTheme = org.theme
            theme = orgTheme
            root.setBackgroundColor(
                orgTheme.getBrandedColor(
                    context, IPETheme.BrandedColor.BACKGROUND_COLOR
                )
            )
        }

        // List setup
        recyclerView = root.findViewById(R.id.wp_problemlist_recyclerview)
        recyclerView?.visibility = View.GONE
        setupList(theme)
        recyclerView?.visibility = View.VISIBLE
        emptyView = root.findViewById(R.id.wp_problemlist_emptylist_textview)
        return root
    }

    override fun onResume() {
        super.onResume()
        updateTitle()
    }

    private fun getEncounterContext(): EncounterContext? {
        arguments?.let { args ->
            if (args.containsKey(KEY_ENCOUNTER_CONTEXT)) {
                // requireArguments cannot throw here because arguments was just found non-null.
                return requireArguments().getParcelable(KEY_ENCOUNTER_CONTEXT)
            }
        }
        return null
    }

    private fun getActivityTitle(): String? {
        // The title is returned only when the bundle holds the encounter key; a bundle built by
        // newInstance always holds both keys, so the title comes back as passed, null included.
        arguments?.let { args ->
            if (args.containsKey(KEY_ENCOUNTER_CONTEXT)) {
                return requireArguments().getString(KEY_ACTIVITY_TITLE)
            }
        }
        return null
    }

    private fun getComponentHost(): IComponentHost? {
        // A parent fragment that is a host wins over a host context; null sends updateTitle to its
        // activity fallback.
        return when {
            parentFragment is IComponentHost ->
                parentFragment as IComponentHost
            context is IComponentHost ->
                context as IComponentHost
            else -> null
        }
    }

    /**
     * Runs on every resume, so the title is reapplied each time the fragment comes back to the
     * foreground.
     */
    private fun updateTitle() {
        if (getComponentHost() != null) {
            getComponentHost()?.setComponentTitle(getActivityTitle())
        } else {
            // The activity check keeps requireActivity from throwing while the fragment is
            // detached.
            activity?.let {
                requireActivity().title = getActivityTitle()
            }
        }
    }

    private fun setupList(theme: IPETheme?) {
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)

        val api: IMyChartNowComponentAPI? = ComponentAPIProvider.getComponentAPIProvider().get(
            ComponentAPIKey.MyChartNow,
            IMyChartNowComponentAPI::class.java
        )
        api?.let {
            // Reads the encounter context again from the arguments, so it has the same source as
            // the field set in onCreate.
            val context = getEncounterContext()
            // A null context passes a null encounter into the API call.
            problems = it.getListOfProblems(context?.encounter)
        }

        adapter = ProblemListAdapter(
            context,
            encounterContext,
            problems,
            theme
        )
        recyclerView?.adapter = adapter
        theme?.let {
            recyclerView!!.setBackgroundColor(
                it.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.BACKGROUND_COLOR
                )
            )
        }
    }

    companion object {
        private const val KEY_ENCOUNTER_CONTEXT =
            "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ENCOUNTER_CONTEXT"
        private const val KEY_ACTIVITY_TITLE =
            "com.brivitra.patientengagement.problemlist.ed.ProblemListFragment.KEY_ACTIVITY_TITLE"

        /**
         * Both keys are put even when their values are null, so the containsKey checks in the
         * getters still pass and return null for a missing encounter or title.
         */
        @JvmStatic
        fun newInstance(encounter: EncounterContext?, activityTitle: String?): ProblemListFragment {

            val fragment = ProblemListFragment()
            val args = Bundle()
            args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounter)
            args.putString(KEY_ACTIVITY_TITLE, activityTitle)
            fragment.arguments = args
            return fragment
        }

    }
}
