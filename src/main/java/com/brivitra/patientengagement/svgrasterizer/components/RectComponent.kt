/*
 * Builds a clockwise rounded-rectangle path with corner radii rx and ry; a missing width or height
 * gives no path and "Missing property". Example: x 2, y 3, width 10, height 4 spans 2 to 12 by 3
 * to 7.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.RectF

class RectComponent(
    id: String?,
    val x: Float,
    val y: Float,
    val width: Float?,
    val height: Float?,
    val rx: Float,
    val ry: Float,
    attributes: PresentationAttributes
) : PresentationAttributeSVGComponent(id, attributes) {

    override fun getDrawPath(): Pair<Path?, String?> {
        if (width == null || height == null) {
            return Pair(null, "Missing property")
        }
        val path = Path()
        path.addRoundRect(RectF(x, y, x + width, y + height), rx, ry, Path.Direction.CW)
        return Pair(path, null)
    }
}
