package com.brivitra.patientengagement.core.compose.modifiers

import android.content.Context
import android.graphics.DashPathEffect
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

import com.brivitra.patientengagement.core.utilities.AccessibilityUtil

import kotlinx.coroutines.flow.filter

/**
 * Paints a [strokeWidth]-width [borderColor] rounded rectangular border with 45° diagonal shimmering.
 *
 * The path starts on the top edge, 70px right of the left edge, and runs clockwise using [cornerRadius]
 * for the corners. If [animate] is true, the border is drawn progressively away from the starting point.
 * When [animate] is false, a solid line border is drawn. When [showBorder] is false, nothing is drawn.
 */
fun Modifier.shimmeringBorder(
    borderColor: Color,
    strokeWidth: Float = 6f,
    cornerRadius: Float = 25f,
    topOffset: Int = 0,
    animate: Boolean = true,
    shouldShimmer: Boolean = true,
    showBorder: Boolean = true
): Modifier = composed {
    val context = LocalContext.current
    // Orientation in degrees from the rotation-vector sensor; stays (0, 0, 0) when shimmer is off
    // or no sensor exists, leaving the highlight band at its resting diagonal.
    var sensorState by remember { mutableStateOf(Triple(0f, 0f, 0f)) }  // (yaw, pitch, roll)
    var sizeState by remember { mutableStateOf(IntSize.Zero) }

    val marchingAntsOffsetState = remember { Animatable(0f) }
    var marchingAntsAnimationHasStarted by remember { mutableStateOf(false) }

    // Rebuilt only when width or color changes. The near-white band covers 45%–55% of the width,
    // and its matrix is replaced on every draw.
    val gradientShader = remember(sizeState.width, borderColor) {
        val borderColor = borderColor.toArgb()
        LinearGradient(
            0f, 0f, sizeState.width.toFloat(), 0f, // Horizontal gradient
            intArrayOf(borderColor, ColorUtils.blendARGB(borderColor, android.graphics.Color.WHITE, 0.95f), borderColor),
            floatArrayOf(0.45f, 0.5f, 0.55f), // smaller band around center
            Shader.TileMode.CLAMP
        )
    }

    // Track sensor changes as long as this composable is in screen.
    // If accessibility prefers reduced animations, we will not track sensor value changes.
    if (shouldShimmer && !AccessibilityUtil.isReduceAnimationsEnabled(context)) {
        DisposableEffect(Unit) {
            // Without a sensor service or a rotation-vector sensor, nothing is registered and
            // disposal has nothing to undo.
            val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager ?: return@DisposableEffect onDispose {}
            val rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return@DisposableEffect onDispose {}
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    val rotationMatrix = FloatArray(9)
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(rotationMatrix, orientation)
                    // drawBehind reads this state, so each sensor event triggers a redraw.
                    sensorState = Triple(
                        Math.toDegrees(orientation[0].toDouble()).toFloat(),
                        Math.toDegrees(orientation[1].toDouble()).toFloat(),
                        Math.toDegrees(orientation[2].toDouble()).toFloat()
                    )
                }

                override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
            }

            sensorManager.registerListener(listener, rotationVector, SensorManager.SENSOR_DELAY_GAME)
            onDispose {
                sensorManager.unregisterListener(listener)
            }
        }
    }

    // Keyed on size, so a resize cancels any running animation and restarts the collector. The
    // started flag then routes it to the snap branch, and the border never replays its draw-in.
    LaunchedEffect(animate, sizeState) {
        snapshotFlow { sizeState }
            .filter { it != IntSize.Zero }
            .collect { size ->
                val perimeter = ((size.width + size.height) * 2).toFloat()
                if (animate) {
                    if (!marchingAntsAnimationHasStarted) {
                        marchingAntsAnimationHasStarted = true
                        // Only the first non-zero size animates: the dash grows from 0 to the full
                        // perimeter over 2000 ms.
                        marchingAntsOffsetState.animateTo(
                            targetValue = perimeter,
                            animationSpec = tween(
                                durationMillis = 2000,
                                easing = LinearEasing
                            )
                        )
                    } else {
                        marchingAntsOffsetState.snapTo(perimeter)
                    }
                }
                else if (!animate) {
                    marchingAntsOffsetState.snapTo(perimeter)
                }
            }
    }

    /** Reposition gradient matrix based on roll/pitch/size and draw rounded-rectangle. **/
    this.then(
        Modifier
            .onSizeChanged { sizeState = it }
            .drawBehind {
                if (!showBorder) return@drawBehind
                // Reposition gradient matrix
                val shimmerStrength = 10f
                // Roll moves the band horizontally and pitch moves it vertically, 10px per degree.
                val dx = sensorState.third * shimmerStrength
                val dy = sensorState.second * shimmerStrength
                // Wrapping keeps the shift within ±width (±1.25×height for dy), so a large tilt
                // cycles the band instead of pushing it off the border.
                val targetDx = modSym(dx, size.width * 2)
                val targetDy = modSym(dy, size.height * 2.5f)
                val matrix = Matrix().apply {
                    // Yaw turns the 45° diagonal around the center.
                    postRotate(45f - sensorState.first, size.width / 2, size.height / 2)
                    postTranslate(-targetDx, targetDy)
                }
                gradientShader.setLocalMatrix(matrix)

                val pathPaint = Paint().apply {
                    style = Paint.Style.STROKE
                    this.strokeWidth = strokeWidth
                    this.shader = gradientShader
                    val intervalOn = marchingAntsOffsetState.value
                    val perimeter = (size.width + size.height) * 2
                    // The path is inset and has rounded corners, so it is shorter than the
                    // full-size perimeter. Once the on-length reaches the perimeter, one dash
                    // covers the whole border, and an off-length that long stops a second dash
                    // from appearing.
                    pathEffect = DashPathEffect(floatArrayOf(intervalOn, perimeter), 0f)  // (float length to draw, float space until next draw)
                }
                val left: Float = strokeWidth / 2
                val top: Float = strokeWidth / 2
                val right: Float = size.width - strokeWidth / 2
                val bottom: Float = size.height - strokeWidth / 2
                val rect = RectF(left, top, right, bottom).apply {
                    // The top edge ends up strokeWidth + topOffset below the top, twice the inset
                    // of the other sides.
                    this.top += strokeWidth / 2 + topOffset
                }

                val offset = 70f
                val path = Path().apply {
                    // The dash grows clockwise from this point, 70px right of the left edge.
                    moveTo(rect.left + offset, rect.top) // start on the top edge
                    lineTo(rect.right - cornerRadius, rect.top)  // straight line to top-right corner start
                    arcTo(RectF(rect.right - 2 * cornerRadius, rect.top, rect.right, rect.top + 2 * cornerRadius), 270f, 90f, false) // top-right corner
                    lineTo(rect.right, rect.bottom - cornerRadius) // straight line to bottom-right corner start
                    arcTo(RectF(rect.right - 2 * cornerRadius, rect.bottom - 2 * cornerRadius, rect.right, rect.bottom), 0f, 90f, false) // bottom-right corner
                    lineTo(rect.left + cornerRadius, rect.bottom) // straight line to bottom-left corner start
                    arcTo(RectF(rect.left, rect.bottom - 2 * cornerRadius, rect.left + 2 * cornerRadius, rect.bottom), 90f, 90f, false) // bottom-left corner
                    lineTo(rect.left, rect.top + cornerRadius) // straight line to top-left corner start
                    arcTo(RectF(rect.left, rect.top, rect.left + 2 * cornerRadius, rect.top + 2 * cornerRadius), 180f, 90f, false) // top-left corner
                    close()
                }

                drawContext.canvas.nativeCanvas.drawPath(path, pathPaint)
            }
    )
}

/** Wraps [x] symmetrically into the range [-m/2, m/2). */
private fun modSym(x: Float, m: Float): Float {
    val half = m / 2
    // Kotlin's float % keeps the dividend's sign, so negatives need the correction below. With
    // m=200: x=250 gives 50, and x=-250 gives -250, which is then corrected to -50.
    val wrapped = (x + half) % m - half
    return if (wrapped < -half) wrapped + m else wrapped
}
