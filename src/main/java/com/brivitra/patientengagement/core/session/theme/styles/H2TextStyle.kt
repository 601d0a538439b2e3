/*
 * Defines the H2 text style as 22.78 regular black. Its color prefers the current organization's
 * HEADER_TEXT_COLOR branded color.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme

class H2TextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontH2"

    init {
        setFontRamp(FontRamp.H2)
        setFontSize(22.78f)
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
