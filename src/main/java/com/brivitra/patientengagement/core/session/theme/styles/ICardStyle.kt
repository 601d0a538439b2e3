package com.brivitra.patientengagement.core.session.theme.styles

/**
 * How a themed card looks.
 */
interface ICardStyle {
    fun cornerRadius(): Float

    fun elevation(): Float

    /**
     * @return the shadow color, or null for no shadow
     */
    fun dropShadow(): Int?

    fun fillColor(): Int

    /**
     * @return the border color, or null for no border
     */
    fun borderColor(): Int?

    fun borderWidth(): Float

    /**
     * @return the name of the theme entry that styles this card
     */
    fun getThemeStyleName(): String
}
