/*
 * Defines the H1 text style as 25.63 regular black. Its color prefers the current organization's
 * HEADER_TEXT_COLOR branded color.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme

class H1TextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontH1"

    init {
        setFontRamp(FontRamp.H1)
        setFontSize(25.63f)
        setFontWeight(FontWeight.Regular)
        setFontColor(hexToColor("#000000") ?: Color.BLACK)
    }

    /**
     * The branded color wins unless forceUseStyleColor is set. Without a theme or branded color,
     * the black set in init is used.
     */
    override fun fontColor(forceUseStyleColor: Boolean): Int =
        if (forceUseStyleColor) super.fontColor(true) else {
            ContextProvider.getThemeForCurrentOrganization()
                ?.getBrandedColor(getApplicationApi()?.getAppContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR)
                ?: super.fontColor(forceUseStyleColor)
        }
}
