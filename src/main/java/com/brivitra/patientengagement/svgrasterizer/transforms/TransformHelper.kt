/*
 * Builds the Matrix that maps SVG coordinates to canvas pixels. getTransformMatrix splits a
 * transform attribute into Transform objects via parseFunctions and applies each one to a single
 * Matrix in list order. It then post-scales the result by the view-box-to-canvas factor from
 * convertValueToVP. Every failure comes back as a null matrix with a message rather than
 * propagating, whether it is an error pair from parsing or from a transform, or an exception from
 * a constructor or string indexing.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import kotlin.math.max

class TransformHelper {

    companion object {
        // getTransformMatrix will apply a scale to a pre computed matrix defined by "transforms" that translates coordinates within an SVG into pixel locations within a Bitmap
        // The same scale is used on both axes, so the whole view box fits within the canvas
        fun getTransformMatrix(transformStr: String?, canvas: ISVGCanvas, viewBox: Rect): Pair<Matrix?, String?> {
            // Starts as the identity, so a null transform string yields only the view-box scale.
            var resultMatrix = Matrix()
            if (transformStr != null) {
                try {
                    val transformsPair = parseFunctions(transformStr)
                    if (transformsPair.second != null) {
                        return Pair(null, transformsPair.second)
                    }
                    if (transformsPair.first == null) {
                        return Pair(null, "Failed to parse transforms")
                    }

                    // Each transform pre-concatenates, so the last function in the string acts on
                    // points first. For example, translate(10 0) scale(2) maps x=1 to 2 and then
                    // to 12.
                    transformsPair.first?.forEach { transform ->
                        val transformResultPair = transform.transform(resultMatrix)
                        if (transformResultPair.second != null) {
                            return Pair(null, transformResultPair.second)
                        }
                        resultMatrix = transformResultPair.first ?: return Pair(null, "Failed to perform transform")
                    }
                } catch (e : Exception) {
                    return Pair(null, e.message.toString())
                }
            }
            // Post-scaling acts after all SVG transforms, turning view-box units into pixels; both
            // factors come from one ratio, so the aspect is kept.
            resultMatrix.postScale(convertXToVP(1.0f, viewBox, canvas), convertYToVP(1.0f, viewBox, canvas))

            return Pair(resultMatrix, null)
        }

        private fun parseFunctions(transform: String): Pair<List<Transform>?,String?> {
            val transforms = mutableListOf<Transform>()
            // x is the read position; each pass consumes one name(params) function and the spaces
            // after it.
            var x = 0
            while (x < transform.length)
            {
                // For "translate(10 20) scale(2)", the first pass reads name "translate" and
                // params "10 20", skips one space, then reads "scale" with "2". A missing
                // parenthesis makes indexOf return -1 and substring throw, which the caller's try
                // turns into an error pair.
                val openingParenIdx = transform.indexOf("(", x)
                val transformName = transform.substring(x, openingParenIdx)
                x = openingParenIdx + 1

                val closingParenIdx = transform.indexOf(")", x)
                val parameters = transform.substring(x, closingParenIdx)
                when(transformName){
                    "matrix" -> transforms.add(MatrixTransform(parameters))
                    "rotate" -> transforms.add(RotateTransform(parameters))
                    "scale" -> transforms.add(ScaleTransform(parameters))
                    "translate" -> transforms.add(TranslateTransform(parameters))
                    else -> {
                        return Pair(null, "Invalid transform function $transformName")
                    }
                }
                x = closingParenIdx + 1
                while(x < transform.length && transform[x] == ' '){
                    x++
                }
            }
            return Pair(transforms, null)
        }

        /**
         * The X and Y variants share one formula, so both axes receive the same factor.
         */
        fun convertXToVP(x: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            return convertValueToVP(x, viewBox, canvas)
        }

        private fun convertYToVP(y: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            return convertValueToVP(y, viewBox, canvas)
        }

        private fun convertValueToVP(value: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            // Divides by the larger of the view box to canvas ratios, so the view box fits the canvas on both axes
            val widthScale = viewBox.width().toFloat()/canvas.width.toFloat()
            val heightScale = viewBox.height().toFloat()/canvas.height.toFloat()
            // Example: a 200x100 view box on a 100x100 canvas gives ratios 2 and 1. The scale is
            // 2, so one view-box unit becomes 0.5 pixels on both axes.
            val scale = max(widthScale, heightScale)

            return value / scale

        }
    }

}
