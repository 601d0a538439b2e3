/*
 * Lists text levels, each paired with the integer code used in attributes and mapped to a default
 * text style.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider

enum class FontRamp(val attrValue: Int) {
    Display(0),
    H1(1),
    H2(2),
    H3(3),
    H4(4),
    Body(5),
    Subtle(6),
    Link(7);

    /**
     * Each call creates a new style object; only Link takes the color provider.
     */
    fun getDefaultStyle(colorProvider: IBrandedColorProvider?): ITextStyle = when(this) {
        Display -> DisplayTextStyle()
        H1 -> H1TextStyle()
        H2 -> H2TextStyle()
        H3 -> H3TextStyle()
        H4 -> H4TextStyle()
        Body -> BodyTextStyle()
        Subtle -> SubtleTextStyle()
        Link -> LinkTextStyle(colorProvider)
    }

    companion object {
        /**
         * An unknown code, for example 9, falls back to Body rather than failing.
         */
        fun getFontRamp(attrValue: Int): FontRamp = entries.firstOrNull { it.attrValue == attrValue } ?: Body
    }
}
