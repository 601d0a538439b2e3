package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * One function of an SVG transform attribute.
 */
abstract class Transform {
    /** Applies this transform to the matrix; returns the matrix, or null and a message. */
    abstract fun transform(matrix: Matrix): Pair<Matrix?, String?>
}
