package com.brivitra.patientengagement.svgrasterizer

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Path

/**
 * The surface that SVG components draw onto.
 */
interface ISVGCanvas {
    val width: Int
    val height: Int

    fun initCanvas(width: Int, height: Int)

    /** Saves the drawing state and clips to the path when there is one; undone by restoreClipPath. */
    fun clipPath(path: Path?)

    fun restoreClipPath()

    fun drawPath(path: Path, paint: Paint)

    fun getSVGImage(): Bitmap?
}
