package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.Rect

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformHelper

/**
 * This is the abstract class for the individual svg symbols that could be drawn on to the Canvas.
 */
abstract class PresentationAttributeSVGComponent(id: String?, val attributes: PresentationAttributes): SVGComponent(id) {

    /**
     * This draws the SVG onto the Canvas. This should not be overridden and get modified
     *
     * @param canvas - the ISVGCanvas context to draw on. This needs to be non-null
     * @param viewBox - the view box metadata
     * @param forSvg - the svg definition for shared resources
     * @param joinAttributes - the optional joining of attributes if the parent defined them
     * @return String? - error message associated with drawing, null if successful
     */
    final override fun draw(
        canvas: ISVGCanvas,
        viewBox: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        joinAttributes: PresentationAttributes?
    ): String? {
        // The transform and the paint both need the view box, so drawing stops without one.
        if (viewBox == null) {
            return "Invalid ViewBox"
        }
        // Attributes from the parent are merged into this component's own attributes before use.
        val resultAttributes = PresentationAttributes.join(base = attributes, join = joinAttributes)
        val transform = TransformHelper.getTransformMatrix(resultAttributes.transform, canvas, viewBox)
        if (transform.second != null) {
            return transform.second
        }
        val matrix = transform.first ?: return "Invalid transform matrix"
        val path = getDrawPath()
        val drawPath = path.first ?: return "Invalid path"
        val presentationPaint = PresentationPaint.getPaint(canvas, viewBox, resultAttributes)
        if (presentationPaint.error != null) {
            return presentationPaint.error
        }
        // The path is transformed in place. This happens only after the paint is known to be
        // valid.
        drawPath.transform(matrix)

        // Set up the clip pointer for this path for all paints
        val clipMarkers = getClipPath(forSvg, resultAttributes)
        if (clipMarkers.second != null) {
            return clipMarkers.second
        }
        val clipPointer = clipMarkers.first
        // The clip uses the same matrix so that it lines up with the transformed path.
        clipPointer?.transform(matrix)
        // Every early return comes before this call, so every clip set here is restored below.
        canvas.clipPath(clipPointer)
        for (item in presentationPaint.getPaints()) {
            // We are drawing to the canvas
            canvas.drawPath(drawPath, item)
        }
        // The clip is restored only after all paints (for example fill and stroke) have drawn.
        canvas.restoreClipPath()
        // Any message from getDrawPath is returned even though the path was drawn.
        return path.second
    }

    /**
     * This gets the drawable path for this component
     * @return Pair<Path?, String?> - returns the drawable path with the optional error message
     */
    abstract fun getDrawPath(): Pair<Path?, String?>

    /**
     * This gets the clip path referenced by the attributes, either from the shared resources in forSvg or parsed inline
     * @return Pair<Path?, String?> - returns the drawable path with the optional error message
     */
    private fun getClipPath(forSvg: SVGDefinition, useAttributes: PresentationAttributes): Pair<Path?, String?> {
        // If there is no clip-path attribute, the path is drawn unclipped and no error is
        // reported.
        val clipPathString = useAttributes.clipPath ?: return Pair(null, null)
        if (clipPathString.startsWith("url(#")) {
            try {
                // 5 is the length of "url(#", so "url(#c1)" gives the key "c1". If there is no
                // ")", substring throws and the catch reports the error.
                val key = clipPathString.substring(5, clipPathString.indexOf(")"))
                return forSvg.getClipPath(key)?.let { Pair(first = it, second = null) } ?: Pair(first = null, second = "Unable to find clip path for key")
            } catch (exception: Exception) {
                return Pair(null, exception.message.toString())
            }
        } else if (clipPathString.startsWith("path('")) {
            try {
                // 6 is the length of "path('", so "path('M0 0L1 1')" gives "M0 0L1 1".
                val pathValue = clipPathString.substring(6, clipPathString.indexOf("')"))
                val parseResult = PathParser(pathValue).parse()
                if (parseResult.error != null) {
                    return Pair(null, parseResult.error)
                }
                return Pair(parseResult.path, null)
            } catch (exception: Exception) {
                return Pair(null, exception.message.toString())
            }
        }
        // Any other clip-path form is reported as an error rather than ignored.
        return Pair(null, "Invalid Clip Path Pointer")
    }
}
