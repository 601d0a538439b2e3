package com.brivitra.patientengagement.core.session.theme.styles

import com.brivitra.patientengagement.core.session.theme.IBrandedColorProvider
import com.brivitra.patientengagement.core.session.theme.models.ThemeSettings
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle

object StyleProvider {
    /**
     * Builds one style per FontRamp in entry order, with theme file attributes applied over each
     * default.
     */
    @JvmStatic
    fun getAllTextStyles(
        themeSettings: ThemeSettings,
        colorProvider: IBrandedColorProvider?
    ): List<ITextStyle> {
        val textStyles = mutableListOf<ITextStyle>()

        for (fontRamp in FontRamp.entries) {
            val style = fontRamp.getDefaultStyle(colorProvider)
            // Only TextStyle can take theme attributes, so any other default is left out of the
            // result entirely.
            if (style is TextStyle) {
                // A missing entry gives null, which applyThemeStyle ignores, so the defaults stay.
                val textStyle: ThemeStyle? = themeSettings.getStyle(style.getThemeStyleName())
                style.applyThemeStyle(textStyle)
                textStyles.add(style)
            }
        }
        return textStyles
    }

    /**
     * Gets a generic card style used for non-interactable (flat, static visuals) cards
     *
     * @return ICardStyle for a static card
     */
    @JvmStatic
    fun getCardStyle(themeSettings: ThemeSettings): ICardStyle {
        val cardStyle = RegularCardStyle()
        // The name comes from the card style itself, so each card type reads its own theme entry.
        cardStyle.applyThemeStyle(themeSettings.getStyle(cardStyle.getThemeStyleName()))
        return cardStyle
    }

    /**
     * Gets a generic card style used for interactable cards
     *
     * @return ICardStyle for an interactable (it may or may not respond to press) card
     */
    @JvmStatic
    fun getInteractiveCardStyle(themeSettings: ThemeSettings): ICardStyle {
        val cardStyle = InteractiveCardStyle()
        cardStyle.applyThemeStyle(themeSettings.getStyle(cardStyle.getThemeStyleName()))
        return cardStyle
    }
}
