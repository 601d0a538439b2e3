/*
 * Rasterizes SVG shapes by drawing Android paths onto an ARGB_8888 bitmap through a Canvas bound
 * to it. initCanvas has to run first; before it, clipping and drawing do nothing and getSVGImage
 * returns null.
 */
package com.brivitra.patientengagement.svgrasterizer.platform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas

/**
 * Draws onto a transparent ARGB bitmap of the requested size.
 */
class SVGCanvas : ISVGCanvas {
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null

    override var width: Int = 0
        private set
    override var height: Int = 0
        private set

    override fun initCanvas(width: Int, height: Int) {
        this.width = width
        this.height = height
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { canvas = Canvas(it) }
    }

    override fun clipPath(path: Path?) {
        // The state is saved even for a null path, so each clipPath still matches exactly one
        // restoreClipPath.
        canvas?.save()
        if (path != null) {
            canvas?.clipPath(path)
        }
    }

    override fun restoreClipPath() {
        canvas?.restore()
    }

    override fun drawPath(path: Path, paint: Paint) {
        canvas?.drawPath(path, paint)
    }

    override fun getSVGImage(): Bitmap? = bitmap
}
