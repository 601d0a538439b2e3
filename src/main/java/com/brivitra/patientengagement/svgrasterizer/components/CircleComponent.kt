/*
 * Builds a clockwise circle path for a circle element; if the centre or the radius is missing, it
 * returns no path and the message "Missing property".
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

class CircleComponent(id: String?, val cx: Float?, val cy: Float?, val r: Float?, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {

    override fun getDrawPath(): Pair<Path?, String?> {
        if (cx == null || cy == null || r == null) {
            return Pair(null, "Missing property")
        }
        val path = Path()
        path.addCircle(cx, cy, r, Path.Direction.CW)
        return Pair(path, null)
    }
}
