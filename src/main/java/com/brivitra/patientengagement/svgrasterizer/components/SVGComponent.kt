package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile

/**
 * One element of an SVG definition (shape, use, clip path) that can draw itself onto a canvas.
 */
abstract class SVGComponent(val id: String?) {
    /**
     * @return an error message, or null (or blank) when drawing succeeded
     */
    internal abstract fun draw(
        canvas: ISVGCanvas,
        viewBox: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        joinAttributes: PresentationAttributes?
    ): String?
}
