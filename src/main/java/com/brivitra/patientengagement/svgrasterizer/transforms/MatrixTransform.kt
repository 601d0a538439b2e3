/*
 * Holds the six numbers of an SVG matrix(a b c d e f) transform and applies them to an Android
 * Matrix. The constructor parses the numbers; an unreadable one is kept as null, and transform
 * reports it as an error pair instead of throwing.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

class MatrixTransform(parameters : String): Transform() {
    var a: Float?
    var b: Float?
    var c: Float?
    var d: Float?
    var e: Float?
    var f: Float?
    init{
        // Values must be separated by spaces, and trailing commas are stripped, so "1, 0, 0, 1, 5,
        // 5" still splits into six parts.
        val splitParams = parameters.split(" ")
        if(splitParams.size != 6){
            throw Exception("Invalid Matrix Parameters")
        }
        a = trimTrailingComma(splitParams[0]).toFloatOrNull()
        b = trimTrailingComma(splitParams[1]).toFloatOrNull()
        c = trimTrailingComma(splitParams[2]).toFloatOrNull()
        d = trimTrailingComma(splitParams[3]).toFloatOrNull()
        e = trimTrailingComma(splitParams[4]).toFloatOrNull()
        f = trimTrailingComma(splitParams[5]).toFloatOrNull()
    }

    private fun trimTrailingComma(s: String): String{
        return s.trimEnd(',')
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        if(a == null || b == null || c == null || d == null || e == null || f == null){
            return Pair(null, "Invalid parameters for Matrix")
        }
        val f1 = Matrix()
        // This row-major layout maps (x, y) to (a*x + c*y + e, b*x + d*y + f).
        f1.setValues(floatArrayOf(a ?: 0.0f, c ?: 0.0f, e ?: 0.0f,
            b ?: 0.0f, d ?: 0.0f, f ?: 0.0f, 0.0f, 0.0f, 1.0f))

        // preConcat makes this matrix act on points before whatever the matrix already holds.
        matrix.preConcat(f1)

        return Pair(matrix, null)
    }
}
