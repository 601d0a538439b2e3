/*
 * Parses SVG scale(x) or scale(x y) and pre-scales a Matrix. One value, or an unreadable y, scales
 * both axes by x, so scale(2) doubles both. Other counts throw, and an unreadable x returns an
 * error pair.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

class ScaleTransform(parameters : String): Transform() {
    var x: Float? = null
    var y: Float? = null
    init{
        val splitParams = parameters.split(" ")
        if (splitParams.size == 1){
            x = splitParams[0].toFloatOrNull()
        } else if (splitParams.size == 2){
            x = splitParams[0].toFloatOrNull()
            y = splitParams[1].toFloatOrNull()
        }
        else{
            throw Exception("Invalid Translate Parameters")
        }
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        if(x == null){
            return Pair(null, "Invalid parameters for Scale")
        }
        matrix.preScale(x ?: 0.0f, y ?: x ?: 0.0f)

        return Pair(matrix, null)
    }
}
