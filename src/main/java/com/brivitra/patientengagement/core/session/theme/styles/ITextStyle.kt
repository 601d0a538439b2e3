package com.brivitra.patientengagement.core.session.theme.styles

/**
 * How a themed text looks.
 */
interface ITextStyle {
    fun fontSize(): Float

    fun fontWeight(): FontWeight

    /**
     * @param forceUseStyleColor true to use the style's own color even when the organization's
     * theme has one for this kind of text
     */
    fun fontColor(forceUseStyleColor: Boolean): Int

    fun fontRamp(): FontRamp

    /**
     * @return the name of the theme entry that styles this text
     */
    fun getThemeStyleName(): String
}
