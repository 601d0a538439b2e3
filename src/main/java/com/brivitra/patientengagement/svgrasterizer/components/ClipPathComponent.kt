package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile

/**
 * A `<clipPath>`: draws nothing itself; its shapes together form the clip that other components use.
 */
internal class ClipPathComponent(id: String?, val definition: SVGDefinition) : SVGComponent(id) {

    /** A new path on each read (callers transform it in place), the union of the shapes' paths. */
    val clipPath: Path
        get() {
            val path = Path()
            definition.svgComponents.filterIsInstance<PresentationAttributeSVGComponent>().forEach { component ->
                component.getDrawPath().first?.let { path.addPath(it) }
            }
            return path
        }

    override fun draw(
        canvas: ISVGCanvas,
        viewBox: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        joinAttributes: PresentationAttributes?
    ): String? = null
}
