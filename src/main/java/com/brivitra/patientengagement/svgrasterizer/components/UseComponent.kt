/*
 * Draws an SVG use reference by resolving a target id from its link attributes. It draws the
 * matching sub-definition component or, failing that, the matching symbol from the file.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Rect
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile

class UseComponent(id: String?, val href: String, val hrefLink: String, val attributes: PresentationAttributes):
    SVGComponent(id) {

    /**
     * Only fragment references like "#logo" give a key; anything without a leading hash gives
     * null.
     */
    private fun stripHash(value: String): String? {
        return if (value.startsWith("#")) value.substring(1) else null
    }

    override fun draw(
        canvas: ISVGCanvas,
        viewBox: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        joinAttributes: PresentationAttributes?
    ): String? {
        val svgComponent = getLinkKey()?.let { key -> forSvg.svgSubDefinitions?.svgComponents?.find { it.id == key } }
        if (svgComponent != null) {
            // A matched component is drawn with this element's own attributes only, and
            // joinAttributes is not merged in on this path.
            return svgComponent.draw(canvas, viewBox, svgFile, forSvg, attributes)
        }

        val symbol = svgFile.symbolDefinitions[getLinkKey()] ?: return "No SVG found for href link"

        // Here this element's attributes win over joinAttributes. The symbol's messages are joined
        // with commas, so an empty list returns an empty string.
        val res = symbol.draw(canvas, svgFile, PresentationAttributes.join(attributes, joinAttributes), viewBox)
        return res.joinToString(", ")
    }

    /**
     * href takes priority, and hrefLink is used only when href yields no non-blank key.
     */
    private fun getLinkKey(): String? {
        return if (!stripHash(href).isNullOrBlank()) stripHash(href)
        else if (!stripHash(hrefLink).isNullOrBlank()) stripHash(hrefLink)
        else null
    }
}
