/*
 * Supplies a fixed theme so composable previews can render without an organization's branding. It
 * has no background image and keeps the to-do theme on. Each branded colour maps to one of a few
 * constant colours, whatever the context.
 */
package com.brivitra.patientengagement.core.compose

import android.content.Context
import android.graphics.Color
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.IPETheme.BrandedColor

/**
 * The theme composable previews use when no organization theme is loaded: fixed default colours.
 */
object PreviewTheme : IPETheme {
    override val backgroundImageUrl: String? = null

    override fun shouldTurnOffToDoTheme(context: Context): Boolean = false

    /**
     * The context is never read, so null works here. Any colour not named in a branch falls
     * through to the dark grey of the else branch.
     */
    override fun getBrandedColor(context: Context?, color: BrandedColor): Int = when (color) {
        BrandedColor.BACKGROUND_COLOR, BrandedColor.INFORMATIONAL_BACKGROUND_COLOR -> Color.WHITE
        // Header, tint, link, neutral-button and bar-button colours all share one blue.
        BrandedColor.HEADER_BACKGROUND_COLOR, BrandedColor.LEGACY_HEADER_BACKGROUND_COLOR,
        BrandedColor.STATUS_BAR_TINT_COLOR, BrandedColor.TINT_COLOR, BrandedColor.LINK_COLOR,
        BrandedColor.NEUTRAL_BUTTON_COLOR, BrandedColor.BAR_BUTTON_COLOR -> Color.parseColor("#0091EA")
        // Positive colours and the login button share one green.
        BrandedColor.POSITIVE_BUTTON_COLOR, BrandedColor.POSITIVE_SEMANTIC_COLOR,
        BrandedColor.POSITIVE_TEXT_COLOR, BrandedColor.LOGIN_BUTTON_COLOR -> Color.parseColor("#09AA71")
        BrandedColor.NEGATIVE_BUTTON_COLOR, BrandedColor.NEGATIVE_SEMANTIC_COLOR,
        BrandedColor.NEGATIVE_TEXT_COLOR, BrandedColor.UNREAD_INDICATOR_DOT_COLOR -> Color.parseColor("#D75E56")
        BrandedColor.POSITIVE_BACKGROUND_COLOR -> Color.parseColor("#E3F5EE")
        // Warning backgrounds reuse the negative background tint, so previews cannot tell the two
        // apart.
        BrandedColor.NEGATIVE_BACKGROUND_COLOR, BrandedColor.WARNING_BACKGROUND_COLOR -> Color.parseColor("#FBEBEA")
        // Text drawn on the coloured headers, bars and buttons is white.
        BrandedColor.HEADER_TEXT_COLOR, BrandedColor.BAR_TEXT_COLOR, BrandedColor.BAR_TINT_COLOR,
        BrandedColor.POSITIVE_BUTTON_TEXT_COLOR, BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR,
        BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, BrandedColor.LOGIN_BUTTON_TEXT_COLOR,
        BrandedColor.SIGNUP_BUTTON_TEXT_COLOR -> Color.WHITE
        else -> Color.parseColor("#333333")
    }
}
