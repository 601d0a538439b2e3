/*
 * Defines the Display text style as 25.63 semibold black. Its color prefers the current
 * organization's HEADER_TEXT_COLOR branded color.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme

class DisplayTextStyle : TextStyle() {
    override fun getThemeStyleName(): String = "FontDisplay"

    init {
        setFontRamp(FontRamp.Display)
        setFontSize(25.63f)
        setFontWeight(FontWeight.SemiBold)
        setFontColor(hexToColor("#000000") ?: Color.BLACK)
    }

    /**
     * Unless forced to use the style color, it returns the branded header color. It falls back to
     * the style's own color when there is no theme or the branded color is null.
     */
    override fun fontColor(forceUseStyleColor: Boolean): Int =
        if (forceUseStyleColor) super.fontColor(true) else {
            ContextProvider.getThemeForCurrentOrganization()
                ?.getBrandedColor(getApplicationApi()?.getAppContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR)
                ?: super.fontColor(forceUseStyleColor)
        }
}
