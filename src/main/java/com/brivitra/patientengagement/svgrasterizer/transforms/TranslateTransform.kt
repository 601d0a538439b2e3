/*
 * Parses SVG translate(x) or translate(x y) and pre-translates a Matrix. A missing or unreadable y
 * moves by zero vertically, so translate(5) shifts only along x. Other counts throw, and an
 * unreadable x returns an error pair.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

class TranslateTransform(parameters : String): Transform() {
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
            return Pair(null, "Invalid parameters for Translate")
        }
        matrix.preTranslate(x ?: 0.0f, y ?: 0.0f)

        return Pair(matrix, null)
    }
}
