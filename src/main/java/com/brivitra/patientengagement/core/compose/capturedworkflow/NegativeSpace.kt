package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path

/**
 * The area of a header image that stays visible when it is clipped: the canvas, moved in by
 * [horizontalInset] on each side so it lines up with its box, with its lower corners rounded by
 * [padding]. In landscape the whole canvas shows.
 */
internal fun calculateNegativeSpace(horizontalInset: Float, canvasHeight: Float, canvasWidth: Float, padding: Float, landscape: Boolean): Path {
    val path = Path()
    if (landscape) {
        path.addRect(Rect(0f, 0f, canvasWidth, canvasHeight))
        return path
    }
    val left = -horizontalInset
    val right = canvasWidth + horizontalInset
    path.moveTo(left, 0f)
    path.lineTo(right, 0f)
    path.lineTo(right, canvasHeight - padding)
    path.quadraticBezierTo(right, canvasHeight, right - padding, canvasHeight)
    path.lineTo(left + padding, canvasHeight)
    path.quadraticBezierTo(left, canvasHeight, left, canvasHeight - padding)
    path.close()
    return path
}
