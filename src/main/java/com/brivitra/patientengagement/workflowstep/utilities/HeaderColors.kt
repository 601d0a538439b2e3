package com.brivitra.patientengagement.workflowstep.utilities

import androidx.annotation.ColorRes
import com.brivitra.patientengagement.workflowstep.R
import java.util.Calendar

/**
 * The workflow step header follows the time of day: morning until noon, afternoon until 6 PM,
 * evening after.
 */
object HeaderColors {
    @JvmStatic
    @ColorRes
    fun getHeaderColorRes(): Int {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        return when {
            hour in 5..11 -> R.color.header_background_morning
            hour in 12..17 -> R.color.header_background_afternoon
            else -> R.color.header_background_evening
        }
    }

    @JvmStatic
    @ColorRes
    fun getHeaderColorResId(): Int = getHeaderColorRes()
}
