/*
 * Turns resolved presentation attributes into Android Paint objects for one shape: an optional
 * stroke paint, an optional fill paint, or an error message when a colour cannot be parsed.
 * getPaint builds the stroke first, then the fill with a black default. It then applies opacity to
 * both paints and fill-opacity to the fill alone, using getColor to parse both colours. getPaints
 * hands the drawing code whichever paints exist, fill before stroke.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformHelper
import kotlin.math.max
import kotlin.math.min

/**
 * When getPaint sets error, it leaves both paints null.
 */
data class PresentationPaint(
    val fill: Paint?,
    val stroke: Paint?,
    val error: String?,
) {

    fun getPaints(): List<Paint> {
        val result = mutableListOf<Paint>()
        fill?.let { result.add(it) }
        stroke?.let { result.add(it) }
        return result
    }

    companion object {
        /**
         * Returns early with only an error as soon as the stroke or fill colour fails to parse, so
         * a bad stroke colour also prevents any fill paint.
         */
        fun getPaint(canvas: ISVGCanvas, viewBox: Rect, attributes: PresentationAttributes): PresentationPaint {
            var strokePaint: Paint? = null
            var fillPaint: Paint? = null

            // Create stroke paint object
            if (!attributes.stroke.isNullOrBlank()) {

                val strokeColorResponse = getColor(attributes.stroke)
                if (strokeColorResponse.second != null) return PresentationPaint(null, null, strokeColorResponse.second)
                else if (strokeColorResponse.first != null) {
                    strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    strokePaint.color = strokeColorResponse.first!!
                    strokePaint.style = Paint.Style.STROKE

                    // A missing or unparsable width falls back to 1 before being passed through
                    // TransformHelper.convertXToVP with the viewBox and canvas.
                    val strokeWidth = (attributes.strokeWidth?.toFloatOrNull() ?: 1.0f)
                    strokePaint.strokeWidth = TransformHelper.convertXToVP(strokeWidth, viewBox, canvas)

                    // The miter limit is clamped to at least 1
                    val strokeMiterLimit = (attributes.strokeMiterLimit?.toFloatOrNull() ?: 4.0f)
                    strokePaint.strokeMiter = max(1.0f, strokeMiterLimit)

                    // Unknown or missing cap and join names fall back to butt and miter.
                    strokePaint.strokeCap = when (attributes.strokeLineCap?.lowercase()) {
                        "butt" -> Paint.Cap.BUTT
                        "round" -> Paint.Cap.ROUND
                        "square" -> Paint.Cap.SQUARE
                        else -> Paint.Cap.BUTT
                    }

                    strokePaint.strokeJoin = when (attributes.strokeLineJoin?.lowercase()) {
                        "miter" -> Paint.Join.MITER
                        "bevel" -> Paint.Join.BEVEL
                        "round" -> Paint.Join.ROUND
                        "miter-clip" -> Paint.Join.MITER // Not supported here; falls back to miter
                        "arcs" -> Paint.Join.MITER // Android does not have arcs join style
                        else -> Paint.Join.MITER
                    }
                }
            }

            // Set style of the fill paint
            if (!attributes.fill.isNullOrBlank()) {
                val strokeColorResponse = getColor(attributes.fill)
                if (strokeColorResponse.second != null) return PresentationPaint(null, null, strokeColorResponse.second)
                else if (strokeColorResponse.first != null) {
                    fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                    fillPaint.color = strokeColorResponse.first!!
                    fillPaint.style = Paint.Style.FILL
                }
            }

            // If no fill paint exists and fill is not "none", add a default black fill
            if (fillPaint == null && attributes.fill?.lowercase() != "none") {
                fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                fillPaint.color = Color.BLACK
                fillPaint.style = Paint.Style.FILL
            }

            // Figure out the opacity
            if (!attributes.opacity.isNullOrBlank()) {
                val opacity = attributes.opacity?.toFloatOrNull() ?: 1.0f
                // Opacity 0.5 gives 127 after truncation. Values below 0 or above 1 clamp to 0 and
                // 255, and unparsable text counts as 1. Setting alpha replaces any alpha the
                // colour itself carried.
                val opacityNumber = max(0, min(255, (opacity * 255).toInt()))
                strokePaint?.alpha = opacityNumber
                fillPaint?.alpha = opacityNumber
            }

            // Figure out the fill opacity
            if (!attributes.fillOpacity.isNullOrBlank()) {
                val opacity = attributes.fillOpacity?.toFloatOrNull() ?: 1.0f
                // Without an opacity attribute, the fill's alpha still comes from its colour, so
                // an opaque fill with fill-opacity 0.4 ends at 255 * 102 / 255 = 102.
                val opacityNumber = max(0, min(255, (opacity * 255).toInt()))
                // This is multiplied with the alpha from opacity. Opacity 0.5
                // with fill-opacity 0.5 leaves the fill at 63.
                fillPaint?.let { it.alpha = it.alpha * opacityNumber / 255 }
            }

            return PresentationPaint(fill = fillPaint, stroke = strokePaint, null)
        }

        private fun getColor(colorString: String?): Pair<Int?, String?> {
            // Starts at black, so a null or blank string returns black with no error, though
            // getPaint only calls this with non-blank text.
            var color: Int? = Color.BLACK
            if (!colorString.isNullOrBlank()) {
                // Both keywords are matched case-sensitively, unlike the cap and join names in
                // getPaint.
                if (colorString == "none") return Pair(null, null)
                else if (colorString == "currentColor") return Pair(Color.BLACK, null) // currentColor is treated as black
                else try {
                    // Only a four-character #RGB string is expanded, so "#abc" becomes "#aabbcc".
                    // Every other form goes unchanged to Color.parseColor.
                    color = if (colorString.length == 4 && colorString.startsWith("#")) {
                        // Expand shorthand #RGB into #RRGGBB, which Color.parseColor accepts
                        Color.parseColor("${colorString[0]}${colorString[1]}${colorString[1]}" +
                                "${colorString[2]}${colorString[2]}" +
                                "${colorString[3]}${colorString[3]}")
                    } else Color.parseColor(colorString)
                } catch (e: Exception) {
                    // Any parse exception becomes an error message carrying the exception's text
                    // instead of propagating.
                    return Pair(null, "Invalid Color: ${e.message}")
                }
            }

            return Pair(color, null)
        }
    }
}
