/*
 * Holds a card's corner radius, fill, shadow and border values, starting from defaults of radius
 * 8, a white fill, a black shadow and no border. applyThemeStyle overwrites these from a
 * ThemeStyle's attributes, and the ICardStyle getters expose them with elevation derived from the
 * shadow.
 */
package com.brivitra.patientengagement.core.session.theme.styles

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.brivitra.patientengagement.core.session.theme.models.ThemeStyle
import java.io.Serializable

open class CardStyle : ICardStyle, Serializable {
    private var borderRadius: Float = 8f
    private var fillColor: Int = hexToColor("#ffffff") ?: android.graphics.Color.WHITE
    private var dropShadowColor: Int? = hexToColor("#000000") ?: android.graphics.Color.BLACK
    private var borderWidth: Float? = null
    private var borderColor: Int? = null

    override fun cornerRadius(): Float {
        return borderRadius
    }

    /**
     * Any shadow color gives elevation 2. A style applied without a valid DropShadowColor clears
     * the shadow, so elevation drops to 0.
     */
    override fun elevation(): Float {
        return if (dropShadowColor == null) 0f else 2f
    }

    override fun dropShadow(): Int? {
        return dropShadowColor
    }

    override fun fillColor(): Int {
        return fillColor
    }

    override fun borderColor(): Int? {
        return borderColor
    }

    /**
     * A width of 1 is reported when no BorderWidth has been applied.
     */
    override fun borderWidth(): Float {
        return borderWidth ?: 1f
    }

    override fun getThemeStyleName(): String {
        return "CardView"
    }

    /**
     * A null style changes nothing. Radius, fill and width change only when their attribute
     * parses, but border color and shadow color are always overwritten and become null when their
     * attribute is missing or unparseable.
     */
    fun applyThemeStyle(style: ThemeStyle?) {
        style?.let { safeStyle ->
            safeStyle.getAttributeValue("BorderRadius")?.toFloatOrNull()?.let { borderRadius = it }
            safeStyle.getAttributeValue("FillColor")?.let { color -> hexToColor(color)?.let { fillColor = it } }
            safeStyle.getAttributeValue("BorderWidth")?.toFloatOrNull()?.let { borderWidth = it }
            borderColor = safeStyle.getAttributeValue("BorderColor")?.let { hexToColor(it) }
            dropShadowColor = safeStyle.getAttributeValue("DropShadowColor")?.let { hexToColor(it) }

            // The alpha value of the drop shadow color is ignored.
            dropShadowColor?.let { shadowColor ->
                val colorWithoutAlpha = Color(shadowColor)
                // Rebuilding from RGB alone gives full opacity, so 0x80112233 becomes 0xFF112233.
                dropShadowColor = Color(
                    red = colorWithoutAlpha.red,
                    green = colorWithoutAlpha.green,
                    blue = colorWithoutAlpha.blue
                ).toArgb()
            }
        }
    }
}
