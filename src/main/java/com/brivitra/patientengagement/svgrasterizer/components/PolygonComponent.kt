package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

class PolygonComponent(id: String?, pointsText: String, attributes: PresentationAttributes): PresentationAttributeSVGComponent(id, attributes) {

    val points: MutableList<Pair<Float, Float>> = mutableListOf()
    init {
        // A string is split on any run of whitespace and commas.
        var pointTexts = pointsText.split(Regex("[\\s,]+")).filter { it.isNotEmpty() }
        if (pointTexts.size == 1) { // If this is malformed then we want to split on the comma character.
            pointTexts = pointsText.split(',')
        }
        // Parse these into float Pair style and put it into our Points list.
        for (i in 0 until pointTexts.size - 1 step 2) {
            // A value that is not a number becomes 0 instead of failing the polygon.
            val x = pointTexts[i].toFloatOrNull() ?: 0f
            val y = pointTexts[i+1].toFloatOrNull() ?: 0f
            points.add(Pair(x,y))
        }
    }

    public override fun getDrawPath(): Pair<Path?, String?> {
        if (points.isEmpty()) {
            return Pair(null, "Missing property")
        }
        val path = Path()
        path.moveTo(points.first().first, points.first().second)
        for (i in 1 until points.size) {
            path.lineTo(points[i].first, points[i].second)
        }
        // Closing adds the edge from the last point back to the first.
        path.close()
        return Pair(path, null)
    }
}
