package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

/**
 * Subclasses set their defaults in init. applyThemeStyle then overrides only the attributes the
 * theme supplies.
 */
open class TextStyle : ITextStyle, Serializable {
    /** a local reference to a theme, if the user wants to override the global theme of the org
     * Without this line, the local theme never is applied.
     */
    internal var overrideTheme: IBrandedColorProvider? = null

    /**
     *  FontRamp for the style
     */
    internal var fontRamp: FontRamp = FontRamp.Body

    /**
     * Font size of the Text Style
     */
    internal var fontSize = 17f

    /**
     * Font weight of the Text Style
     */
    internal var fontWeight = FontWeight.Regular

    /**
     * Font color of the Text Style
     */
    internal var fontColor = Color.BLACK

    override fun fontSize(): Float {
        return fontSize
    }

    override fun fontWeight(): FontWeight {
        return fontWeight
    }

    override fun fontColor(forceUseStyleColor: Boolean): Int {
        return fontColor
    }

    override fun fontRamp(): FontRamp {
        return fontRamp
    }

    /**
     * Name of the theme style that classifies this TextStyle
     */
    override fun getThemeStyleName(): String {
        // Base name. Subclasses return their own name so StyleProvider looks up their own theme
        // entry.
        return "FontDisplay"
    }

    /**
     * Apply custom settings to the TextStyle based on a ThemeStyle (read from custom theme file)
     */
    fun setFontRamp(fontRamp: FontRamp) {
        this.fontRamp = fontRamp
    }

    fun setFontSize(fontSize: Float) {
        this.fontSize = fontSize
    }

    fun setFontWeight(fontWeight: FontWeight) {
        this.fontWeight = fontWeight
    }

    fun setFontColor(fontColor: Int) {
        this.fontColor = fontColor
    }

    fun applyThemeStyle(themeStyle: ThemeStyle?) {
        if (themeStyle != null) {
            themeStyle.getAttributeValue("FontSize")?.let {
                // A non-numeric FontSize is ignored and the current size is kept.
                it.toFloatOrNull()?.let { fontSize = it }
            }
            themeStyle.getAttributeValue("FontWeight")?.let {
                // Unlike size and color, an unknown FontWeight value resets to Regular rather than
                // keeping the current weight.
                fontWeight = FontWeight.entries.firstOrNull { ramp -> it == ramp.value } ?: FontWeight.Regular
            }
            themeStyle.getAttributeValue("FontColor")?.let {
                // An unparseable FontColor keeps the current color.
                it.hexToColor()?.let { newVal -> fontColor = newVal }
            }
        }
    }
}
