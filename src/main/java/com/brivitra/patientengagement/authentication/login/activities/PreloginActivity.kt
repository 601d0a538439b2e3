/*
 * Lets pre-login screens color the action bar. The background is applied at once, while the text
 * color is stored and applied to each title set afterwards by wrapping that title in a
 * foreground-color span.
 */
package com.brivitra.patientengagement.authentication.login.activities

import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorInt
import com.brivitra.patientengagement.core.general.CoreActivity

/**
 * Base activity for screens shown before login; supports coloring the action bar
 * background and title text.
 */
open class PreloginActivity : CoreActivity() {
    private var actionBarTextColor: Int? = null

    fun setActionBarColor(@ColorInt backgroundColor: Int, @ColorInt textColor: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(backgroundColor))
        // Only later setTitle calls pick up this color; a title already on screen keeps its old
        // color.
        actionBarTextColor = textColor
    }

    override fun setTitle(title: CharSequence?) {
        val color = actionBarTextColor
        // Until setActionBarColor has been called, titles pass through unchanged.
        if (color == null) {
            super.setTitle(title)
            return
        }

        val newTitle = SpannableString(title)
        newTitle.setSpan(ForegroundColorSpan(color), 0, newTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        super.setTitle(newTitle)
    }
}
