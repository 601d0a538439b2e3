package com.brivitra.patientengagement.problemlist.views

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of the problem list: the section header or a problem card, bound with its text.
 */
abstract class ProblemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(text: String)
}
