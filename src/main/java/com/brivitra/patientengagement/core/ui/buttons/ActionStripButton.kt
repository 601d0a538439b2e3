/*
 * A link-style button laid out horizontally with its icon before its text. Pressing it fills its
 * containing row with a highlight colour, and releasing it clears that colour again.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

class ActionStripButton : LinkButton {
    override var buttonOrientation = ButtonOrientation.HORIZONTAL
    override var putIconAfterText = false

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) :
            super(context, attributeSet, defStyleAttr, R.layout.wp_core_action_strip_button) {
        // The tone colour falls back in order: linkThemeColor first, then the theme's tint colour,
        // then opaque black when neither is set.
        toneColor = linkThemeColor
            ?: theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR)
            ?: 0xff000000.toInt()
    }

    override fun onTouchDown() {
        containingLinearLayout.setBackgroundColor(
            theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)
                ?: ContextCompat.getColor(context, R.color.wp_Grey69)
        )
    }

    /**
     * Always resets to transparent, clearing the highlight painted in onTouchDown.
     */
    override fun onTouchUp() {
        containingLinearLayout.setBackgroundColor(Color.TRANSPARENT)
    }
}
