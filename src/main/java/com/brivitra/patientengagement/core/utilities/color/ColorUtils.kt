package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.VisibleForTesting
import androidx.core.graphics.ColorUtils as AndroidColorUtils
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.IPETheme

@VisibleForTesting
class ColorUtils {
    companion object {

        /**
         * 4.5:1 is the WCAG AA minimum for normal-size text.
         */
        const val WCAG_CONTRAST_RATIO: Double = 4.5 // WCAG minimum contrast ratio for AA compliance

        /**
         * Converts a hex color string to an Android color integer (ARGB format).
         * @param color Hex color string; for [HexColorFormat.RRGGBBAA] the leading `#` is optional and 8-char values are read as RRGGBBAA
         * @param format The format [color] is written in
         * @return An Android color integer (0xAARRGGBB format), or null if [color] is blank or parsing fails
         */
        @JvmStatic
        fun hexToColor(color: String, format: HexColorFormat): Int? {
            // Blank input returns null before any parsing is attempted.
            if (color.isBlank()) {
                return null
            }
            return try {
                when (format) {
                    HexColorFormat.RRGGBBAA -> {
                        // Input has the alpha appended (RRGGBBAA format), e.g. "780028ff"
                        // Move alpha from end to beginning for Android (AARRGGBB format)
                        var hexValue = if (color.startsWith("#")) color.substring(1) else color

                        // Only 8-character values are reordered: "780028ff" becomes "ff780028" and
                        // parses as 0xFF780028. A 6-character value passes through as RRGGBB and
                        // stays opaque. Any other length makes parseColor throw, which yields
                        // null.
                        if (hexValue.length == 8) {
                            // Extract alpha (last 2 chars) and RGB (first 6 chars)
                            val alpha = hexValue.substring(6, 8)
                            val rgb = hexValue.substring(0, 6)
                            // Reconstruct as AARRGGBB
                            hexValue = "$alpha$rgb"
                        }
                        Color.parseColor("#$hexValue")
                    }
                    HexColorFormat.AARRGGBB -> {
                        // The string reaches parseColor unchanged, so a hex value needs its own
                        // leading "#", unlike RRGGBBAA input.
                        Color.parseColor(color)
                    }
                }
            } catch (@Suppress("SwallowedException") e: Exception) {
                // Unparseable color strings yield null
                null
            }
        }

        /**
         * Shifts a color's hue while preserving lightness and saturation.
         * @param color Android color integer (0xAARRGGBB format)
         * @param degrees Degrees to shift hue (positive = clockwise, negative = counter-clockwise)
         * @return An Android color integer with shifted hue
         */
        @Suppress("SameParameterValue")
        fun shiftHue(color: Int, degrees: Float): Int {
            // HSVToColor is called without an alpha, so the result is always opaque whatever the
            // input alpha.
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            // Kotlin's % keeps the sign of the dividend, so a hue of 10 shifted by -30 gives -20,
            // which the next step wraps to 340.
            hsv[0] = (hsv[0] + degrees) % 360f
            if (hsv[0] < 0) {
                hsv[0] += 360f
            }
            return Color.HSVToColor(hsv)
        }

        /**
         * Gets the AI-powered color variant for a given brand color.
         * Uses the theme's branded color, applies a hue shift and, if [brandedContrastingColor] is given, adjusts it for contrast.
         */
        @JvmStatic
        fun getAIPoweredColor(context: Context, theme: IPETheme?, color: IPETheme.BrandedColor, brandedContrastingColor: IPETheme.BrandedColor? = null): Int? {
            if (theme == null) {
                return null
            }
            val brandColor = theme.getBrandedColor(context, color)
            // Shift hue by -30 degrees for AI-powered variant
            val shiftedColor = shiftHue(brandColor, -30f)

            // Ensure contrast
            val contrastingColor = brandedContrastingColor?.let { theme.getBrandedColor(context, it) }
            if (contrastingColor != null) {
                // Darkening is forced here whatever the two luminances are.
                return getContrastCompliantColor(context, shiftedColor, contrastingColor, forceDarken = true)
            }

            return shiftedColor
        }

        /**
         * Adjusts a color to ensure WCAG-compliant contrast ratio against a background color.
         * @param colorToAdjust The color to adjust (Android color integer)
         * @param backgroundColor The background color to contrast against (Android color integer)
         * @param forceDarken If true, always darken the color instead of checking luminance
         * @param targetContrastRatio The target WCAG contrast ratio (default 4.5 for AA compliance)
         * @return An Android color integer with adjusted contrast
         */
        @JvmStatic
        fun getContrastCompliantColor(context: Context, colorToAdjust: Int, backgroundColor: Int, forceDarken: Boolean, targetContrastRatio: Double = WCAG_CONTRAST_RATIO): Int {
            val colorLuminance = AndroidColorUtils.calculateLuminance(colorToAdjust)
            val backgroundLuminance = AndroidColorUtils.calculateLuminance(backgroundColor)

            // If the color doesn't contrast with background, darken or lighten it
            val fallBackColor: Int
            val satChange: Float
            val darkenChange: Float
            // forceDarken skips the luminance comparison, so the color is pushed toward black.
            if (colorLuminance < backgroundLuminance || forceDarken) {
                // Background is lighter, need darker color
                fallBackColor = context.resources.getColor(R.color.wp_Black, null)
                satChange = 0.005f
                darkenChange = -0.01f
            } else {
                // Background is darker, need lighter color
                fallBackColor = context.resources.getColor(R.color.wp_White, null)
                satChange = -0.005f
                darkenChange = 0.01f
            }

            // Tint step by step until the contrast ratio is met or the fallback color is reached
            var adjustedColor = colorToAdjust
            // Each pass moves lightness by 0.01 and saturation by 0.005, so lightness crosses its
            // whole 0 to 1 range in about 100 passes. The comparison with fallBackColor covers the
            // RGB channels only, since the input's alpha is kept on each pass.
            while (AndroidColorUtils.calculateContrast(adjustedColor, backgroundColor) < targetContrastRatio && (adjustedColor and 0xFFFFFF) != (fallBackColor and 0xFFFFFF)) {
                adjustedColor = tintColor(adjustedColor, satChange, darkenChange)
            }
            return adjustedColor
        }

        fun tintColor(colorToAdjust: Int, saturation: Float, darken: Float): Int {
            val hsl = FloatArray(3)
            AndroidColorUtils.colorToHSL(colorToAdjust, hsl)
            // Clamping keeps saturation and lightness within 0..1 however many steps are applied.
            hsl[1] = (hsl[1] + saturation).coerceIn(0f..1f)
            hsl[2] = (hsl[2] + darken).coerceIn(0f..1f)
            // HSLToColor returns an opaque color, so the input's alpha is put back.
            return AndroidColorUtils.setAlphaComponent(AndroidColorUtils.HSLToColor(hsl), Color.alpha(colorToAdjust))
        }
    }
}
