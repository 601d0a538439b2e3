package com.brivitra.patientengagement.core.utilities.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The color arithmetic behind {@link ColorUtil}.
 */
final class ColorUtilLegacy {
    private static final Pattern RGBA = Pattern.compile(
            "\\s*rgba?\\(\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*,\\s*(\\d{1,3})\\s*(?:,\\s*([0-9]*\\.?[0-9]+)\\s*)?\\)\\s*",
            Pattern.CASE_INSENSITIVE);

    private ColorUtilLegacy() {
    }

    /**
     * Reads "rgba(r, g, b, a)" (alpha 0 to 1) or "rgb(r, g, b)".
     * @return the color, or null when the text is not such a color
     */
    static Integer parseRGBAString(String rgbaString) {
        if (rgbaString == null) {
            return null;
        }
        Matcher matcher = RGBA.matcher(rgbaString);
        if (!matcher.matches()) {
            return null;
        }
        int red = Integer.parseInt(matcher.group(1));
        int green = Integer.parseInt(matcher.group(2));
        int blue = Integer.parseInt(matcher.group(3));
        if (red > 255 || green > 255 || blue > 255) {
            return null;
        }
        float alpha = matcher.group(4) != null ? Float.parseFloat(matcher.group(4)) : 1f;
        if (alpha > 1f) {
            return null;
        }
        return argb(Math.round(alpha * 255), red, green, blue);
    }

    static int argb(int alpha, int red, int green, int blue) {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * @return black or white, whichever contrasts more with the background
     */
    static int getContrastingTextColor(Context context, int backgroundColor) {
        return isContrastingTextColorDark(context, backgroundColor) ? Color.BLACK : Color.WHITE;
    }

    static boolean isContrastingTextColorDark(Context context, int backgroundColor) {
        int opaque = ColorUtils.setAlphaComponent(backgroundColor, 255);
        return ColorUtils.calculateContrast(Color.BLACK, opaque) >= ColorUtils.calculateContrast(Color.WHITE, opaque);
    }

    /**
     * Mixes the color with white by the tint value (0 keeps it, 1 gives white) and sets its alpha
     * (0 to 1).
     */
    static int getTintedColor(int color, float tintValue, float alpha) {
        int tinted = ColorUtils.blendARGB(color, Color.WHITE, clamp(tintValue));
        return ColorUtils.setAlphaComponent(tinted, Math.round(clamp(alpha) * 255));
    }

    /**
     * Multiplies the color's saturation by the factor.
     */
    static int saturate(int color, float saturationFactor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[1] = clamp(hsl[1] * saturationFactor);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * Multiplies the color's lightness by the factor.
     */
    static int lighten(int color, float lightnessFactor) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = clamp(hsl[2] * lightnessFactor);
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color));
    }

    /**
     * @return the first color laid over the second with opacity p (0 to 1)
     */
    static int applyTransparency(int color1, int color2, float p) {
        return ColorUtils.blendARGB(color2, color1, clamp(p));
    }

    private static float clamp(float value) {
        return Math.max(0f, Math.min(1f, value));
    }
}
