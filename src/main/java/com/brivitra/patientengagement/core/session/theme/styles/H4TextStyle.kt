/*
 * Defines the H4 text style as 18 semibold in dark gray #363636. Its color prefers the current
 * organization's HEADER_TEXT_COLOR branded color.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme

class H4TextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontH4"

    init {
        setFontRamp(FontRamp.H4)
        setFontSize(18f)
        setFontWeight(FontWeight.SemiBold)
        setFontColor( hexToColor("#363636") ?: Color.BLACK)
    }

    /**
     * The branded color wins unless forceUseStyleColor is set. Without a theme or branded color,
     * the dark gray set in init is used.
     */
    override fun fontColor(forceUseStyleColor: Boolean): Int =
        if (forceUseStyleColor) super.fontColor(true) else {
            ContextProvider.getThemeForCurrentOrganization()
                ?.getBrandedColor(getApplicationApi()?.getAppContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR)
                ?: super.fontColor(forceUseStyleColor)
        }
}
