package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.session.theme.styles.ITextStyle

/**
 * MyChart themed custom text view
 */
open class MyChartTextView : AppCompatTextView {
    /**
     * Body is used when no fontRamp attribute is given.
     */
    private var fontRamp: FontRamp = FontRamp.Body

    constructor(context: Context) : super(context) {
        applyTextStyle()
    }

    /**
     *  @param context to use
     *  @param attrs passed in attributes for this view creation
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // For non-null attrs, parseAttributes already styles the view through setFontRamp. The
        // call below styles it again, and for null attrs it is the only styling applied.
        parseAttributes(attrs)
        applyTextStyle()
    }

    /**
     * @param context to use
     * @param attrs passed in attributes for this view creation
     * @param defStyleAttr default style to apply
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        parseAttributes(attrs)
        applyTextStyle()
    }

    /**
     * Set the font ramp for this text view.
     *
     * @param fontRamp The [FontRamp] to set.
     */
    fun setFontRamp(fontRamp: FontRamp) {
        this.fontRamp = fontRamp
        applyTextStyle()
    }

    private fun applyTextStyle() {
        val textStyle = getTextStyle(fontRamp)
        applyTextStyle(this, textStyle)
    }

    private fun parseAttributes(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.MyChartTextView)
            // A missing attribute falls back to Body's attribute value.
            val fontRampAttr = typedArray.getInt(
                R.styleable.MyChartTextView_fontRamp, FontRamp.Body.attrValue
            )
            // The value is read into a local before recycling, because the typed array must not be
            // used afterwards.
            typedArray.recycle()

            val fontRamp = FontRamp.getFontRamp(fontRampAttr)
            setFontRamp(fontRamp)
        }
    }

    companion object {
        /**
         * Get the text style for a [FontRamp].
         *
         * @param fontRamp The [FontRamp] to get the text style for.
         */
        @JvmStatic
        fun getTextStyle(fontRamp: FontRamp) : ITextStyle {
            // The theme's style wins when a current theme exists and returns one. Otherwise the
            // ramp's default style is used.
            val themeTextStyle = PEThemeProvider.getCurrentPETheme()?.getTextStyle(fontRamp)
            return themeTextStyle ?: fontRamp.getDefaultStyle(null)
        }

        private fun applyTextStyle(textView: TextView, textStyle: ITextStyle) {
            textView.setTextColor(textStyle.fontColor(false))
            // Sizing in sp makes the text follow the user's system font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.fontSize())
            textView.typeface = textStyle.fontWeight().typeface
        }
    }
}
