package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.core.utilities.color.HexColorFormat

/**
 * The style of a card that only shows content.
 */
class RegularCardStyle : CardStyle()

/**
 * The style of a card the user can tap.
 */
class InteractiveCardStyle : CardStyle() {
    override fun getThemeStyleName(): String = "InteractiveCardView"
}

/**
 * The text style of body text.
 */
class BodyTextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontBody"

    init {
        setFontRamp(FontRamp.Body)
    }
}

/**
 * The text style of secondary, less prominent text.
 */
class SubtleTextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontSubtle"

    init {
        setFontRamp(FontRamp.Subtle)
        setFontSize(14f)
        setFontColor(hexToColor("#6b6b6b") ?: android.graphics.Color.DKGRAY)
    }
}

/**
 * Reads a theme color, written RRGGBB or RRGGBBAA, with or without a leading "#".
 * @return the packed ARGB color, or null when the text is not a color
 */
fun hexToColor(color: String): Int? = ColorUtils.hexToColor(color, HexColorFormat.RRGGBBAA)

@JvmName("stringHexToColor")
fun String.hexToColor(): Int? = hexToColor(this)
