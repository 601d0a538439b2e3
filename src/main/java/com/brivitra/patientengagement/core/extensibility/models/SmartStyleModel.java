/*
 * Carries style values under the JSON names given by SerializedName: colors as hex strings, and
 * sizes and fonts as CSS-like strings. getSmartStyleModelFromTheme fills the color slots from the
 * theme's branded colors through toHexString. It supplies fixed values for the rest and passes
 * everything positionally to the constructor.
 */
package com.brivitra.patientengagement.core.extensibility.models;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.google.gson.annotations.SerializedName;

public class SmartStyleModel {

    @SerializedName("ColorBackground")
    public String ColorBackground;
    @SerializedName("ColorError")
    public String ColorError;
    @SerializedName("ColorHighlight")
    public String ColorHighlight;
    @SerializedName("ColorModalBackdrop")
    public String ColorModalBackdrop;
    @SerializedName("ColorSuccess")
    public String ColorSuccess;
    @SerializedName("ColorText")
    public String ColorText;
    @SerializedName("DimBorderRadius")
    public String DimBorderRadius;
    @SerializedName("DimFontSize")
    public String DimFontSize;
    @SerializedName("DimSpacingSize")
    public String DimSpacingSize;
    @SerializedName("FontFamilyBody")
    public String FontFamilyBody;
    @SerializedName("FontFamilyHeading")
    public String FontFamilyHeading;

    /**
     * Arguments are stored in the order given, so swapping two string arguments silently swaps
     * their fields.
     */
    public SmartStyleModel(String colorBackground, String colorError, String colorHighlight, String colorModalBackdrop,
                           String colorSuccess, String colorText, String dimBorderRadius, String dimFontSize,
                           String dimSpacingSize, String fontFamilyBody, String fontFamilyHeading) {
        ColorBackground = colorBackground;
        ColorError = colorError;
        ColorHighlight = colorHighlight;
        ColorModalBackdrop = colorModalBackdrop;
        ColorSuccess = colorSuccess;
        ColorText = colorText;
        DimBorderRadius = dimBorderRadius;
        DimFontSize = dimFontSize;
        DimSpacingSize = dimSpacingSize;
        FontFamilyBody = fontFamilyBody;
        FontFamilyHeading = fontFamilyHeading;
    }

    public static SmartStyleModel getSmartStyleModelFromTheme(Context context, IPETheme theme) {

        String backgroundColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR));
        String negativeColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR));
        String positiveBackgroundColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));
        // Highlight and success both read POSITIVE_BACKGROUND_COLOR, so the two fields always hold
        // the same hex string.
        String successColor = toHexString(theme.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR));

        // Modal backdrop, text color, the three pixel dimensions and both font families are
        // constants and do not depend on the theme.
        return new SmartStyleModel(
                backgroundColor,
                negativeColor,
                positiveBackgroundColor,
                "#ffffff",
                successColor,
                "#000000",
                "6px",
                "17px",
                "8px",
                "Source Sans Pro, Roboto",
                "Source Sans Pro, Roboto");
    }

    /**
     * Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six uppercase digits, so
     * 0x80FF8800 becomes #FF8800 and 0xFF0000FF becomes #0000FF.
     */
    private static String toHexString(int color) {
        return String.format("#%06X", (0xFFFFFF & color));
    }
}
