/*
 * Holds a problem card's name view, found once at construction, so each bind only sets the text.
 */
package com.brivitra.patientengagement.problemlist.views

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.problemlist.R

/**
 * A card that names one problem.
 */
class ProblemCardViewHolder(itemView: View) : ProblemViewHolder(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.wp_problemlist_problem_name)

    override fun bind(text: String) {
        nameView.text = text
    }
}
