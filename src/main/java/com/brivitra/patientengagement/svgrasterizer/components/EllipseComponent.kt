/*
 * Holds an SVG ellipse's centre and radii, and getDrawPath turns them into a clockwise oval Path,
 * or returns an error message instead.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

internal class EllipseComponent(id: String?, cx: Float?, cy: Float?, rx: Float?, ry: Float?, attributes: PresentationAttributes) :
    PresentationAttributeSVGComponent(id, attributes) {
    val cx: Float? = cx;
    val cy: Float? = cy;
    val rx: Float? = rx;
    val ry: Float? = ry;

    override fun getDrawPath(): Pair<Path?, String?> {
        if (cx != null && cy != null && rx != null && ry != null) {
            val path: Path = Path();
            // The oval's bounds are the centre plus and minus each radius, so cx=10 and rx=4 span
            // x from 6 to 14.
            path.addOval(cx - rx, cy - ry, cx + rx, cy + ry, Path.Direction.CW);
            return Pair(path, null);
        } else {
            return Pair(null, "Missing property");
        }
    }
}
