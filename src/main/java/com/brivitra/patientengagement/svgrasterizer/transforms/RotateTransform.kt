/*
 * Parses SVG rotate(angle) or rotate(angle x y) and pre-rotates a Matrix by the angle in degrees.
 * The rotation is about (x, y) when both are readable and about the origin otherwise. Any other
 * parameter count throws from the constructor, and an unreadable angle is returned as an error
 * pair.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

class RotateTransform(parameters : String): Transform() {
    var angle: Float?
    var x: Float? = null
    var y: Float? = null
    init{
        val splitParams = parameters.split(" ")
        if (splitParams.size == 1){
            angle = splitParams[0].toFloatOrNull()
        } else if (splitParams.size == 3){
            angle = splitParams[0].toFloatOrNull()
            x = splitParams[1].toFloatOrNull()
            y = splitParams[2].toFloatOrNull()
        }
        else{
            throw Exception("Invalid Rotation Parameters")
        }
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        if(angle == null){
            return Pair(null, "Invalid parameters for Rotation")
        }
        if(x != null && y != null) {
            matrix.preRotate(angle ?: 0.0f, x ?: 0.0f, y ?: 0.0f)
        }
        else{
            matrix.preRotate(angle ?: 0.0f)
        }

        return Pair(matrix, null)
    }
}
