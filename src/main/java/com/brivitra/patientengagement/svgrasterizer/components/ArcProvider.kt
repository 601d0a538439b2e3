/*
 * Appends an SVG endpoint-form elliptical arc to a path as cubic curves. It finds the ellipse
 * centre and the start and sweep angles, enlarges radii that are too small to reach the end point,
 * splits the sweep into pieces of at most a quarter turn, and approximates each piece with one
 * cubic. The path's current point must already be at (x0, y0), because only cubicTo is appended.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Adds an SVG elliptical arc (endpoint form) to a path as cubic Bézier segments of at most 90 degrees.
 */
open class ArcProvider {
    open fun arcTo(
        path: Path, x0: Float, y0: Float, rxIn: Float, ryIn: Float, xAxisRotation: Float,
        largeArcFlag: Float, sweepFlag: Float, x: Float, y: Float
    ) {
        // Identical endpoints draw nothing; a zero radius below draws a straight line instead.
        if (x0 == x && y0 == y) return
        var rx = abs(rxIn.toDouble())
        var ry = abs(ryIn.toDouble())
        if (rx == 0.0 || ry == 0.0) {
            path.lineTo(x, y)
            return
        }
        val phi = Math.toRadians(xAxisRotation.toDouble())
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)
        // Centre parameterisation as in the SVG specification's implementation notes
        val dx2 = (x0 - x) / 2.0
        val dy2 = (y0 - y) / 2.0
        val x1p = cosPhi * dx2 + sinPhi * dy2
        val y1p = -sinPhi * dx2 + cosPhi * dy2
        val lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry)
        // Example: from (0,0) to (10,0) with rx = ry = 2, x1p is -5 and lambda is 6.25, so both
        // radii scale by 2.5 to 5, just large enough to span the endpoints.
        if (lambda > 1) {
            rx *= sqrt(lambda)
            ry *= sqrt(lambda)
        }
        val num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p
        val den = rx * rx * y1p * y1p + ry * ry * x1p * x1p
        // Of the two possible centres, the flags pick the one that gives the requested
        // large-or-small arc in the requested direction.
        val sign = if ((largeArcFlag != 0f) == (sweepFlag != 0f)) -1.0 else 1.0
        // maxOf keeps rounding after radius scaling from producing the square root of a tiny
        // negative number; in the example above num is 0, so the centre is the midpoint.
        val coef = sign * sqrt(maxOf(0.0, num / den))
        val cxp = coef * rx * y1p / ry
        val cyp = -coef * ry * x1p / rx
        val cx = cosPhi * cxp - sinPhi * cyp + (x0 + x) / 2.0
        val cy = sinPhi * cxp + cosPhi * cyp + (y0 + y) / 2.0
        val theta1 = atan2((y1p - cyp) / ry, (x1p - cxp) / rx)
        var delta = atan2((-y1p - cyp) / ry, (-x1p - cxp) / rx) - theta1
        // Forces the sweep to run negative when sweepFlag is 0 and positive otherwise, adding or
        // removing a full turn as needed.
        if (sweepFlag == 0f && delta > 0) delta -= 2 * PI
        if (sweepFlag != 0f && delta < 0) delta += 2 * PI

        // Example: a sweep of π gives 2 segments; the small epsilon stops a sweep of exactly 90
        // degrees from becoming 2 segments through rounding.
        val segments = maxOf(1, ceil(abs(delta) / (PI / 2) - 1e-7).toInt())
        val step = delta / segments
        // Control-point distance for a cubic approximating a unit-circle arc of this step; mapX
        // and mapY then scale, rotate and shift unit points onto the ellipse.
        val t = 4.0 / 3.0 * tan(step / 4)
        fun mapX(ux: Double, uy: Double) = (cx + rx * ux * cosPhi - ry * uy * sinPhi).toFloat()
        fun mapY(ux: Double, uy: Double) = (cy + rx * ux * sinPhi + ry * uy * cosPhi).toFloat()
        for (i in 0 until segments) {
            val a1 = theta1 + i * step
            val a2 = a1 + step
            val p1x = cos(a1) - t * sin(a1)
            val p1y = sin(a1) + t * cos(a1)
            val p2x = cos(a2) + t * sin(a2)
            val p2y = sin(a2) - t * cos(a2)
            // The last segment ends exactly at (x, y), so rounding in the angle sums cannot leave
            // a gap.
            val endX = if (i == segments - 1) x else mapX(cos(a2), sin(a2))
            val endY = if (i == segments - 1) y else mapY(cos(a2), sin(a2))
            path.cubicTo(mapX(p1x, p1y), mapY(p1x, p1y), mapX(p2x, p2y), mapY(p2x, p2y), endX, endY)
        }
    }
}
