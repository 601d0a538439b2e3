package com.brivitra.patientengagement.core.session.theme

import com.brivitra.patientengagement.core.session.IPETheme

/**
 * Gives the branded colors of a theme.
 */
interface IBrandedColorProvider {
    /**
     * @return the color as a packed ARGB int, or null when the theme has none for it
     */
    fun getBrandedColor(color: IPETheme.BrandedColor): Int?
}
