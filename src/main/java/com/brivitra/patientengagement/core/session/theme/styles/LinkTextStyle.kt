/*
 * Defines the text style for links. Its size, weight and default color are fixed once at
 * construction, but its color is worked out again on every fontColor call, so a change in the
 * organization theme is picked up. getAllTextStyles looks up custom settings for it under the name
 * FontLink.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import android.graphics.Color
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider

class LinkTextStyle(colorProvider: IBrandedColorProvider?) : TextStyle() {

    init {
        fontRamp = FontRamp.Link
        fontSize = 16f
        fontWeight = FontWeight.Regular
        // If the hex string cannot be parsed, the color falls back to black.
        fontColor = "#246fb5".hexToColor() ?: Color.BLACK
        overrideTheme = colorProvider
    }

    override fun getThemeStyleName(): String {
        return "FontLink"
    }

    override fun fontColor(forceUseStyleColor: Boolean): Int {
        // The override theme's link color wins, then the organization theme's, then the style's own color
        overrideTheme?.getBrandedColor(IPETheme.BrandedColor.LINK_COLOR)?.let { return it }
        // forceUseStyleColor skips only the organization theme. An override theme's link color has
        // already been returned above, so even a forced call gives that color when the override
        // defines one.
        if (!forceUseStyleColor) {
            return ContextProvider.getThemeForCurrentOrganization()?.getBrandedColor(getApplicationApi()?.getAppContext(), IPETheme.BrandedColor.LINK_COLOR) ?: super.fontColor(forceUseStyleColor)
        } else {
            return super.fontColor(forceUseStyleColor)
        }
    }
}
