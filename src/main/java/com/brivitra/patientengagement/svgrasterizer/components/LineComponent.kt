/*
 * Builds an open two-point path for a line element; all four coordinates are required by the
 * constructor, so no error is returned.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

class LineComponent(id: String?, val x1: Float, val y1: Float, val x2: Float, val y2: Float, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {

    override fun getDrawPath(): Pair<Path?, String?> {
        val path = Path()
        path.moveTo(x1, y1)
        path.lineTo(x2, y2)
        return Pair(path, null)
    }
}
