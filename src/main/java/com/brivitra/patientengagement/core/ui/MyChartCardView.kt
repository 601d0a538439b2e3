/*
 * A card view that takes its corner radius, elevation, shadow color, border and fill from the
 * current theme's card style. It picks the interactive or the regular style from a flag, which
 * comes from the isInteractable XML attribute or from setInteractable. Each change of the flag
 * applies the whole style again. Applying a style stores a border color, width and radius in a
 * Paint, and onDraw strokes that Paint as a rounded rectangle over the card.
 */
package com.brivitra.patientengagement.core.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.ICardStyle
import com.brivitra.patientengagement.core.utilities.UiUtil

open class MyChartCardView : CardView {
    private var borderCornerRadius = 0f
    private var borderPaint = Paint()
    private val borderPath = Path()
    private var isInteractable = false

    fun setInteractable(interactable: Boolean) {
        isInteractable = interactable
        applyCardStyle()
    }

    fun isInteractiveCard() = isInteractable

    /**
     * Replaces only the border color, while the width and radius still come from the current
     * style. A later style application, for example through setInteractable, resets the color to
     * the style's own.
     */
    fun setBorderColor(borderColor: Int) {
        setBorderColor(this, getCardStyle(isInteractiveCard()), borderColor)
    }

    private fun applyCardStyle() {
        applyCardStyle(this, getCardStyle(isInteractiveCard()))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // When the XML attribute is present, parseAttributes has already applied the style through
        // setInteractable. The call below applies it again with the same flag.
        parseAttributes(attrs)
        applyCardStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        parseAttributes(attrs)
        applyCardStyle()
    }

    constructor(context: Context) : super(context) {
        applyCardStyle()
    }

    private fun parseAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyChartCardView)
            setInteractable(typedArray.getBoolean(R.styleable.MyChartCardView_isInteractable, false))
            typedArray.recycle()
        }
    }

    private fun configureBorderPaint(borderColor: Int, cornerRadius: Float, borderWidth: Float) {
        borderCornerRadius = cornerRadius
        borderPaint = Paint()
        borderPaint.color = borderColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = floatArrayOf(
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius,
            borderCornerRadius
        )
        borderPath.reset()
        // All eight radii (x and y for each corner) equal the stored pixel radius, so the border
        // follows the card's rounded corners. It is drawn after super.onDraw, so it lies on top of
        // what that call draws.
        borderPath.addRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, Path.Direction.CW)
        canvas.drawPath(borderPath, borderPaint)
    }

    companion object {
        /**
         * Get the style this card should have
         * @param isInteractable If this card should be interactable
         * @return The style this card should have
         */
        internal fun getCardStyle(isInteractable: Boolean): ICardStyle {
            // A current theme is required. The !! throws if there is none, and every constructor
            // reaches this call.
            val theme = PEThemeProvider.getCurrentPETheme()!!
            return if (isInteractable) theme.getInteractiveCardStyle() else theme.getCardStyle()
        }

        /**
         * Apply a cardstyle to this card
         *
         * @param cardStyle The style this card should be styled with
         */
        private fun applyCardStyle(card: MyChartCardView, cardStyle: ICardStyle) {
            card.setRadius(UiUtil.convertDPtoPX(card.context, cardStyle.cornerRadius()))
            card.elevation = UiUtil.convertDPtoPX(card.context, cardStyle.elevation())
            // Shadow colors change only when the style supplies one. Otherwise the view keeps the
            // shadow colors it already has.
            cardStyle.dropShadow()?.let { color ->
                card.outlineAmbientShadowColor = color
                card.outlineSpotShadowColor = color
            }
            setBorderColor(card, cardStyle)
            card.setCardBackgroundColor(cardStyle.fillColor())
        }

        private fun setBorderColor(card: MyChartCardView, cardStyle: ICardStyle, overrideColor: Int? = null) {
            // An explicit color wins, then the style's border color. With neither, the border is
            // transparent and nothing visible is drawn. The corner radius and border width are
            // converted from dp to pixels.
            val borderColor = overrideColor ?: cardStyle.borderColor() ?: Color.TRANSPARENT
            card.configureBorderPaint(
                borderColor,
                UiUtil.convertDPtoPX(card.context, cardStyle.cornerRadius()),
                UiUtil.convertDPtoPX(card.context, cardStyle.borderWidth())
            )
        }
    }
}
