package com.brivitra.patientengagement.core.utilities.color

import android.content.Context
import android.graphics.Color
import androidx.annotation.VisibleForTesting
import com.brivitra.patientengagement.core.compat.getColorCompat
import kotlin.jvm.JvmStatic

/**
 * Contains various utility methods related to color manipulation and conversion.
 */
object ColorUtil {
    /**
     * Takes a String representation of an RGBA value in the form `rgba(<r>,<g>,<b>,<alpha>)`, where `<r>`, `<g>`, and `<b>` are 0-255, and `<alpha>` is 0-1.
     * Parses and returns the Int value of the color, or returns null if the string could not be parsed or was >1 character long.
     * This method should only be used for parsing RGBA values made up of `0-1`. For hex-represented colors like `#AABBCCDD`, use `Color.parseColor(...)`.
     * Note that the Alpha value can contain one decimal point.
     * @param rgbaString Should be in the format of `rgba(<r>, <g>, <b>, <alpha>)`, where `<r>`, `<g>`, and `<b>` are 0-255, and `<alpha>` is 0-1.
     */
    @Suppress("unused")
    @VisibleForTesting
    @JvmStatic
    fun parseRGBAString(rgbaString: String?): Int? = ColorUtilLegacy.parseRGBAString(rgbaString)

    /** Converts the supplied alpha, red, green, and blue integer values (0-255) into an integer representation of the color. */
    @VisibleForTesting
    @Suppress("unused")
    @JvmStatic
    fun argb(alpha: Int, red: Int, green: Int, blue: Int): Int = ColorUtilLegacy.argb(alpha, red, green, blue)

    /** Given a background color, returns an integer representation of the color that higher contrast sits on the given color. */
    @JvmStatic
    fun getContrastingTextColor(context: Context, backgroundColor: Int): Int =
        ColorUtilLegacy.getContrastingTextColor(context, backgroundColor)

    /** Given a background color, returns a Boolean value indicating whether the contrasting text color should be considered "dark". */
    @JvmStatic
    fun isContrastingTextColorDark(context: Context, backgroundColor: Int): Boolean =
        ColorUtilLegacy.isContrastingTextColorDark(context, backgroundColor)

    /**
     * Delegates to ColorUtilLegacy.getTintedColor with its arguments unchanged.
     */
    @Suppress("unused")
    @VisibleForTesting
    @JvmStatic
    fun getTintedColor(color: Int, tintValue: Float, alpha: Float): Int = ColorUtilLegacy.getTintedColor(color, tintValue, alpha)

    /** Given a color, returns a more saturated version of the color by the given saturation factor. */
    @Suppress("unused")
    @VisibleForTesting
    @JvmStatic
    fun saturate(color: Int, saturationFactor: Float): Int = ColorUtilLegacy.saturate(color, saturationFactor)

    /** Given a color, returns a lighter version of that color by the given lightness factor. */
    @Suppress("unused")
    @VisibleForTesting
    @JvmStatic
    fun lighten(color: Int, lightnessFactor: Float): Int = ColorUtilLegacy.lighten(color, lightnessFactor)

    /** Sets the alpha content of first color to p and blends second color into first color */
    @Suppress("unused")
    @VisibleForTesting
    @JvmStatic
    fun applyTransparency(color1: Int, color2: Int, p: Float): Int = ColorUtilLegacy.applyTransparency(color1, color2, p)

    /** Returns the color resource associated with [colorResourceId], or `null` if [colorResourceId] is not a valid color resource or [context] is somehow `null`.
     * This method will also return `null` if a `Resources.NotFoundException` occurs. */
    @JvmStatic
    fun getColorOrNull(context: Context?, colorResourceId: Int): Int? =
            runCatching { context?.resources?.let { it.getColorCompat(colorResourceId) } }.getOrNull()

    /** Returns the color resource associated with [colorResourceId], or black (#FF000000) if [context] is somehow `null`.
     * This method will NOT handle a `Resources.NotFoundException` and WILL throw if [colorResourceId] cannot be found in PE's resources. */
    @JvmStatic
    fun getColorOrBlack(context: Context?, colorResourceId: Int): Int {
        // A null context yields opaque black instead of throwing. Unlike getColorOrNull, a missing
        // resource is not caught here, so callers wanting null on failure should use
        // getColorOrNull.
        return if (context != null) {
            // The color is resolved against this context's theme, so themed resources can differ
            // between contexts.
            context.getColor(colorResourceId)
        } else {
            // Color.BLACK is 0xFF000000, fully opaque.
            Color.BLACK
        }
    }
}
