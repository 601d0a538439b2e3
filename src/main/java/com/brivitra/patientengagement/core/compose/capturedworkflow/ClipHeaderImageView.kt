/*
 * Draws a drawable resource at its own aspect ratio, pinned to the bottom centre of a box that
 * fills the available space, and in portrait limits the drawing to a path from
 * calculateNegativeSpace. The box reports its measured width into the imageWidth state, and the
 * draw lambda reads that state each time it draws. The gap between the box width and the canvas
 * width, halved, is passed as the horizontal offset for the path, along with a 32dp padding
 * converted to pixels.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

@Composable
fun ClipHeaderImageView(imageRes: Int, landscape: Boolean) {
    // Stays 0 until the box is first positioned, so the first draw may use an offset computed from
    // a width of 0.
    var imageWidth by remember{ mutableFloatStateOf(0f) }
    val context = LocalContext.current
    // Pixel value of 32dp, for example 88px at density 2.75.
    val composeHeaderTranslucentSqrPaddingInPx = 32 * context.resources.displayMetrics.density

    val image = painterResource(id = imageRes)
    // imageWidth is not a key because the lambda reads the state only when it draws.
    val drawBehind: DrawScope.() -> Unit = remember(composeHeaderTranslucentSqrPaddingInPx, landscape, image) {
        {
            val canvasHeight: Float = size.height
            val canvasWidth: Float = size.width
            // Offset is half the extra box width, e.g. box 1080px and canvas 800px give 140px.
            val path = calculateNegativeSpace(
                (imageWidth - canvasWidth)/2,
                canvasHeight,
                canvasWidth,
                composeHeaderTranslucentSqrPaddingInPx,
                landscape
            )
            if (!landscape) {
                val previousSize = drawContext.size
                // Saving and restoring the canvas keeps the clip from affecting anything drawn
                // after this image.
                drawContext.canvas.save()
                try {
                    drawContext.transform.clipPath(path, ClipOp.Intersect)
                    with(image) {
                        draw(Size(canvasWidth, canvasHeight))
                    }
                } finally {
                    drawContext.canvas.restore()
                    drawContext.size = previousSize
                }
            } else {
                with(image) {
                    draw(Size(canvasWidth, canvasHeight))
                }
            }
        }
    }

    Box(modifier = Modifier
        .fillMaxSize()
        .onGloballyPositioned {
            imageWidth = it.size.width.toFloat()
        },
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(
            modifier = Modifier
                .aspectRatio(image.intrinsicSize.width / image.intrinsicSize.height, true)
                .fillMaxSize()
                .align(Alignment.BottomCenter),
            onDraw = drawBehind
        )
    }
}
