package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat

import com.brivitra.patientengagement.core.session.IPETheme

/** UI helper functions */
object UiUtils {

    @Composable
    fun getSwitchColors(
        context: Context?,
        theme: IPETheme
    ): SwitchColors {
        val tintColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR))
        // Track alphas are 64/255 and 128/255, so a checked track is a faint tint of the thumb
        // color.
        return SwitchDefaults.colors(
            checkedThumbColor = tintColor,
            uncheckedThumbColor = Color.LightGray,
            checkedTrackColor = tintColor,
            checkedTrackAlpha = 0.2509804f,
            uncheckedTrackColor = Color.LightGray,
            uncheckedTrackAlpha = 0.5019608f
        )
    }

    /**
     * Sets the margins on the given view in dp
     * @param v The view
     * @param dpTop the amount to set for the top margin, null for keep the current value
     * @param dpRight the amount to set for the right margin, null for keep the current value
     * @param dpBottom the amount to set for the bottom margin, null for keep the current value
     * @param dpLeft the amount to set for the left margin, null for keep the current value
     * @param dpStart the amount to set for the start margin, null for keep the current value
     * @param dpEnd the amount to set for the end margin, null for keep the current value
     */
    @JvmStatic
    fun setMargins(
        context: Context?,
        v: View,
        dpTop: Float? = null,
        dpRight: Float? = null,
        dpBottom: Float? = null,
        dpLeft: Float? = null,
        dpStart: Float? = null,
        dpEnd: Float? = null
    ) {
        val layoutParams = v.layoutParams
        // Views whose layout params are not MarginLayoutParams are left unchanged without error;
        // matching params are changed in place.
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        marginLayoutParams?.let {
            // Each dp value is converted to px and truncated by toInt, e.g. 10.7 px becomes 10.
            dpTop?.let { dp -> it.topMargin = UiUtil.convertDPtoPX(context, dp).toInt() }
            dpRight?.let { dp -> it.rightMargin = UiUtil.convertDPtoPX(context, dp).toInt() }
            dpBottom?.let { dp -> it.bottomMargin = UiUtil.convertDPtoPX(context, dp).toInt() }
            dpLeft?.let { dp -> it.leftMargin = UiUtil.convertDPtoPX(context, dp).toInt() }
            dpStart?.let { dp -> it.marginStart = UiUtil.convertDPtoPX(context, dp).toInt() }
            dpEnd?.let { dp -> it.marginEnd = UiUtil.convertDPtoPX(context, dp).toInt() }
        }
    }

    /**
     * Width divided by height, e.g. 200 x 100 gives 2.0.
     */
    fun getAspectRatio(context: Context, @DrawableRes drawableResId: Int): Float {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        return if (drawable != null) {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight

            // Drawables without an intrinsic size report -1, and a zero height would divide by
            // zero, so both fall back to a square ratio.
            if (width > 0 && height > 0) {
                width.toFloat() / height.toFloat()
            } else {
                1f
            }
        } else {
            1f // Default fallback if drawable is null
        }
    }
}
