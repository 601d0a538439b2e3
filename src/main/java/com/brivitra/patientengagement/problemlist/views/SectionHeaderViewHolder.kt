/*
 * Header row of the problem list: the title view is found once and colored from the theme at
 * construction, and bind only sets the text.
 */
package com.brivitra.patientengagement.problemlist.views

import android.content.Context
import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.problemlist.R

/**
 * The list's header, in the organization's header color when it has a theme.
 */
class SectionHeaderViewHolder(itemView: View, theme: IPETheme?, context: Context) : ProblemViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.wp_problemlist_sectionheader_title)

    init {
        // With no theme the layout's own text color stays; the color is applied once here, not on
        // each bind.
        theme?.let { titleView.setTextColor(it.getBrandedColor(context, IPETheme.BrandedColor.HEADER_TEXT_COLOR)) }
    }

    override fun bind(text: String) {
        titleView.text = text
    }
}
