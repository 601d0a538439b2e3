/*
 * Feeds a RecyclerView with a header title string followed by the given problem items. updateItems
 * rebuilds the backing list and puts the header from getHeaderTitle at index 0 when a context is
 * given. getItemViewType then picks the header cell for position 0 and the card cell for every
 * other position. onCreateViewHolder inflates the matching layout, and onBindViewHolder passes
 * each item's text to its holder.
 */
package com.brivitra.patientengagement.problemlist.viewadapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brivitra.patientengagement.core.session.EncounterContext
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.problemlist.R
import com.brivitra.patientengagement.problemlist.views.ProblemCardViewHolder
import com.brivitra.patientengagement.problemlist.views.ProblemViewHolder
import com.brivitra.patientengagement.problemlist.views.SectionHeaderViewHolder

internal class ProblemListAdapter(
    context: Context?,
    private val encounterContext: EncounterContext?,
    list: List<Any>?,
    private val theme: IPETheme?
) : RecyclerView.Adapter<ProblemViewHolder>() {
    /**
     * Maps view-type integers to cell kinds; fromValue throws IllegalArgumentException for any
     * value other than 1 or 2, so getItemViewType must only return these values.
     */
    enum class CellType(internal val value: Int) {
        SECTION_HEADER(1),
        PROBLEM_CARD_CELL(2);

        companion object {
            fun fromValue(value: Int): CellType {
                return when (value) {
                    1 -> SECTION_HEADER
                    2 -> PROBLEM_CARD_CELL
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    /**
     * Backing list: replaced rather than cleared on each update, and empty until a non-null list
     * arrives.
     */
    private var items: MutableList<Any> = ArrayList()

    /**
     * Initialize the adapter with the encounter context and a list of problems
     * @param context  The context to be used to render text
     * @param list A list of problem items
     */
    init {
        updateItems(context, list)
    }

    /**
     * Method to update items in problem list
     */
    fun updateItems(context: Context?, list: List<Any>?) {
        // A null list leaves the current items untouched, so the adapter keeps its previous data.
        if (list == null) return
        items = ArrayList()
        // Without a context no header string is added, and the first list item then sits at index
        // 0.
        if (context != null) {
            items.add(getHeaderTitle(context))
        }
        items.addAll(list)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type is chosen by position alone, not by the item stored at that position.
        if (position == 0) return CellType.SECTION_HEADER.value
        return CellType.PROBLEM_CARD_CELL.value
    }

    override fun onBindViewHolder(holder: ProblemViewHolder, position: Int) {
        if (items.isEmpty()) return
        val data = items[position]
        // Only String items reach the holder as text; any other object is bound as an empty
        // string.
        if (data is String) {
            holder.bind(data)
        } else {
            holder.bind("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProblemViewHolder {
        // We inflate the correct view holder based on given viewType
        // and then return it
        if (CellType.fromValue(viewType) == CellType.SECTION_HEADER) {
            val instance = LayoutInflater.from(parent.context).inflate(
                R.layout.wp_problemlist_encounterspecificproblem_sectionheader,
                parent,
                false
            )
            return SectionHeaderViewHolder(instance, theme, parent.context)
        } else {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.wp_problemlist_encounterspecificproblem_cell, parent, false)
            return ProblemCardViewHolder(v)
        }
    }

    /***
     * @return Header title as string
     */
    private fun getHeaderTitle(context: Context): String {
        val contextName: String
        // The proxy title, which inserts the patient's nickname, is used only when the encounter
        // is a proxy one and a patient is present; otherwise the plain title resource is used.
        if (encounterContext != null && encounterContext.isPatientProxy && encounterContext.patient != null) {
            contextName = StringUtils.getBidiStringFromResources(
                context,
                R.string.wp_problem_list_header_title_principal_problem_proxy,
                encounterContext.patient?.nickname
            )
        } else {
            contextName = context.getString(R.string.wp_problem_list_header_title_principal_problem)
        }
        return contextName
    }
}
