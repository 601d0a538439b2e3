package com.brivitra.patientengagement.core.utilities.color

import androidx.core.graphics.ColorUtils

/**
 * A colour as hue (0-360), saturation (0-100) and lightness (0-100), with its alpha (0-255).
 */
data class HUSLColor(val hue: Double, val saturation: Double, val lightness: Double, val alpha: Int = 255)

/**
 * Converts packed ARGB colours to and from hue, saturation and lightness, so a colour can be made
 * darker or lighter while keeping its hue.
 */
object ColorConverter {
    @JvmStatic
    fun convertColorToHUSLColor(color: Int): HUSLColor {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        return HUSLColor(hsl[0].toDouble(), hsl[1] * 100.0, hsl[2] * 100.0, color ushr 24)
    }

    @JvmStatic
    fun convertHUSLColorToColor(husl: HUSLColor): Int {
        val hsl = floatArrayOf(
            husl.hue.toFloat().coerceIn(0f, 360f),
            (husl.saturation / 100.0).toFloat().coerceIn(0f, 1f),
            (husl.lightness / 100.0).toFloat().coerceIn(0f, 1f)
        )
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), husl.alpha.coerceIn(0, 255))
    }
}
